/*
 * Lets a salesman add products from several signed institutions to one order. The signed companies
 * are fetched once (page 1, up to 999 rows) and listed. Typing in the search box goes through a
 * Handler that filters by name substring or pinyin prefix. Tapping a company fetches its lenders
 * into a multi-choice side list that slides in from the right. Checked lenders collect in
 * selectedMap across companies. Pressing choose either posts them as a new electronic application,
 * when the customer is already known, or opens SubmitCustomerInfoActivity with them. Every key
 * press and the title-bar back button lead to a discard confirmation.
 */
package com.product.yiqianzhuang.activity.productchoose;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.widget.ClearSearchEditText;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.PinyinHelper2;
import com.product.yiqianzhuang.utility.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MoreProductChooseActivity extends BaseActivity {
	ListView companyList;
	/**
	 * Unfiltered list of CompanyInfo, replaced on each company response; filterCompanies hands
	 * either this list or a filtered copy to the adapter.
	 */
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
	/**
	 * true means the customer is already known, so choosing submits directly instead of opening
	 * the customer info form.
	 */
	boolean fromCustomer = false;
	/**
	 * Lender id to ProductItem. It survives switching companies, so picks from several companies
	 * add up, and it is cleared only after a successful submit when the user continues selecting.
	 */
	HashMap selectedMap;

	/**
	 * Each callback is built once and reused for every request of its kind.
	 */
	private ResultCallback companyCallback = new CompanyListCallback(this);
	private ResultCallback lenderCallback = new LenderListCallback(this);
	private ResultCallback applyCallback = new ApplySubmitCallback(this);

	/**
	 * Created during construction on the activity's thread, so filter messages are handled there
	 * after afterTextChanged returns.
	 */
	Handler handler = new MessageHandler(this);
	
	/**
	 * "去提交" opens the pending-order screen and closes this one; "继续选择" clears the selection and
	 * slides the side list away.
	 */
	final void showSubmitDialog() {
		MessageDialog messageDialog = new MessageDialog(this);
		messageDialog.show();

		messageDialog.setDialogMessage("成功加入到待提交订单!");
		messageDialog.setNegativeButton("去提交",
				new SubmitOrderClickListener(this, messageDialog));
		messageDialog.setPositiveButton("继续选择", new ContinueSelectingClickListener(this, messageDialog));
	}

	/**
	 * Slides the view in from the right edge. On a 1080 px wide display, translationX animates
	 * from 1080 to 0 over 500 ms.
	 */
	private void showSideList(View view) {
		sideLayout.setVisibility(View.VISIBLE);
		
		int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
		ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationX", windowWidth, 0);
		oa.setDuration(500).start();
		
		sideShown = true;
	}

	/**
	 * The layout stays VISIBLE and is only moved off-screen by the animation; the choose button is
	 * hidden at once.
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
		// Empty text uses the full companies list itself, not a copy.
		if (!TextUtils.isEmpty(filter)) {
			filterArrayList.clear();
			for (Object object : companies) {
				String company = ((CompanyInfo)object).getCompanyName();
				// A name matches when it contains the text anywhere, or when its pinyin starts
				// with the text. For example, "zh" matches a company whose pinyin begins with
				// "zh".
				if (company.indexOf(filter) != -1 ||
						PinyinHelper2.getInstance()
						.toPinyin(company).startsWith(filter)) {
					filterArrayList.add(object);
				}
			}
		} else {
			filterArrayList = companies;
		}
		// Expects setupAdapter to have run, which CompanyListCallback does before it first calls
		// this method.
		companyAdapter.updateData(filterArrayList);

		// An empty result shows the no_data_bg view in place of the list.
		if (filterArrayList.size() == 0) {
			findViewById(R.id.no_data_bg).setVisibility(View.VISIBLE);
			companyList.setVisibility(View.GONE);
		} else {
			findViewById(R.id.no_data_bg).setVisibility(View.GONE);
			companyList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fetches all of one company's signed lenders on a single page (999 per page);
	 * LenderListCallback handles the reply.
	 */
	private void loadSignedLenders(String companyId) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("curPage", 1);
		paramMap.put("cityId", AppConfig2.cityId);
		paramMap.put("customer", customerName);
		paramMap.put("companyId", companyId);
		paramMap.put("idCard", idCard);
		paramMap.put("perPageSize", 999);
		SignedLenderTask httpPostTask = new SignedLenderTask(this, paramMap, true, lenderCallback);
		httpPostTask.execute(AppConfig2.getBaseUrl(this) + "/do/salesman/lender/signed-lender");
	}

	/**
	 * selectedMap starts empty here. fromCustomer is read from the "fromCustomer" extra, while
	 * onNewIntent uses a different key.
	 */
	private void initViews() {
		fromCustomer = getIntent().getBooleanExtra("fromCustomer", false);
		customerName = getIntent().getStringExtra("customer");
		idCard = getIntent().getStringExtra("idCard");
		selectedMap = new HashMap();
	}

	private void initTitleBar() {
		// The shared title bar is hidden, and the layout's own btn_left asks before discarding.
		hideTitle();
		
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

	/**
	 * Uses the customer name and idCard from the Intent; the reply goes to CompanyListCallback.
	 */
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
	 * A new adapter is made on every company response, replacing any earlier one.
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
		// applyInfo is a JSON array with one {companyId, lenderId} object per selected product.
		paramMap.put("applyInfo", buildApplyInfo());
		HttpPostTask httpPostTask = new HttpPostTask(this, paramMap, true, applyCallback);
		httpPostTask.execute(AppConfig2.getBaseUrl(this) + "/do/salesman/elecApply/elecApply-add");
	}
	
	/**
	 * On a JSONException the stack trace is printed and the objects built so far are returned.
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

		messageDialog.setDialogMessage("要放弃选择多家机构交单?");
		messageDialog.setNegativeButton("放弃",
				new DiscardSelectionClickListener(this, messageDialog));
		messageDialog.setPositiveButton("继续选择", new ContinueSelectionClickListener(this, messageDialog));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_moreproductchoose);

		initViews();
		initTitleBar();
		bindViews();
		bindListeners();
		loadSignedCompanies();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a back key-down opens the dialog, but the method returns true for every key, so no
		// key event reaches the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			confirmDiscardSelection();
		}
		return true;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only updates the customer fields and the flag, which here comes from the
		// "isFromCheckNum" extra; the company list is not reloaded.
		customerName = intent.getStringExtra("customer");
		idCard = intent.getStringExtra("idCard");
		fromCustomer = intent.getBooleanExtra("isFromCheckNum", false);
	}
	
	/** 签约机构列表请求 */
	private static class SignedCompanyTask extends HttpPostTask {
		SignedCompanyTask(MoreProductChooseActivity activity, Map<String, ?> params,
				boolean showProgress, ResultCallback callback) {
			// Only the type differs from HttpPostTask; the constructor passes everything through.
			super(activity, params, showProgress, callback);
		}
	}

	/** 签约机构的产品请求 */
	private static class SignedLenderTask extends HttpPostTask {
		SignedLenderTask(MoreProductChooseActivity activity, Map<String, ?> params,
				boolean showProgress, ResultCallback callback) {
			super(activity, params, showProgress, callback);
		}
	}

	/** 签约机构：id和名称，以及产品数 */
	private static class CompanyInfo {
		/**
		 * Backed by the raw JSON row; the opt getters return 0 or "" when a field is missing.
		 */
		private final JSONObject json;

		CompanyInfo(JSONObject json) {
			this.json = json;
		}

		int getCompanyId() {
			return json.optInt("companyId");
		}

		String getCompanyName() {
			return json.optString("companyName");
		}

		int getProductCount() {
			return json.optInt("productCount");
		}
	}

	/** 签约机构到了：列出（按搜索框里的文字筛选） */
	private static class CompanyListCallback implements ResultCallback {
		private final MoreProductChooseActivity activity;

		CompanyListCallback(MoreProductChooseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			// An absent "list" gives an empty companies list, which filterCompanies then shows as
			// the no-data view.
			JSONArray list = ((JSONObject) object).optJSONArray("list");
			activity.companies = new ArrayList();
			for (int i = 0; list != null && i < list.length(); i++) {
				activity.companies.add(new CompanyInfo(list.optJSONObject(i)));
			}
			activity.setupAdapter();
			// Re-applies whatever is already in the search box, so text typed before the reply
			// arrived still filters the list.
			activity.filterCompanies(activity.searchEdit.getText().toString());
		}
	}

	/** 机构列表：名称和产品数 */
	private static class CompanyListAdapter extends BaseAdapter {
		private final MoreProductChooseActivity activity;
		private ArrayList companies;

		CompanyListAdapter(MoreProductChooseActivity activity, ArrayList companies) {
			this.activity = activity;
			this.companies = companies;
		}

		/**
		 * Swaps the backing list and redraws; the list passed in may be activity.companies itself.
		 */
		void updateData(ArrayList companies) {
			this.companies = companies;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return companies.size();
		}

		@Override
		public Object getItem(int position) {
			return companies.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the company id as the row id.
			return ((CompanyInfo) companies.get(position)).getCompanyId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when there is one, otherwise inflates the two-line platform
			// layout.
			View row = convertView != null ? convertView : activity.getLayoutInflater()
					.inflate(android.R.layout.simple_list_item_2, parent, false);
			CompanyInfo company = (CompanyInfo) companies.get(position);
			((TextView) row.findViewById(android.R.id.text1)).setText(company.getCompanyName());
			((TextView) row.findViewById(android.R.id.text2)).setText(company.getProductCount() + "款产品");
			return row;
		}
	}

	/** 点机构：取它的产品 */
	private static class CompanyItemClickListener implements AdapterView.OnItemClickListener {
		private final MoreProductChooseActivity activity;

		CompanyItemClickListener(MoreProductChooseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CompanyInfo company = (CompanyInfo) parent.getItemAtPosition(position);
			// The id is sent as a String to loadSignedLenders.
			activity.loadSignedLenders(String.valueOf(company.getCompanyId()));
		}
	}

	/** 机构的产品到了：在侧边列表里列出（已选的打勾）并滑出侧边列表 */
	private static class LenderListCallback implements ResultCallback {
		private final MoreProductChooseActivity activity;

		LenderListCallback(MoreProductChooseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			JSONArray list = ((JSONObject) object).optJSONArray("list");
			ArrayList<ProductItem> items = new ArrayList<ProductItem>();
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject lender = list.optJSONObject(i);
				// Row text example: rate 1.2, amount 5 to 50, term 12 to 36 gives name +
				// "\n月费率1.2%  额度5-50万  期限12-36个月". A missing rate shows NaN and a missing int
				// shows 0.
				items.add(new ProductItem(lender.optInt("companyId"), lender.optInt("lenderId"),
						lender.optString("name") + "\n月费率" + lender.optDouble("monthlyRate") + "%  额度"
								+ lender.optInt("amountMin") + "-" + lender.optInt("amountMax") + "万  期限"
								+ lender.optInt("termMin") + "-" + lender.optInt("termMax") + "个月"));
			}
			// A new adapter is set for every company opened, and the check marks are then rebuilt
			// from selectedMap.
			activity.sideProductList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			activity.sideProductList.setAdapter(new ArrayAdapter<ProductItem>(activity,
					android.R.layout.simple_list_item_multiple_choice, items));
			for (int i = 0; i < items.size(); i++) {
				// Rows whose lender id is already in selectedMap are checked again, so reopening a
				// company shows its earlier picks.
				activity.sideProductList.setItemChecked(i, activity.selectedMap.containsKey(items.get(i).getLenderId()));
			}
			// The button reflects the whole selection, so it stays visible if another company has
			// picks.
			activity.chooseButton.setVisibility(activity.selectedMap.isEmpty() ? View.GONE : View.VISIBLE);
			activity.showSideList(activity.sideLayout);
		}
	}

	/** 点产品：选上或取消；选了产品才显示选好按钮 */
	private static class ProductItemClickListener implements AdapterView.OnItemClickListener {
		private final MoreProductChooseActivity activity;

		ProductItemClickListener(MoreProductChooseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ProductItem item = (ProductItem) parent.getItemAtPosition(position);
			// In multiple-choice mode the ListView toggles the row before calling this listener,
			// so isItemChecked already gives the new state.
			if (((ListView) parent).isItemChecked(position)) {
				activity.selectedMap.put(item.getLenderId(), item);
			} else {
				activity.selectedMap.remove(item.getLenderId());
			}
			activity.chooseButton.setVisibility(activity.selectedMap.isEmpty() ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * 选好了：已知客户（从客户处来）时直接把所选产品加入待提交订单；否则去填写客户信息，带上所选产品
	 */
	private static class ChooseButtonClickListener implements View.OnClickListener {
		private final MoreProductChooseActivity activity;

		ChooseButtonClickListener(MoreProductChooseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.fromCustomer) {
				// Posts the selection at once; ApplySubmitCallback then shows the submit dialog.
				activity.submitApply();
			} else {
				Intent intent = new Intent();
				intent.setClass(activity, SubmitCustomerInfoActivity.class);
				// Ids are converted to Strings for ChooseProductModel; the list order follows
				// HashMap iteration.
				ArrayList<ChooseProductModel> applyInfo = new ArrayList<ChooseProductModel>();
				for (Object value : activity.selectedMap.values()) {
					ChooseProductModel model = new ChooseProductModel();
					model.setCompanyId(String.valueOf(((ProductItem) value).getCompanyId()));
					model.setLenderId(String.valueOf(((ProductItem) value).getLenderId()));
					applyInfo.add(model);
				}
				intent.putParcelableArrayListExtra("applyInfo", applyInfo);
				activity.startActivity(intent);
			}
		}
	}

	/** 已加入待提交订单 */
	private static class ApplySubmitCallback implements ResultCallback {
		private final MoreProductChooseActivity activity;

		ApplySubmitCallback(MoreProductChooseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			activity.showSubmitDialog();
		}
	}

	/** 去提交：打开待提交订单 */
	private static class SubmitOrderClickListener implements View.OnClickListener {
		private final MoreProductChooseActivity activity;
		private final MessageDialog dialog;

		SubmitOrderClickListener(MoreProductChooseActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// Opens the pending-order list and closes this screen.
			activity.startActivity(new Intent(activity, PendingOrderActivity.class));
			activity.finish();
		}
	}

	/** 加入后继续选择：清掉已加入的选择，回到机构列表 */
	private static class ContinueSelectingClickListener implements View.OnClickListener {
		private final MoreProductChooseActivity activity;
		private final MessageDialog dialog;

		ContinueSelectingClickListener(MoreProductChooseActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// Clearing the map stops the same products from being sent again on the next choose.
			activity.selectedMap.clear();
			activity.hideSideList(activity.sideLayout);
		}
	}

	/** 放弃选择：关闭页面 */
	private static class DiscardSelectionClickListener implements View.OnClickListener {
		private final MoreProductChooseActivity activity;
		private final MessageDialog dialog;

		DiscardSelectionClickListener(MoreProductChooseActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			activity.finish();
		}
	}

	/** 不放弃，继续选择 */
	private static class ContinueSelectionClickListener implements View.OnClickListener {
		private final MessageDialog dialog;

		ContinueSelectionClickListener(MoreProductChooseActivity activity, MessageDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Only dismisses; the selection and the side list stay as they were.
			dialog.dismiss();
		}
	}

	/** 标题栏返回：问是否放弃选择 */
	private static class ProductBackClickListener implements View.OnClickListener {
		private final MoreProductChooseActivity activity;

		ProductBackClickListener(MoreProductChooseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.confirmDiscardSelection();
		}
	}

	/** 侧边列表的返回：收起侧边列表 */
	private static class SideBackClickListener implements View.OnClickListener {
		private final MoreProductChooseActivity activity;

		SideBackClickListener(MoreProductChooseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The selection is kept; only the side list slides away.
			activity.hideSideList(activity.sideLayout);
		}
	}

	/** 搜索框的文字变了：交给handler去筛选机构 */
	private static class SearchTextWatcher implements TextWatcher {
		private final MoreProductChooseActivity activity;

		SearchTextWatcher(MoreProductChooseActivity activity) {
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
			// Posts message 0 with the full text; handleMessage filters on the handler's thread.
			activity.handler.obtainMessage(0, s.toString()).sendToTarget();
		}
	}

	/** 按消息里的文字筛选机构 */
	private static class MessageHandler extends Handler {
		private final MoreProductChooseActivity activity;

		MessageHandler(MoreProductChooseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.obj is always the String posted by SearchTextWatcher.
			activity.filterCompanies((String) msg.obj);
		}
	}
}
