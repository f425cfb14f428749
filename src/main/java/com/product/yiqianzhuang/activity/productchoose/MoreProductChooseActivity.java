package com.product.yiqianzhuang.activity.productchoose;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.http.HttpPostTask;
import com.product.yiqianzhuang.widget.ClearSearchEditText;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.PinyinHelper2;
import com.product.yiqianzhuang.utility.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ObjectAnimator, used for the side-list slide, needs API 11.
 */
@TargetApi(11)
public class MoreProductChooseActivity extends BaseActivity {
	ListView companyList;
	ArrayList companies;
	private CompanyListAdapter companyAdapter;
	
	private ClearSearchEditText searchEdit;
	
	LinearLayout sideLayout;
	ListView sideProductList;
	Button chooseButton;
	
	String customerName;
	String idCard;
	
	private final int requestCodeFirst = 100;
	private final int requestCodeSecond = 101;

	boolean sideShown = false;
	boolean fromCustomer = false;
	/**
	 * Each value is a ProductItem, and each becomes one entry of applyInfo.
	 */
	HashMap selectedMap;

	private ResultCallback companyCallback = new CompanyListCallback(this);
	private ResultCallback lenderCallback = new LenderListCallback(this);
	private ResultCallback applyCallback = new ApplySubmitCallback(this);

	Handler handler = new MessageHandler(this);
	
	final void showSubmitDialog() {
		MessageDialog messageDialog = new MessageDialog(this);
		messageDialog.show();

		messageDialog.setMessage("成功加入到待提交订单!");
		messageDialog.setLeftButton("去提交",
				new SubmitOrderClickListener(this, messageDialog));
		messageDialog.setRightButton("继续选择", new ContinueSelectingClickListener(this, messageDialog));
	}

	/**
	 * Slides the view in from one window width to the right to 0 over 500 ms.
	 */
	private void showSideList(View view) {
		sideLayout.setVisibility(View.VISIBLE);
		
		int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
		ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationX", windowWidth, 0);
		oa.setDuration(500).start();
		
		sideShown = true;
	}

	/**
	 * The layout stays VISIBLE and is only moved off-screen. The choose button is hidden at once.
	 */
	private void hideSideList(View view) {
		chooseButton.setVisibility(View.GONE);
		
		int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
		ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationX", 0, windowWidth);
		oa.setDuration(500).start();
		
		sideShown = false;
	}

	// Matches the company name or its pinyin against the search text
	private void filterCompanies(String filter) {
		ArrayList filterArrayList = new ArrayList();
		// Name matching is a substring test, while pinyin matching is a prefix test. For example,
		// "zh" matches a company whose pinyin starts with "zh".
		if (!TextUtils.isEmpty(filter)) {
			filterArrayList.clear();
			for (Object object : companies) {
				String company = ((CompanyInfo)object).getCompanyName();
				if (company.indexOf(filter.toString()) != -1 ||
						PinyinHelper2.getInstance()
						.getPinyin(company).startsWith(filter.toString())) {
					filterArrayList.add(object);
				}
			}
		} else {
			// An empty filter shows the same companies list object, not a copy.
			filterArrayList = companies;
		}
		// companyAdapter is null until setupAdapter runs, so filtering needs it to have run first.
		companyAdapter.updateData(filterArrayList);

		if (filterArrayList.size() == 0) {
			findViewById(R.id.no_data_bg).setVisibility(View.VISIBLE);
			companyList.setVisibility(View.GONE);
		} else {
			findViewById(R.id.no_data_bg).setVisibility(View.GONE);
			companyList.setVisibility(View.VISIBLE);
		}
	}

