/*
 * Shows the user's customers in a list indexed by first letter, with status filter tabs, a search
 * box that matches names or phone numbers, and a side letter bar. Customers are read from a local
 * SQLite table when it has rows and the account saved in SharedPreferences matches the session
 * account. Otherwise, and whenever an add or edit screen reports success, the list is fetched from
 * the server, written to the table and read back sorted by first letter. The fields customers,
 * filteredCustomers, selectedStatus and searchText are shared: applyFilter narrows customers by
 * status, then applySearch narrows that by the search text and gives the result to the adapter.
 */
package com.product.yiqianzhuang.activity.customermanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.data.db.DatabaseHelper;
import com.product.yiqianzhuang.adapter.CustomerListAdapter2;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerInfo;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.PinyinHelper;
import com.product.yiqianzhuang.widget.CityNavigation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
/**
 * 客户列表管理搜索界面
 * 
 */
public class CustomerManagerActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 搜索框
	 */
	AutoCompleteTextView searchEdit;
	/**
	 * 搜索框取消按钮
	 */
	private Button searchCancelButton;
	/**
	 * 客户状态类型 全部客户、意向客户、交单未录单、录单未批款、签约失败、已签约
	 */
	private TextView typeText;
	/**
	 * Holds headerView as its only added header, so list positions from the adapter are shifted by
	 * getHeaderViewsCount() when scrolling to a letter.
	 */
	ListView listView;
	private LinearLayout noCustomerInfoLayout, institutionNumLayout;
	private CustomerListAdapter2 adapter;
	private CityNavigation letterNavigation;// 侧边字母导航
	private View filterView;// 筛选布局
	private TextView showLetterText;// 用于居中显示字母选中状态
	private View headerView;// listView头部搜索布局
	/**
	 * Maps a first letter to the adapter position of that letter's first customer; it is taken
	 * from the adapter and read by LetterTouchListener.
	 */
	HashMap customerGroups;// 保存listview选中分组
	private String[] letters;// 字母表
	private TextView addCustomerText;// 添加客户
	protected String searchText = "";// 搜索框文字

	private String[] filterTitles;// 筛选标题数组
	private TextView[] statusTabs;// 筛选tab集合
	/**
	 * Index into filterTitles and statusTabs, and the groupTag value a customer must have to pass
	 * the filter; 0 means no status filter.
	 */
	private int selectedStatus = 0;// 当前状态
	PopupWindow popupWindow;
	/**
	 * Account last saved under "recordAccount"; it defaults to the string "null" when nothing has
	 * been saved, so it never equals a real account.
	 */
	private String account;// 存储sharePreference的账号

	private int letterIndex;
	private FrameLayout autoSearchLayout;
	boolean fromCommitCustomerInfo;// 是否从提交客户信息页面而来
	/**
	 * 根据传递参数判断是否要上传材料
	 */
	private boolean uploadMaterial;
	private int orderId;// 订单id
	private int orderFileTypeId;// 材料类型id
	private String customerName;
	/**
	 * Full list in display order; handleCustomerResponse clears it, so it must already be set,
	 * which loadCachedCustomers does in onCreate.
	 */
	private ArrayList customers;
	/**
	 * Customers whose groupTag equals selectedStatus; only read by applySearch while
	 * selectedStatus is not 0.
	 */
	private ArrayList filteredCustomers;

	private void setupFilterBar() {
		// The position of each title matches the tab ids tv_filter_followStatus_0 to _5, so one
		// index picks the title, the tab and the groupTag.
		filterTitles = new String[]{
				"全部客户",
				"意向客户",
				"交单未录单",
				"录单未批款",
				"签约失败",
				"已签约"};

		initBackButton();
		setRightBackground(R.drawable.checknum);
		setTitleText(filterTitles[selectedStatus]);

		// setCompoundDrawables draws nothing without bounds, so the dropdown arrow is sized to its
		// own minimum size before it is attached.
		Drawable drawable = getResources().getDrawable(R.drawable.icon_dropdown);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		getMidButton().setCompoundDrawables(null, null, drawable, null);

		getRightButton().setOnClickListener(new SearchClickListener(this));
		getMidButton().setOnClickListener(new FilterDropdownListener(this));
	}

	private void applyFilter() {
		// Runs after a tab sets selectedStatus, so the popup closes and the title shows the new
		// status before the list is rebuilt.
		popupWindow.dismiss();
		setTitleText(filterTitles[selectedStatus]);

		if (selectedStatus != 0) {
			filteredCustomers = new ArrayList();

			for (int i = 0; i < customers.size(); i++) {
				// Matches on groupTag alone; for example selectedStatus 3 keeps only customers
				// stored with groupid 3.
				if (((CustomerInfo) customers.get(i)).getGroupTag() == selectedStatus) {
					filteredCustomers.add(customers.get(i));
				}
			}

			// The current search text is applied again, so a status change keeps any name or phone
			// query that is already typed.
			applySearch(searchText);
			typeText.setText(Html.fromHtml(
					filterTitles[selectedStatus]
							+ "<font color=\"red\">"
							+ filteredCustomers.size() + "</font>"));

		}
		else {
			applySearch(searchText);
			// For "all customers" the count is the whole list size, shown in #ea614b instead of
			// the red used for the other statuses.
			typeText.setText(Html.fromHtml(filterTitles[selectedStatus]
					+ "<font color=#ea614b>" + customers.size() + "</font>"));

		}
	}

	/**
	 * Called just before the popup opens, so the tab for selectedStatus shows #ff6633 and every
	 * other tab shows #444444.
	 */
	final void updateTabColors() {
		for (int i = 0; i < statusTabs.length; i++) {
			if (selectedStatus == i) {
				statusTabs[i].setTextColor(Color.parseColor("#ff6633"));
			}
			else {
				statusTabs[i].setTextColor(Color.parseColor("#444444"));
			}
		}
	}

	/**
	 * Changes the given CustomerInfo objects in place and returns the same list; each name must be
	 * non-empty, because getFirstLetter takes its first character.
	 */
	private ArrayList assignFirstLetters(ArrayList customers) {// 给添加首字母属性

		for (int i = 0; i < customers.size(); i++) {
			((CustomerInfo) customers.get(i)).setFirstLetter(getFirstLetter(((CustomerInfo) customers.get(i)).getName()));
		}
		return customers;
	}

	private ArrayList filterByPhone(ArrayList customers, String query) {
		ArrayList filteredList = new ArrayList();
        for (int i = 0; i < customers.size(); i++) {
            // A customer matches when its phone contains the query anywhere; for example "0011"
            // matches "13800001111", and an empty query matches everyone.
            if (query.length() <= ((CustomerInfo) customers.get(i)).getPhone().length()
                && ((CustomerInfo) customers.get(i)).getPhone().contains(query)) {
                filteredList.add(customers.get(i));
            }
        }
		return filteredList;
	}

	// 供客户列表请求任务回调
	static void deliverCustomerResponse(CustomerManagerActivity activity, JSONObject response) {
		activity.handleCustomerResponse(response);
	}

	private void handleCustomerResponse(JSONObject response) {
		try {
			JSONArray jsonArray = response.getJSONArray("datas");
			customers.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Records with a missing or empty name are skipped, so getFirstLetter never gets
				// an empty string; any other missing required key throws JSONException and stops
				// the whole update.
				if (!jsonArray.getJSONObject(i).optString("name", "").equals("")) {
					int type = jsonArray.getJSONObject(i).getInt(
							"clientType");
					String name = jsonArray.getJSONObject(i).getString(
							"name");
					String mobile = jsonArray.getJSONObject(i).getString(
							"mobile");
					int groupTag = jsonArray.getJSONObject(i).getInt(
							"groupid");
					String customerId = jsonArray.getJSONObject(i)
							.getString("id");
					String identity = jsonArray.getJSONObject(i).optString(
							"idCard", "");
					customers.add(new CustomerInfo(name, mobile, type, groupTag, customerId, identity));
				}
			}
			customers = assignFirstLetters(customers);
			SQLiteDatabase db = DatabaseHelper.getInstance(this).getWritableDatabase();
			// Clears the cached table before rows are inserted, so the table holds only the latest
			// server list.
			db.execSQL("DELETE FROM customer");
			db.beginTransaction();
			for (int i = 0; i < customers.size(); i++) {
				CustomerInfo customer = (CustomerInfo) customers.get(i);
				db.execSQL(
						"insert into customer(type,name,phone,groupTag,customerId,identity,firstLetter)values(?,?,?,?,?,?,?);",
						new Object[]{
								customer.getType(),
								customer.getName(),
								customer.getPhone(),
								customer.getGroupTag(),
								customer.getCustomerId(),
								customer.getIdentity(),
								customer.getFirstLetter()});
			}
			// Shows the full count, because requestCustomers reset selectedStatus to 0 before the
			// request.
			typeText.setText(Html.fromHtml(
					filterTitles[selectedStatus] + "<font color=\"red\">"
							+ customers.size() + "</font>"));
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			// Reads the rows back instead of keeping the parsed list, so the list comes sorted by
			// firstLetter like a cache load.
			customers = queryCustomers();
			if (adapter != null) {
				adapter.setCustomers(customers);
				adapter.notifyDataSetChanged();
			}
			else {
				// The first response builds the adapter with the options from the intent; later
				// responses only swap its data.
				adapter = new CustomerListAdapter2(customers, this, noCustomerInfoLayout);
				adapter.setUploadMaterial(uploadMaterial);
				adapter.setFromCommitCustomerInfo(fromCommitCustomerInfo);
				adapter.setOrderId(orderId);
				adapter.setOrderFileTypeId(orderFileTypeId);
				listView.setAdapter(adapter);
				customerGroups = adapter.getCustomerGroups();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same rule as filterByPhone but on the name, so a query of "Li" keeps "Li Ming" and drops
	 * "Wang Li" only if "Li" does not appear in it.
	 */
	private ArrayList filterByName(ArrayList customers, String query) {
		ArrayList filteredList = new ArrayList();
		for (int i = 0; i < customers.size(); i++) {
            if (query.length() <= ((CustomerInfo) customers.get(i)).getName().length()
                && ((CustomerInfo) customers.get(i)).getName().contains(query)) {
                filteredList.add(customers.get(i));
            }
		}
		return filteredList;
	}

	@SuppressLint("DefaultLocale")
	private String getFirstLetter(String name) {// 获取中文拼音的首字母
		// "#" is at index 0; for a Chinese name the loop returns the first entry that the pinyin
		// starts with.
		letters = new String[]{
				"#", "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l",
				"m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x",
				"y", "z"};
		PinyinHelper pinyinHelper = new PinyinHelper();
		// Only the first character of the name is converted, and the result of toPinyin is passed
		// through toPinyin a second time.
		String pinyinString = pinyinHelper.toPinyin(pinyinHelper.toPinyin(name.substring(0, 1)));
		if (AppConfig2.isChinese(name
				.substring(0, 1))) {
			// Each Chinese name's search starts at the first letter, and the letter its pinyin
			// starts with (the first reading's initial) is taken, whatever the previous name got.
			for (int i = 0; i < letters.length; i++) {
				if (pinyinString.startsWith(letters[i])) {
					letterIndex = i;
					return letters[letterIndex].toUpperCase();// 获取拼音的首字母
				}
			}
		}
		// A name that does not start with a Chinese character gets the last character of its
		// converted string, upper-cased.
		return pinyinString.substring(pinyinString.length() - 1,
				pinyinString.length()).toUpperCase();// 获取字符串最后一个字母（即对应与字典中的某一字母序列）;
	}

	private void readIntentExtras() {
		fromCommitCustomerInfo = getIntent().getBooleanExtra(
				"isFromCommitCustomerInfo", false);
		customerName = getIntent().getStringExtra("customername");
		uploadMaterial = getIntent().getBooleanExtra("upLoadMaterial", false);
		// -1 means the extra was not sent.
		orderId = getIntent().getIntExtra("orderId", -1);
		orderFileTypeId = getIntent().getIntExtra("orderFileTypeId", -1);
	}

	private void initListHeader() {
		// The header holds the empty-list layout that is passed to the adapter.
		headerView = getLayoutInflater().inflate(R.layout.serach_customer, null);// 添加布局文件
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		noCustomerInfoLayout = (LinearLayout) headerView
				.findViewById(R.id.no_customer_info);
		headerView.setFocusable(false);
		headerView.setVisibility(View.VISIBLE);// 初始化确认该view可见
	}

	private void loadCachedCustomers() {
		SharedPreferences preferences = getSharedPreferences(
				"recordAccount", Activity.MODE_PRIVATE);// 初始化读取xml文件
		this.account = preferences
				.getString("account", "null");
		this.customers = queryCustomers();
		// A fresh request is made when the cache is empty or belongs to another account; the new
		// account is saved first, so the next load can use the cache.
		if (this.customers == null
				|| this.customers.size() <= 0
				|| !this.account
				.equals(UserSession.getInstance(this).getAccount())) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("account", UserSession.getInstance(this)
					.getAccount());
			editor.commit();
			requestCustomers();
		}
		else {
			typeText
					.setText(Html
							.fromHtml(CustomerManagerActivity.this.filterTitles[CustomerManagerActivity.this.selectedStatus]
									+ "<font color=\"red\">"
									+ CustomerManagerActivity.this.customers.size() + "</font>"));
			// Builds the adapter from cached rows with the same intent options as the one built in
			// handleCustomerResponse.
			adapter = new CustomerListAdapter2(this.customers, this, noCustomerInfoLayout);
			adapter.setUploadMaterial(uploadMaterial);
			adapter.setFromCommitCustomerInfo(fromCommitCustomerInfo);
			adapter.setOrderId(orderId);
			adapter.setOrderFileTypeId(orderFileTypeId);
			listView.setAdapter(adapter);
			customerGroups = adapter.getCustomerGroups();
		}
	}

	private ArrayList queryCustomers() {
		ArrayList customers = new ArrayList();
		SQLiteDatabase db = DatabaseHelper.getInstance(this)
				.getReadableDatabase();
		// "#" sorts before the upper-case letters in this ascending order, so those customers come
		// first.
		Cursor cursor = db.query("customer", null, null, null, null, null,
				"firstLetter ASC", null);// 升序排序名字首字母
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			CustomerInfo customer = new CustomerInfo();
			// Rows with a null or empty name are skipped, so they never reach the adapter.
			if (cursor.getString(cursor.getColumnIndex("name")) != null
					&& !cursor.getString(cursor.getColumnIndex("name"))
					.equals("")) {// 避免客户名字缺失
				customer.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				customer.setPhone(cursor.getString(cursor
						.getColumnIndex("phone")));
				customer.setType(cursor.getInt(cursor.getColumnIndex("type")));
				customer.setGroupTag(cursor.getInt(cursor
						.getColumnIndex("groupTag")));
				customer.setCustomerId(cursor.getString(cursor
						.getColumnIndex("customerId")));
				customer.setIdentity(cursor.getString(cursor
						.getColumnIndex("identity")));
				customer.setFirstLetter(cursor.getString(cursor
						.getColumnIndex("firstLetter")));
				customers.add(customer);
			}
		}
		db.close();
		cursor.close();
		return customers;
	}

	private void bindListeners() {
		for (int i = 0; i < statusTabs.length; i++) {
			statusTabs[i].setOnClickListener(this);
		}
		// Added after onCreate has set any preset search text, so the watcher does not fire for
		// that text.
		bindSearchListeners();
		// 增加搜索取消点击事件
		searchCancelButton.setOnClickListener(this);

		// 增加客户添加事件
		addCustomerText.setOnClickListener(this);

		getLeftButton().setOnClickListener(new BackClickListener(this));

	}

	private void bindSearchListeners() {
		// 增加自动检索事件
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));

		// 使listView响应侧面字母导航
		letterNavigation
				.setOnTouchingLetterChangedListener(new LetterTouchListener(this));

	}

	/**
	 * Must run before loadCachedCustomers, which uses typeText, listView and noCustomerInfoLayout.
	 */
	private void setupViews() {
		initListHeader();

		initFilterPopup();

		// 关联控件
		typeText = (TextView) findViewById(R.id.customer_manger_type);
		autoSearchLayout = (FrameLayout) findViewById(R.id.auto_serach_layout);
		institutionNumLayout = (LinearLayout) findViewById(R.id.serach_institution_num_ll);
		searchEdit = (AutoCompleteTextView) findViewById(R.id.customer_list_serach);
		searchCancelButton = (Button) findViewById(R.id.customer_list_serach_cancel);
		letterNavigation = (CityNavigation) findViewById(R.id.letter_navigation);
		showLetterText = (TextView) findViewById(R.id.show_letter_tv);
		addCustomerText = (TextView) findViewById(R.id.add_customer_info_tv);

		letterNavigation.setShowLetter(showLetterText);
		listView = (ListView) findViewById(R.id.customer_manger_listview);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉listview item点击后的高亮
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		// The header is added here, before any adapter is set on the list.
		listView.addHeaderView(headerView);

		autoSearchLayout.setVisibility(View.GONE);
	}

	private void initFilterPopup() {
		// The popup content fills the screen, and a click on it outside the tabs closes the popup
		// through FilterPopupDismissListener.
		filterView = getLayoutInflater().inflate(R.layout.pop_window_filter_customer, null, false);

		statusTabs = new TextView[]{
				(TextView) filterView.findViewById(R.id.tv_filter_followStatus_0),
				(TextView) filterView.findViewById(R.id.tv_filter_followStatus_1),
				(TextView) filterView.findViewById(R.id.tv_filter_followStatus_2),
				(TextView) filterView.findViewById(R.id.tv_filter_followStatus_3),
				(TextView) filterView.findViewById(R.id.tv_filter_followStatus_4),
				(TextView) filterView.findViewById(R.id.tv_filter_followStatus_5)};

		// It fills the parent both ways. The popup is focusable, so it takes key
		// and touch input while shown.
		popupWindow = new PopupWindow(filterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		filterView.setOnClickListener(new FilterPopupDismissListener(this));
	}

	protected void applySearch(String searchText) {
		// Starts from the full list, or from the status subset when a status is chosen; with no
		// adapter yet nothing is changed.
		ArrayList customerList = customers;
		if (adapter != null) {
			if (selectedStatus != 0) {
				customerList = filteredCustomers;
			}
			if (searchText.equals("")) {
				
				institutionNumLayout.setVisibility(View.VISIBLE);
				letterNavigation.setVisibility(View.VISIBLE);
				searchCancelButton.setVisibility(View.GONE);

				adapter.setCustomers(customerList);
				// Search type 0 means no query, 1 a name query and 2 a phone query; the text goes
				// to the adapter with it.
				adapter.setSearchType(0, null);
				adapter.notifyDataSetChanged();

			}
			else {

				// A query that AppConfig2 treats as a phone number is matched against phones only;
				// any other text is matched against names only.
				if (AppConfig2.isPhoneNumber(searchText)) {
					// 当查询的是手机号码
					institutionNumLayout.setVisibility(View.GONE);
					letterNavigation.setVisibility(View.GONE);
	
					adapter.setCustomers(filterByPhone(customerList,
							searchText));
					adapter.setSearchType(2,
							searchText);

					adapter.notifyDataSetChanged();

					searchCancelButton.setVisibility(View.VISIBLE);
				}
				else {
					// 当查询的是姓名
					institutionNumLayout.setVisibility(View.GONE);
					letterNavigation.setVisibility(View.GONE);
					adapter.setCustomers(filterByName(customerList, searchText));
					adapter.setSearchType(1, searchText);
					searchCancelButton.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	protected void requestCustomers() {
		// A reload always starts from "all customers", so the title and the posted groupid are
		// both for status 0.
		letterIndex = 0;
		selectedStatus = 0;
		this.setTitleText(filterTitles[selectedStatus]);

		HashMap arguments = new HashMap();
		arguments.put("groupid", selectedStatus);
		arguments.put("qString", "");
		// The task is given the activity twice: as the Context for the base class and as the
		// target for the response.
		new CustomerListTask(this, this, arguments, false).execute(
				AppConfig2
						.getBaseUrl(this)
						+ "/do/customer/manager/customerList-2");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 114 or 110 from any screen reloads the list; this test runs first, so a 110 never
		// reaches the branch below.
		if (resultCode == 114 || resultCode == 110) {// 判断添加成功或者编辑成功，刷新列表
			this.requestCustomers();
		}
		else if (requestCode == 105 && resultCode == 111 && data != null) {
			// A customer picked on the name search page (request 105, result 111) is passed back
			// to this screen's caller with result 110, and this screen closes.
			CustomerInfo customer = (CustomerInfo) data.getExtras().get("model");
			Intent intent = new Intent();
			intent.putExtra("model", customer);
			setResult(110, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.customer_list_serach_cancel :// 搜索框取消
				// Clearing the text fires the watcher, which runs applySearch with "" and restores
				// the full list.
				searchEdit.setText("");
				searchCancelButton.setVisibility(View.GONE);
				break;
			case R.id.add_customer_info_tv :// 添加客户
				Intent intent = new Intent(CustomerManagerActivity.this,
						AddCustomerActivity.class);
				// AddCustomerActivity reports success with result 114 or 110, which
				// onActivityResult turns into a reload.
				startActivityForResult(intent, 100);
				break;
			case R.id.tv_filter_followStatus_0 :
				selectedStatus = 0;
				applyFilter();
				break;
			case R.id.tv_filter_followStatus_1 :
				selectedStatus = 1;
				applyFilter();

				break;
			case R.id.tv_filter_followStatus_2 :
				selectedStatus = 2;
				applyFilter();
				break;
			case R.id.tv_filter_followStatus_3 :
				selectedStatus = 3;
				applyFilter();
				break;
			case R.id.tv_filter_followStatus_4 :
				selectedStatus = 4;
				applyFilter();
				break;
			case R.id.tv_filter_followStatus_5 :
				selectedStatus = 5;
				applyFilter();
				break;

			default :
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must exist before setupFilterBar, which sets its buttons.
		inflateContent(R.layout.activity_customer_manager);

		setupFilterBar();

		readIntentExtras();

		setupViews();

		// 请求客户列表
		requestCustomers();

		loadCachedCustomers();

		// A name passed in the intent is shown and searched at once; it is set before
		// bindListeners, so applySearch is called directly.
		if (customerName != null && !customerName.equals("")) {
			searchEdit.setText(customerName);
			applySearch(customerName);
		}

		bindListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK :
				// Closes the screen, then still passes the key on to the base class.
				finish();
				break;

			default :
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A static flag set elsewhere asks this screen to close when it comes back to the front;
		// it is cleared so that only one screen reacts to it.
		if (AppConfig2.needFinish) {
			finish();
			AppConfig2.needFinish = false;
		}
	}

	/**
	 * 标题栏左侧按钮：与返回键一样关闭本页（onKeyDown）
	 */
	private static class BackClickListener implements View.OnClickListener {
		private final CustomerManagerActivity activity;

		BackClickListener(CustomerManagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * 标题栏右侧的搜索按钮：打开按姓名搜索客户页（请求码105，选中的客户以结果码111带回）
	 */
	private static class SearchClickListener implements View.OnClickListener {
		private final CustomerManagerActivity activity;

		SearchClickListener(CustomerManagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, SearchCustomerNameActivity.class);
			intent.putExtra("isFromCommitCustomerInfo", activity.fromCommitCustomerInfo);
			activity.startActivityForResult(intent, 105);
		}
	}

	/**
	 * 点击标题：在标题栏下弹出客户状态筛选
	 */
	private static class FilterDropdownListener implements View.OnClickListener {
		private final CustomerManagerActivity activity;

		FilterDropdownListener(CustomerManagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.updateTabColors();
			activity.popupWindow.showAsDropDown(activity.getTitleLayout());
		}
	}

	/**
	 * 点击筛选弹窗的空白处关闭弹窗
	 */
	private static class FilterPopupDismissListener implements View.OnClickListener {
		private final CustomerManagerActivity activity;

		FilterPopupDismissListener(CustomerManagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.popupWindow.dismiss();
		}
	}

	/**
	 * 侧边字母导航：列表滚到该字母的第一个客户
	 */
	private static class LetterTouchListener implements CityNavigation.OnTouchingLetterChangedListener {
		private final CustomerManagerActivity activity;

		LetterTouchListener(CustomerManagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onTouchingLetterChanged(String letter) {
			if (activity.customerGroups != null && activity.customerGroups.get(letter) != null) {
				// Adds the header count because positions in customerGroups are counted from the
				// adapter; for example position 5 with one header scrolls to row 6.
				int position = (Integer) activity.customerGroups.get(letter);
				activity.listView.setSelection(position + activity.listView.getHeaderViewsCount());
			}
		}
	}

	/**
	 * 搜索框文字改变时按姓名或手机号筛选列表
	 */
	private static class SearchTextWatcher implements TextWatcher {
		private final CustomerManagerActivity activity;

		SearchTextWatcher(CustomerManagerActivity activity) {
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
			// Saves the text so that applyFilter can apply it again after a status change.
			activity.searchText = s.toString();
			activity.applySearch(activity.searchText);
		}
	}

	/**
	 * 请求客户列表：把整个回复交给deliverCustomerResponse
	 */
	private static class CustomerListTask extends HttpPostTask {
		private final CustomerManagerActivity activity;

		CustomerListTask(Context context, CustomerManagerActivity activity, Map<String, ?> params, boolean showProgress) {
			super(context, params, showProgress, null);
			this.activity = activity;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Only a result whose resultCode is 0 updates the list; a null result, a missing code
			// (read as -1) or any other code is handled by the base class.
			if (result != null && result.optInt("resultCode", -1) == 0) {
				deliverCustomerResponse(activity, result);
			} else {
				super.onPostExecute(result);
			}
		}
	}
}
