/*
 * Lets the user pick a bank from a server list and returns the choice to the calling screen.
 * onCreate requests the list, and BankListCallback wraps the returned array and hands it to
 * loadBanks. loadBanks builds a BankRecord with a group letter for every bank, plus a separate
 * copy for each hot bank, then refreshAdapter sorts them and shows them with the hot copies first.
 * The search box re-filters through filterBanks, the letter bar scrolls using the adapter's letter
 * lookup, and a tap sets the result Intent and finishes. allBanks and bankAdapter stay null until
 * the first successful response arrives.
 */
package com.product.yiqianzhuang.activity.performance;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.utility.AppConfig;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.PinyinHelper2;
import com.product.yiqianzhuang.utility.ResultCallback;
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
	BankAdapter bankAdapter;
	/**
	 * Raw list of BankRecord. After refreshAdapter it holds the hot copies first, then every bank
	 * in sorted order, and it is the same list object the adapter displays.
	 */
	private List allBanks;
	/**
	 * Extra copies of the banks flagged hot, inserted ahead of the full list in refreshAdapter.
	 */
	private List hotBanks;
	
	
	/**
	 * Parses {"resultCode":..,"datas":[...]}. optInt turns a missing resultCode into 0, so the
	 * wrapper built by BankListCallback, which has no resultCode key, takes the success branch.
	 * Both lists are rebuilt from scratch on each call, and a JSONException leaves the previous
	 * lists and adapter as they were.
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
				// A missing "datas" array yields two empty lists, and the adapter is still
				// refreshed.
				for (int i = 0; bankJson != null && i < bankJson.length(); i++) {
					JSONObject object = bankJson.optJSONObject(i);
					BankRecord bank = new BankRecord();
					bank.setId(object.optInt("id"));
					bank.setName(object.optString("name"));
					bank.setLogo(AppConfig.imageBaseUrl + object.optString("logo"));
					String pinyin = PinyinHelper2.getInstance().toPinyin(object.optString("name"));
					// The group letter is the first character of the name's pinyin, so the pinyin
					// must be non-empty for substring(0, 1). A pinyin such as "abc" gives "A",
					// while any first character outside A–Z puts the bank under "#".
					String firstLetter = pinyin.substring(0, 1).toUpperCase();
					if (firstLetter.matches("[A-Z]")) {
						bank.setLetter(firstLetter.toUpperCase());
					}else {
						bank.setLetter("#");
					}
					allBanks.add(bank);
					// A hot bank gets a second, separate record flagged hot with letter "#". The
					// original still sits in its letter group, so the bank shows twice.
					if (object.optInt("hot") == 1) {
						BankRecord hotBank = new BankRecord();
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
	/**
	 * Empty text hands the adapter allBanks itself, hot copies included. Otherwise it keeps the
	 * banks whose name contains the text or whose pinyin starts with it. The result is sorted with
	 * the same PinyinHelper2 comparator refreshAdapter uses, and the hot copies are not moved back
	 * to the front.
	 */
	private void filterBanks(String filterStr) {

		List<BankRecord> filterDateList = new ArrayList<BankRecord>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = allBanks;
		} else {
			filterDateList.clear();
			for (BankRecord sortModel : (List<BankRecord>)allBanks) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr) != -1
						|| PinyinHelper2.getInstance().toPinyin(name).startsWith(filterStr)) {
					filterDateList.add(sortModel);
				}
			}
			Collections.sort(filterDateList,PinyinHelper2.getInstance());
		}
		// Only the adapter's list reference changes; allBanks is not modified here.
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

	/**
	 * The listeners hold this activity and read bankAdapter only when they fire, so they can be
	 * bound before the list arrives. The letter bar checks for a null adapter.
	 */
	private void bindListeners() {
		cityNavigation.setShowLetter(dialogText);
		cityNavigation.setOnTouchingLetterChangedListener(new LetterTouchListener(this));
		bankListView.setOnItemClickListener(new BankItemClickListener(this));
		filterEdit.addTextChangedListener(new FilterTextWatcher(this));
	}
	
	/**
	 * Posts the current user id. The response arrives later through BankListCallback, so onCreate
	 * can bind listeners right after this call.
	 */
	private void requestBankList() {
		Map<String, Object> params = new HashMap<String, Object>();
		String id = UserSession.getInstance(this).getUserId();
		params.put("id", id);
		new HttpPostTask(this, params, true, new BankListCallback(
				this))
				.execute(AppConfig2.getBaseUrl(this) + "/do/salesman/personal/get-bank-list");	
	}
	/**
	 * Sorting first keeps each letter group contiguous, and prepending afterwards keeps the hot
	 * copies at the top. Because the adapter holds the same list object, the entries inserted
	 * after its construction are still shown.
	 */
	private void refreshAdapter() {
		Collections.sort(allBanks, PinyinHelper2.getInstance()); //根据特定规律调整集合元素先后顺序	
		bankAdapter = new BankAdapter(this, allBanks);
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
	
	
	/**
	 * 一家银行：id、名称、图标地址、分组字母，热门银行另有一项
	 */
	private static class BankRecord {
		private int id;
		private String name;
		private String logo;
		private String letter;
		private boolean hot;

		int getId() {
			return id;
		}

		void setId(int id) {
			this.id = id;
		}

		String getName() {
			return name;
		}

		void setName(String name) {
			this.name = name;
		}

		String getLogo() {
			return logo;
		}

		void setLogo(String logo) {
			this.logo = logo;
		}

		String getLetter() {
			return letter;
		}

		void setLetter(String letter) {
			this.letter = letter;
		}

		boolean isHot() {
			return hot;
		}

		void setHot(boolean hot) {
			this.hot = hot;
		}

		/** 按拼音排序时比较的文字 */
		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * 银行列表：每组第一项上显示分组（热门银行或字母）
	 */
	private static class BankAdapter extends BaseAdapter {
		private final BankChooseActivity activity;
		private List<BankRecord> banks;

		/**
		 * Keeps the list by reference, so later changes to it, such as refreshAdapter's addAll,
		 * are visible here.
		 */
		BankAdapter(BankChooseActivity activity, List banks) {
			this.activity = activity;
			this.banks = banks;
		}

		void updateList(List<BankRecord> banks) {
			this.banks = banks;
			notifyDataSetChanged();
		}

		/** 分组字母的第一项的位置，没有时为-1 */
		int getPositionForLetter(String letter) {
			// Linear scan. With hot copies at the front, "#" matches the first hot entry.
			for (int i = 0; i < banks.size(); i++) {
				if (letter.equals(banks.get(i).getLetter())) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Every hot entry gets the "热门银行" heading whatever its letter, so the hot copies form one
		 * group at the top.
		 */
		private static String groupName(BankRecord bank) {
			return bank.isHot() ? "热门银行" : bank.getLetter();
		}

		@Override
		public int getCount() {
			return banks.size();
		}

		@Override
		public Object getItem(int position) {
			return banks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when the list recycles a row.
			View view = convertView != null ? convertView
					: LayoutInflater.from(activity).inflate(R.layout.item_bank, parent, false);
			BankRecord bank = banks.get(position);
			TextView letterText = (TextView) view.findViewById(R.id.item_bank_letter);
			// A heading is shown only on the first row of each group, found by comparing with the
			// previous row's group. For example, rows "热门银行", "热门银行", "A" show headings at
			// positions 0 and 2. Visibility is set on every call because a recycled row may carry
			// its old state.
			boolean first = position == 0 || !groupName(banks.get(position - 1)).equals(groupName(bank));
			letterText.setVisibility(first ? View.VISIBLE : View.GONE);
			letterText.setText(groupName(bank));
			((TextView) view.findViewById(R.id.item_bank_name)).setText(bank.getName());
			ImageLoader.getInstance().displayImage(bank.getLogo(), (ImageView) view.findViewById(R.id.item_bank_logo));
			return view;
		}
	}

	/**
	 * 银行列表的数据：交给loadBanks
	 */
	private static class BankListCallback implements ResultCallback {
		private final BankChooseActivity activity;

		BankListCallback(BankChooseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			try {
				// Wraps the payload so loadBanks can read it under "datas". put throws
				// JSONException, which is logged here, only for a null name or a non-finite
				// number.
				activity.loadBanks(new JSONObject().put("datas", object).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 触摸字母导航：列表滚到该字母的第一家银行
	 */
	private static class LetterTouchListener implements CityNavigation.OnTouchingLetterChangedListener {
		private final BankChooseActivity activity;

		LetterTouchListener(BankChooseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onTouchingLetterChanged(String letter) {
			// Touches on the letter bar before the list arrives are ignored.
			if (activity.bankAdapter == null) {
				return;
			}
			int position = activity.bankAdapter.getPositionForLetter(letter);
			// -1 means no row has that letter, so the list stays where it is.
			if (position != -1) {
				activity.bankListView.setSelection(position);
			}
		}
	}

	/**
	 * 选中一家银行：带回图标、名称和id
	 */
	private static class BankItemClickListener implements AdapterView.OnItemClickListener {
		private final BankChooseActivity activity;

		BankItemClickListener(BankChooseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads the item through the list's adapter rather than allBanks, so the tapped row is
			// the right one while a filter is active.
			BankRecord bank = (BankRecord) parent.getItemAtPosition(position);
			Intent data = new Intent();
			data.putExtra("logourl", bank.getLogo());
			data.putExtra("bankname", bank.getName());
			data.putExtra("bankid", bank.getId());
			// The caller receives logourl, bankname and the int bankid along with RESULT_OK.
			activity.setResult(RESULT_OK, data);
			activity.finish();
		}
	}

	/**
	 * 搜索框：按输入过滤银行
	 */
	private static class FilterTextWatcher implements TextWatcher {
		private final BankChooseActivity activity;

		FilterTextWatcher(BankChooseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs on every edit, including clearing the box, which restores the full list.
			activity.filterBanks(s.toString());
		}
	}
}
