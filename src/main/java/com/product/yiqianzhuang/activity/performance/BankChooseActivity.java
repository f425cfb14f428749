package com.product.yiqianzhuang.activity.performance;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.utility.AppConfig;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.PinyinHelper2;
import com.product.yiqianzhuang.widget.CityNavigation;
import com.product.yiqianzhuang.widget.ClearSearchEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankChooseActivity extends BaseActivity{
	ListView bankListView;
	private TextView dialogText;
	private ClearSearchEditText filterEdit;
	
	private CityNavigation cityNavigation;
	OtherClickListener2 bankAdapter;
	private List allBanks;
	private List hotBanks;
	
	
	/**
	 * Parses the bank list response and rebuilds both lists only when resultCode is 0; any other
	 * code shows a toast and leaves the current lists and adapter untouched. A missing resultCode
	 * reads as 0 through optInt and so counts as success. A parse failure is only logged.
	 */
	final void loadBanks(String strJson) {
		
		JSONObject json;
		try {
			json = new JSONObject(strJson);
			String resultCode = json.optInt("resultCode") + "";
			if ("0".equals(resultCode)) {
				JSONArray bankJson = json.optJSONArray("datas");
				allBanks = new ArrayList();
				hotBanks = new ArrayList();
				for (int i = 0; i < bankJson.length(); i++) {
					JSONObject object = bankJson.optJSONObject(i);
					AmountConfirmClickListener bank = new AmountConfirmClickListener();
					bank.setId(object.optInt("id"));
					bank.setName(object.optString("name"));
					bank.setLogo(AppConfig.imageBaseUrl + object.optString("logo"));
					String pinyin = PinyinHelper2.getInstance().toPinyin(object.optString("name"));
					// Banks are grouped by the upper-cased first pinyin letter. Anything outside
					// A-Z, such as a digit, goes under "#".
					String firstLetter = pinyin.substring(0, 1).toUpperCase();
					if (firstLetter.matches("[A-Z]")) {
						bank.setLetter(firstLetter.toUpperCase());
					}else {
						bank.setLetter("#");
					}
					allBanks.add(bank);
					// A bank with hot == 1 gets a second, separate entry flagged hot under "#". It
					// therefore appears twice: once in the leading hot group and once under its
					// own letter.
					if (object.optInt("hot") == 1) {
						AmountConfirmClickListener hotBank = new AmountConfirmClickListener();
						hotBank.setId(object.optInt("id"));
						hotBank.setName(object.optString("name"));
						hotBank.setLogo(AppConfig.imageBaseUrl + object.optString("logo"));
						hotBank.setHot(true);
						hotBank.setLetter("#");
						hotBanks.add(hotBank);
					}
				}
				refreshAdapter();
			}else{
				Toast.makeText(BankChooseActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void filterBanks(String filterStr) {

		List<AmountConfirmClickListener> filterDateList = new ArrayList<AmountConfirmClickListener>();

		// An empty filter shows the full list, hot entries included. A non-empty filter matches a
		// substring of the name or a prefix of its pinyin, case-sensitively, and is re-sorted.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = allBanks;
		} else {
			filterDateList.clear();
			for (AmountConfirmClickListener sortModel : (List<AmountConfirmClickListener>)allBanks) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1
						|| PinyinHelper2.getInstance().toPinyin(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
			Collections.sort(filterDateList,PinyinHelper2.getInstance());
		}
		bankAdapter.updateList(filterDateList);
	}

	private void initViews() {
		setTitleText("选择银行");
		initBackButton();
	}

	private void findViews() {
		bankListView = (ListView) findViewById(R.id.lv_bankchooselist_list);
		cityNavigation = (CityNavigation)findViewById(R.id.sidrbar);
		dialogText = (TextView)findViewById(R.id.tv_bankchooselist_dialog);
		filterEdit = (ClearSearchEditText)findViewById(R.id.filter_edit);
		
	}

	private void bindListeners() {
		cityNavigation.setShowLetter(dialogText);
		cityNavigation.setOnTouchingLetterChangedListener(new TipsClickListener2(this));
		bankListView.setOnItemClickListener(new WorkClickListener2(this));
		filterEdit.addTextChangedListener(new AddressClickListener2(this));
	}
	
	private void requestBankList() {
		Map<String, Object> params = new HashMap<String, Object>();
		String id = UserSession.getInstance(this).getUserId();
		params.put("id", id);
		new HttpPostTask(this, params, true, new IncomeClickListener2(
				this))
				.execute(AppConfig2.getBaseUrl() + "/do/salesman/personal/get-bank-list");	
	}
	/**
	 * Called only after a successful load, so bankAdapter exists from then on. Sorting happens
	 * before the hot banks are inserted at index 0, so they always lead the list whatever the
	 * comparator does.
	 */
	private void refreshAdapter() {
		Collections.sort(allBanks, PinyinHelper2.getInstance()); //根据特定规律调整集合元素先后顺序	
		bankAdapter = new OtherClickListener2(this, allBanks);
		allBanks.addAll(0, hotBanks);
		bankListView.setAdapter(bankAdapter);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_bankchooselist);
		findViews();
		initViews();
		requestBankList();
		bindListeners();	
	}
	
	
}
