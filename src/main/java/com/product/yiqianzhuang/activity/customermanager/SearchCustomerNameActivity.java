/*
 * Lists the customers stored in the local database and narrows the list by name as the user types.
 * onCreate hides the title and posts ShowCustomersRunnable to the main looper, then
 * initHeaderAndList reads every named row of the "customer" table into customers. Because the
 * posted runnable only runs after onCreate returns, refreshAdapter finds customers and listView
 * ready when it builds the CustomerSearchAdapter. The adapter is given the header's no-customer
 * layout and the intent flag. The text watcher and the keyboard search action both go through
 * onSearchTextChanged, which swaps the adapter between the full list and a filtered copy.
 */
package com.product.yiqianzhuang.activity.customermanager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerInfo;
import com.product.yiqianzhuang.adapter.CustomerSearchAdapter;
import com.product.yiqianzhuang.data.db.DatabaseHelper;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.PullDownView;

import java.util.ArrayList;

public class SearchCustomerNameActivity extends BaseActivity{
	private ListView listView;
	private TextView exitButton;
	AutoCompleteTextView  searchInput;
	Button cleanButton;
	private PullDownView pullDownView;
	/**
	 * The full list, ordered by firstLetter and loaded once. Filtering builds new lists and leaves
	 * this one unchanged, so it is what the adapter gets back when the search box is emptied.
	 */
	private ArrayList customers;
	/**
	 * Read from the "isFromCommitCustomerInfo" extra, defaulting to false. It reaches the adapter
	 * only when the adapter is first created.
	 */
	private boolean fromCommitCustomerInfo;
	/**
	 * Stays null until the posted ShowCustomersRunnable runs. Until then, onSearchTextChanged
	 * ignores typing.
	 */
	private CustomerSearchAdapter adapter;
	private LinearLayout noCustomerLayout;
	private View headerView;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_search_check_num);
		readIntentFlag();
		// loadData only posts the adapter setup. That setup runs after onCreate finishes, when
		// initHeaderAndList has already set listView and customers.
		loadData();
		initHeaderAndList();
		bindListeners();
	}
	
	private void readIntentFlag(){
		Intent intent = getIntent();
		fromCommitCustomerInfo = intent.getBooleanExtra("isFromCommitCustomerInfo", false);
	}


	/**
	 * Keeps, in their original order, the customers whose name contains str anywhere. For example,
	 * "an" keeps "Dan" and "Anna" is dropped only if case differs, and a query longer than a name
	 * skips that name before the contains test. Names are never null here, because loadCustomers
	 * drops rows without one.
	 */
	private ArrayList filterCustomers(ArrayList customers, String str) {
		ArrayList lists = new ArrayList();
		for (int i = 0; i < customers.size(); i++) {
			if (str.length() <= ((CustomerInfo)customers.get(i)).getName().length()) {
				if (((CustomerInfo)customers.get(i)).getName().contains(
						str)) {
					lists.add(customers.get(i));
				}
			}
		}
		return lists;
	}

	/**
	 * An empty query restores the full list, resets the adapter's search state to 0 and hides the
	 * clear button. A non-empty query installs the filtered list with state 1 and the query text.
	 * All of this waits until the adapter exists.
	 */
	protected void onSearchTextChanged(String str) {
		ArrayList lists = customers;
		if(adapter != null){
			if (str.equals("")) {
				cleanButton.setVisibility(View.GONE);
				
				adapter.setCustomers(lists);
				adapter.setSearchState(0, null);
				adapter.notifyDataSetChanged();
			} else {
				// Text that AppConfig2.isLegalInput rejects leaves the current list and clear
				// button as they were.
				if (AppConfig2.isLegalInput(str)) {
					adapter
					.setCustomers(filterCustomers(lists, str));
					adapter
					.setSearchState(1, str);
					cleanButton.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}

			}

		}
	}

	/**
	 * Builds the full-size header holding the no-customer layout and prepares the pull-down list.
	 * It also loads the customers, so it must run before the posted adapter setup.
	 */
	private void initHeaderAndList() {
		headerView = getLayoutInflater().inflate(
				R.layout.layout_nodate_searchcustomer, null);

		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
		headerView.setLayoutParams(params);
		noCustomerLayout = (LinearLayout) headerView
				.findViewById(R.id.no_customer_info);

		headerView.setFocusable(false);
		headerView.setVisibility(View.VISIBLE);

		pullDownView = (PullDownView) findViewById(R.id.ordered_manager_pager_lv);
		listView = pullDownView.getListView();
		
		// The list shows only local rows, so there is nothing to pull and refresh.
		pullDownView.disablePullDown();
		exitButton = (TextView) findViewById(R.id.check_num_search_exit);
		searchInput =  (AutoCompleteTextView)findViewById(R.id.check_num_search);	
		searchInput.setHint("请输入客户姓名");
		cleanButton = (Button) findViewById(R.id.check_num_search_clean);
		
		//去ListView背景颜色  
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));  
		//当拖动ListView时背景颜色  
		listView.setCacheColorHint(this.getResources().getColor(R.color.transparent));
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		// The header is added here, before the adapter is set in the posted runnable. Older
		// Android versions only accept addHeaderView before setAdapter.
		listView.addHeaderView(headerView); //添加自定义视图
		
		customers = loadCustomers();
		
	}

	private void loadData() {
		initBaseViews();
	}
	
	private void bindListeners() {
		exitButton.setOnClickListener(new SearchExitListener(this));
		cleanButton.setOnClickListener(new CleanSearchListener(this));
		searchInput.addTextChangedListener(new SearchTextWatcher(this));
		searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
	}

	/**
	 * The first call creates the adapter and attaches it to the list. Later calls only put the
	 * full customer list back and redraw.
	 */
	final void refreshAdapter() {
		if(adapter != null){
			adapter.setCustomers(customers);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new CustomerSearchAdapter(customers, this, noCustomerLayout);
			adapter.setFromCommitCustomerInfo(fromCommitCustomerInfo);
			listView.setAdapter(adapter);
		}
	}
	
	/**
	 * Queries all columns of "customer", sorted by firstLetter ascending, and copies each row into
	 * a CustomerInfo. On an empty table, moveToFirst leaves the cursor after the last row, so the
	 * loop never runs and the list comes back empty.
	 */
	private ArrayList loadCustomers(){
		ArrayList lists = new ArrayList();
		DatabaseHelper helper = DatabaseHelper.getInstance(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		Cursor c = db
				.query("customer", null, null,
						null, null, null,
						"firstLetter ASC", null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			
			CustomerInfo customer = new CustomerInfo();
			// Rows whose name is null or empty are skipped, so every loaded customer has a name
			// the filter can search.
			if(c.getString(c.getColumnIndex("name"))!=null && !c.getString(c.getColumnIndex("name")).equals("")){
				customer.setName(c.getString(c.getColumnIndex("name")));
				customer.setPhone(c.getString(c.getColumnIndex("phone")));
				customer.setType(c.getInt(c.getColumnIndex("type")));
				customer.setGroupTag(c.getInt(c.getColumnIndex("groupTag")));
				customer.setCustomerId(c.getString(c.getColumnIndex("customerId")));
				customer.setIdentity(c.getString(c.getColumnIndex("identity")));
				
				customer.setFirstLetter(c.getString(c.getColumnIndex("firstLetter")));
				lists.add(customer);
			}
			c.moveToNext();
		}
		
		db.close();
		c.close();
		return lists;
	}
	

	/**
	 * 本页有自己的搜索栏，不用标题栏；界面建好后列出本地的全部客户
	 */
	private void initBaseViews() {
		hideTitle();
		// Posting defers adapter creation until after onCreate has returned.
		new Handler(Looper.getMainLooper()).post(new ShowCustomersRunnable(this));
	}

	/**
	 * 列出本地客户（建好列表适配器）
	 */
	private static class ShowCustomersRunnable implements Runnable {
		private final SearchCustomerNameActivity activity;

		ShowCustomersRunnable(SearchCustomerNameActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.refreshAdapter();
		}
	}

	/**
	 * 取消：关闭搜索页
	 */
	private static class SearchExitListener implements View.OnClickListener {
		private final SearchCustomerNameActivity activity;

		SearchExitListener(SearchCustomerNameActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * 清空搜索框
	 */
	private static class CleanSearchListener implements View.OnClickListener {
		private final SearchCustomerNameActivity activity;

		CleanSearchListener(SearchCustomerNameActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Clearing the text fires the text watcher, which takes the empty-query branch and
			// restores the full list.
			activity.searchInput.setText("");
		}
	}

	/**
	 * 搜索框文字每变一次就重新筛选
	 */
	private static class SearchTextWatcher implements TextWatcher {
		private final SearchCustomerNameActivity activity;

		SearchTextWatcher(SearchCustomerNameActivity activity) {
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
			// This runs on every edit, including the clear button's setText("").
			activity.onSearchTextChanged(s.toString());
		}
	}

	/**
	 * 键盘上的搜索键：收起键盘，按当前文字筛选
	 */
	private static class SearchEditorActionListener implements TextView.OnEditorActionListener {
		private final SearchCustomerNameActivity activity;

		SearchEditorActionListener(SearchCustomerNameActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			activity.onSearchTextChanged(v.getText().toString());
			// Returning true consumes every editor action, whatever its actionId.
			return true;
		}
	}
}