	private void loadSignedLenders(String companyId) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("curPage", 1);
		paramMap.put("cityId", AppConfig2.cityId);
		paramMap.put("customer", customerName);
		paramMap.put("companyId", companyId);
		paramMap.put("idCard", idCard);
		// Asking for page 1 with a size of 999 returns up to 999 lenders in a single request.
		paramMap.put("perPageSize", 999);
		SignedLenderTask httpPostTask = new SignedLenderTask(this, paramMap, true, lenderCallback);
		httpPostTask.execute(AppConfig2.getBaseUrl(this) + "/do/salesman/lender/signed-lender");
	}

	private void initViews() {
		fromCustomer = getIntent().getBooleanExtra("fromCustomer", false);
		customerName = getIntent().getStringExtra("customer");
		idCard = getIntent().getStringExtra("idCard");
		selectedMap = new HashMap();
	}

	private void initTitleBar() {
		initCustomTitleBar();
		
		findViewById(R.id.btn_left).setOnClickListener(new ProductBackClickListener(this));
	}

	private void bindViews() {
		chooseButton = (Button)findViewById(R.id.btn_choose);
		sideProductList = (ListView) findViewById(R.id.lv_sideproduct);
		
		companyList = (ListView) findViewById(R.id.lv_company);
		
		searchEdit = (ClearSearchEditText)findViewById(R.id.filter_edit);
		
		sideLayout = (LinearLayout)findViewById(R.id.layout_sidelv);
	}

	private void bindListeners() {
		companyList.setOnItemClickListener(new CompanyItemClickListener(this));
		sideProductList.setOnItemClickListener(new ProductItemClickListener(this));
		
		chooseButton.setOnClickListener(new ChooseButtonClickListener(this));
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		
		findViewById(R.id.btn_sidelv_back).setOnClickListener(new SideBackClickListener(this));
	}

	final void loadSignedCompanies() {

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("curPage", 1);
		paramMap.put("cityId", AppConfig2.cityId);
		paramMap.put("customer", customerName);
		paramMap.put("idCard", idCard);
		paramMap.put("perPageSize", 999);
		SignedCompanyTask httpPostTask = new SignedCompanyTask(this,
				paramMap, true, companyCallback);
		httpPostTask.execute(AppConfig2.getBaseUrl(this) + "/do/salesman/company/signed-company");
	}

	/**
	 * Binds the adapter to the current companies list, so it must run after companies is filled.
	 */
	final void setupAdapter() {
		companyAdapter = new CompanyListAdapter(this, companies);
		companyList.setAdapter(companyAdapter);
	}
	
	final void submitApply() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("name", customerName);
		paramMap.put("cityId", AppConfig2.cityId);
		paramMap.put("idCard", idCard);
		paramMap.put("applyInfo", buildApplyInfo());
		HttpPostTask httpPostTask = new HttpPostTask(this, paramMap, true, applyCallback);
		httpPostTask.execute(AppConfig2.getBaseUrl(this) + "/do/salesman/elecApply/elecApply-add");
	}
	
	/**
	 * Entry order follows HashMap iteration, not the order of selection. If a JSONException
	 * occurs, the entries built so far are returned.
	 */
	private JSONArray buildApplyInfo() {
		JSONArray jsonArray = new JSONArray();
		try {
			for (Object key : selectedMap.keySet()) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("companyId", ((ProductItem)selectedMap.get(key)).getCompanyId());
				jsonObject.put("lenderId", ((ProductItem)selectedMap.get(key)).getLenderId());
				jsonArray.put(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
	
	final void confirmDiscardSelection() {

		MessageDialog messageDialog = new MessageDialog(this);
		messageDialog.show();

		messageDialog.setMessage("要放弃选择多家机构交单?");
		messageDialog.setLeftButton("放弃",
				new DiscardSelectionClickListener(this, messageDialog));
		messageDialog.setRightButton("继续选择", new ContinueSelectionClickListener(this, messageDialog));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_moreproductchoose);

		// initViews sets customerName and idCard, which loadSignedCompanies sends.
		initViews();
		initTitleBar();
		bindViews();
		bindListeners();
		loadSignedCompanies();

	}

	/**
	 * Every key returns true and so is consumed. Back only opens the discard dialog and never
	 * finishes the activity directly.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			confirmDiscardSelection();
		}
		return true;
	}
	
	/**
	 * getIntent() keeps the old intent, so only these three fields change. The company list is not
	 * reloaded. Here fromCustomer comes from "isFromCheckNum", not "fromCustomer".
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		customerName = intent.getStringExtra("customer");
		idCard = intent.getStringExtra("idCard");
		fromCustomer = intent.getBooleanExtra("isFromCheckNum", false);
	}
	
}
