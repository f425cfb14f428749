/*
 * Shows the user's orders in two pager tabs: tab 0 holds status 1 orders and tab 1 holds status 2
 * orders. Each tab is a pull-down list with its own page counter, total-page count and done flag.
 * A pull either reloads from page 1 or asks for the next page. The matching HttpPostTask posts
 * curPage and status to the paginated order endpoint, and on success readOrders turns the rows
 * into Customer objects and replaces or extends that tab's adapter data. A row tap sends an Intent
 * through the handler, which starts it for a result, and onActivityResult then reloads or patches
 * the pending list.
 */
package com.product.yiqianzhuang.activity.mypublish;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.main.MainActivity;
import com.product.yiqianzhuang.adapter.OrderListAdapter;
import com.product.yiqianzhuang.adapter.ViewPagerAdapter;
import com.product.yiqianzhuang.model.Customer;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;
import com.product.yiqianzhuang.widget.ScrollTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the click listener for both tab labels and for the button inside each empty-list
 * view.
 */
public class OrderManagerActivity extends BaseActivity implements View.OnClickListener{
	ScrollTabView scrollTabView;
	private TextView pendingTab;
	private TextView paidTab;
	private View pendingTabView;
	private View paidTabView;
	/**
	 * Uses the same indexes as the pager pages and currentTab: 0 is the pending tab and 1 is the
	 * paid tab.
	 */
	private TextView[] tabs;
	private ViewPager pager;
	private ViewPagerAdapter pagerAdapter;
	/**
	 * Index of the selected tab, 0 or 1. onClick and the pager listener set it, then call
	 * updateTabs to repaint.
	 */
	int currentTab;
	PullDownView pendingPullDown;
	PullDownView paidPullDown;
	ListView pendingList;
	ListView paidList;
	/**
	 * These are 1-based page numbers sent as curPage. A pull-down refresh resets them to 1, and
	 * load-more raises them by one before the request.
	 */
	int paidPage = 1;
	int pendingPage = 1;
	/**
	 * Replaced by the list that readOrders returns after each successful load of that tab.
	 */
	ArrayList paidOrders;
	ArrayList pendingOrders;
	OrderListAdapter paidAdapter;
	OrderListAdapter pendingAdapter;
	/**
	 * Request code for the detail screen that the handler opens. onActivityResult only acts on
	 * results that carry it.
	 */
	private final int requestCode = 100;
	/**
	 * Full-size no-data views. One is added as a non-selectable list header when its tab has no
	 * orders, and it is removed before each new page is applied.
	 */
	View paidEmptyView;
	View pendingEmptyView;
	/**
	 * Shared by both adapters. Each message it receives carries an Intent to start for a result.
	 */
	Handler handler = new OrderManagerHandler(this);
	/**
	 * Read from the launching Intent. This flag and fromPushToMaterial decide which update
	 * refreshItem applies.
	 */
	private boolean fromPushToDetail;
	/**
	 * Taken from totalPage in the last successful response for that tab.
	 */
	int paidTotalPages;
	int pendingTotalPages;
	private boolean fromPushToMaterial;
	Long orderId;
	/**
	 * Set true once the page just loaded is the last one (page >= totalPages), after which
	 * load-more only shows a toast. A missing totalPage counts as done, because optInt returns 0.
	 */
	boolean pendingLoadDone = false;
	boolean paidLoadDone = false;
	/**
	 * Set true when a pull-down refresh starts and back to false when that tab's task finishes,
	 * whether it succeeded or failed.
	 */
	public boolean pendingRefreshing = false;
	public boolean paidRefreshing = false;
	
	/*
	 * 从推送进入时刷新对应条目
	 * */
	final void refreshItem(Customer customer , int position){
		// Detail mode passes only the customer to updateItem, while material mode also passes the
		// position to updateItemAt. With neither flag set, or before initData has created the
		// adapter, nothing changes.
		if(fromPushToDetail && pendingAdapter != null){
			pendingAdapter.updateItem(customer);
		}else if(fromPushToMaterial && pendingAdapter != null){
			pendingAdapter.updateItemAt(customer,position);
		}
		
	}
	/*
	 * 获取订单列表（status=1）
	 * */
	final void loadPending(boolean showProgress){
		// Requests page pendingPage of the status-1 list. showProgress is handed to the task unchanged.
		HashMap map = new HashMap();
		map.put("curPage", pendingPage);
		map.put("status", 1);
		// The task runs in the background. Its onSuccess or onFail also closes the pull-down
		// spinners.
		new OrderingListTask(this , this, map,showProgress).execute(AppConfig2.getBaseUrl(this)
				+ "/do/salesman/order/paginated");
	}
	
	/*
	 * 获取订单列表（status=2）
	 * */
	private void loadPaid(boolean showProgress){
		// Same request as loadPending, but with status 2 and paidPage, and OrderedListTask handles
		// the reply.
		HashMap map = new HashMap();
		map.put("curPage", paidPage);
		map.put("status", 2);
		new OrderedListTask(this , this, map,showProgress).execute(AppConfig2.getBaseUrl(this)
				+ "/do/salesman/order/paginated");
	}
	
	private void initData() {
		// Puts both lists into their refreshing state. The tasks' finish methods call
		// refreshComplete to end it.
		paidPullDown.beginRefresh();
		pendingPullDown.beginRefresh();
		
		// The tasks read the adapters in onSuccess, so the adapters created below must exist by
		// the time a response arrives.
		loadPaid(false);
		loadPending(false);
		paidOrders = new ArrayList();
		pendingOrders = new ArrayList();
		// Both adapters share the handler, so a row tap in either tab is routed to the same
		// startActivityForResult call.
		paidAdapter = new OrderListAdapter(this, paidOrders, handler, true);
		pendingAdapter = new OrderListAdapter(this, pendingOrders, handler, true);
		pendingList.setAdapter(pendingAdapter);
		paidList.setAdapter(paidAdapter);
		
	}

	private void bindListeners() {
		pager.setOnPageChangeListener(new OrderPageChangeListener(this));
		paidPullDown.setOnPullDownListener(new OrderedPullDownListener(this));
		pendingPullDown.setOnPullDownListener(new OrderingPullDownListener(this));
		paidTab.setOnClickListener(this);
		pendingTab.setOnClickListener(this);
		// The button id is looked up inside each inflated empty view rather than in the activity
		// layout, so each copy gets the listener.
		pendingEmptyView.findViewById(R.id.go_to_institution_order).setOnClickListener(this);
		paidEmptyView.findViewById(R.id.go_to_institution_order).setOnClickListener(this);
	}

	private void initViews() {
		pendingTab = (TextView)findViewById(R.id.tv_ordering_manager);
		paidTab = (TextView)findViewById(R.id.tv_ordered_manager);
		
		tabs = new TextView[]{pendingTab,paidTab};
		scrollTabView = (ScrollTabView)findViewById(R.id.scroll_tab_view_order_manager);
		scrollTabView.setTabNum(2);
		scrollTabView.setColors(getResources().getColor(
				R.color.main_color),getResources().getColor(
						R.color.main_color));
		pager = (ViewPager)findViewById(R.id.order_manager_pager);
		
		// The pages are inflated without a parent and handed to the pager in the order pending,
		// paid, which matches tab indexes 0 and 1.
		pendingTabView = getLayoutInflater().inflate(R.layout.ordering_manager_pager, null);
		paidTabView = getLayoutInflater().inflate(R.layout.ordered_manager_pager, null);
		
		pendingPullDown = (PullDownView)pendingTabView.findViewById(R.id.ordering_manager_pager_lv);
		paidPullDown = (PullDownView)paidTabView.findViewById(R.id.ordered_manager_pager_lv);
		// The ListViews live inside the PullDownViews, and all list styling and the adapters are
		// applied to them.
		pendingList = pendingPullDown.getListView();
		paidList = paidPullDown.getListView();
		// A transparent selector, so no press highlight is drawn.
		paidList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		pendingList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		paidList.setCacheColorHint(getResources().getColor(
				R.color.transparent));
		pendingList.setCacheColorHint(getResources().getColor(
				R.color.transparent));
		paidList.setDividerHeight(0);
		pendingList.setDividerHeight(0);
		paidList.setVerticalScrollBarEnabled(false);
		pendingList.setVerticalScrollBarEnabled(false);
		
		// Each list gets its own empty-view instance, because an Android view can have only one
		// parent.
		pendingEmptyView = getLayoutInflater().inflate(R.layout.view_no_data_bg, null);
		pendingEmptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		paidEmptyView = getLayoutInflater().inflate(R.layout.view_no_data_bg, null);
		paidEmptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		
		ArrayList views = new ArrayList();
		views.add(pendingTabView);
		views.add(paidTabView);
		
		pagerAdapter = new ViewPagerAdapter(views);
		pager.setAdapter(pagerAdapter);

		// Paints the starting state. currentTab is still 0 here, so the pending label is
		// highlighted.
		updateTabs();
	}

	private void initTitle() {
		setTitleText("交单管理");
		initBackButton();
	}

	/**
	 * Moves the scroll indicator to currentTab, colors the selected label main_color and colors
	 * the others black. It does not move the pager, so click handlers also call setCurrentItem.
	 */
	final void updateTabs() {
		scrollTabView.setCurrentNum(currentTab);
		for (int i = 0; i < tabs.length; i++) {
			if (i == currentTab) {
				tabs[i].setTextColor(getResources().getColor(
						R.color.main_color));
			} else {
				tabs[i].setTextColor(Color.BLACK);
			}
		}
	}

	private void readIntent(){
		fromPushToDetail = this.getIntent().getBooleanExtra("frompushToDetail", false);
		fromPushToMaterial = this.getIntent().getBooleanExtra("frompushToMaterial", false);
		// orderId falls back to -1 when the id extra is missing.
		orderId = this.getIntent().getLongExtra("id", -1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == this.requestCode) {
			// Result 120 with a true "resultCode" extra reloads the pending list. Result 115 with
			// a position (0 or above) sets that pending item's status to 0 locally, without a reload.
			// Any other result also reloads.
			if(resultCode == 120 && data.getBooleanExtra("resultCode", false)){
				loadPending(false);
			}else if(resultCode == 115 && data.getIntExtra("position", -1) >= 0){
				int position =  data.getIntExtra("position", -1);
				// The status change is made on an item of the adapter's own list, which is then
				// set back and redrawn, so no request is sent.
				ArrayList customers = pendingAdapter.getData();
				Customer customerTemp = (Customer) customers.get(position);
				customerTemp.setStatus(0);
				pendingAdapter.setData(customers);
				pendingAdapter.notifyDataSetChanged();
			}else{
				loadPending(false);
			}
				
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tab click sets currentTab, moves the pager and repaints. If the page actually changes,
		// onPageSelected repaints again with the same index.
		case R.id.tv_ordering_manager:
			currentTab = 0;
			pager.setCurrentItem(0);
			updateTabs();
			break;
		case R.id.tv_ordered_manager:
			currentTab = 1;
			pager.setCurrentItem(1);
			updateTabs();
			break;
		case R.id.go_to_institution_order:
			Intent intent = new Intent(OrderManagerActivity.this, MainActivity.class);
			// CLEAR_TOP closes any activities above an existing MainActivity, the toProductList
			// extra asks it for the product list, and this screen also finishes.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("toProductList", true);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}
	
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Order matters: initViews creates the views that bindListeners and initData use, and
		// readIntent runs before any load starts.
		inflateContent(R.layout.activity_oreder_manager);
		initTitle();
		readIntent();
		initViews();
		bindListeners();
		
		initData();
	}

	

	/** 两个列表所用的handler：点一行，打开该订单的详情（带客户信息），等它的结果 */
	private static class OrderManagerHandler extends Handler {
		private final OrderManagerActivity activity;

		OrderManagerHandler(OrderManagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be an Intent, or the cast throws. isShowCustomer is added before the
			// Intent starts for requestCode, so its result comes back to onActivityResult.
			activity.startActivityForResult(((Intent) msg.obj).putExtra("isShowCustomer", true), activity.requestCode);
		}
	}

	/** 滑到另一页：切换到该标签 */
	private static class OrderPageChangeListener implements ViewPager.OnPageChangeListener {
		private final OrderManagerActivity activity;

		OrderPageChangeListener(OrderManagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps currentTab in step with swipes so the labels and the scroll indicator follow
			// the visible page.
			activity.currentTab = position;
			activity.updateTabs();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/** 一页订单：第一页替换列表，后面的页接在后面；第一页没有订单时列表显示无数据 */
	public static ArrayList<Customer> readOrders(JSONObject page, int curPage, OrderListAdapter adapter, ListView list, View emptyView) {
		// Page 1, or an adapter with no data yet, starts a new list, and later pages append to the
		// list the adapter returns. Example: curPage 2 with 10 orders shown and 10 rows returned
		// gives 20.
		ArrayList<Customer> orders = curPage == 1 || adapter.getData() == null ? new ArrayList<Customer>() : adapter.getData();
		// A missing list key gives null, and the loop then adds nothing.
		JSONArray rows = page.optJSONArray("list");
		for (int i = 0; rows != null && i < rows.length(); i++) {
			orders.add(readOrder(rows.optJSONObject(i)));
		}
		// The header is removed first so it is never added twice. It is added back, not
		// selectable, only when the combined list is empty.
		list.removeHeaderView(emptyView);
		if (orders.isEmpty()) {
			list.addHeaderView(emptyView, null, false);
		}
		adapter.setData(orders);
		return orders;
	}

	/** 列表中的一行订单：订单和它的客户、机构和产品 */
	static Customer readOrder(JSONObject row) {
		// The order's own id goes to orderId and the customer's id to id. optLong and optInt
		// return 0 for missing keys, so a partial row still yields a Customer instead of throwing.
		Customer order = new Customer();
		order.setOrderId(row.optLong("id"));
		order.setId(row.optLong("customerId"));
		order.setName(row.optString("customerName"));
		order.setProductName(row.optString("productName"));
		order.setAmount(row.optString("loanAmount"));
		order.setStatus(row.optInt("state"));
		order.setCreateTime(row.optString("createTime"));
		order.setCompanyName(row.optString("companyName"));
		order.setLogo(row.optString("logo"));
		order.setLenderId(row.optInt("lenderId"));
		order.setFileStatus(row.optInt("fileStatus"));
		return order;
	}

	/** 交单中（status=1）的一页订单 */
	private static class OrderingListTask extends HttpPostTask {
		private final OrderManagerActivity activity;

		OrderingListTask(OrderManagerActivity activity, Context context, Map<String, ?> params, boolean showProgress) {
			super(context, params, showProgress, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			// The response is cast straight to a JSONObject that is expected to hold totalPage and
			// list.
			JSONObject page = (JSONObject) datas;
			activity.pendingTotalPages = page.optInt("totalPage");
			// Example: pendingPage 3 with totalPage 3 sets done, so the next load-more only shows
			// a toast.
			activity.pendingLoadDone = activity.pendingPage >= activity.pendingTotalPages;
			// readOrders also updates the adapter data and the empty header. Its return value
			// becomes pendingOrders.
			activity.pendingOrders = readOrders(page, activity.pendingPage, activity.pendingAdapter,
					activity.pendingList, activity.pendingEmptyView);
			finish();
		}

		@Override
		protected void onFail(String message) {
			super.onFail(message);
			// Closing the spinners after a failure lets the list be pulled again.
			finish();
		}

		/**
		 * Ends both the refresh and the load-more states, because one task class serves both kinds
		 * of pull.
		 */
		private void finish() {
			activity.pendingRefreshing = false;
			activity.pendingPullDown.refreshComplete();
			activity.pendingPullDown.loadMoreComplete();
		}
	}

	/** 已放款（status=2）的一页订单 */
	private static class OrderedListTask extends HttpPostTask {
		private final OrderManagerActivity activity;

		OrderedListTask(OrderManagerActivity activity, Context context, Map<String, ?> params, boolean showProgress) {
			super(context, params, showProgress, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			JSONObject page = (JSONObject) datas;
			activity.paidTotalPages = page.optInt("totalPage");
			// Same page bookkeeping as OrderingListTask, applied to the paid tab's fields.
			activity.paidLoadDone = activity.paidPage >= activity.paidTotalPages;
			activity.paidOrders = readOrders(page, activity.paidPage, activity.paidAdapter,
					activity.paidList, activity.paidEmptyView);
			finish();
		}

		@Override
		protected void onFail(String message) {
			super.onFail(message);
			finish();
		}

		private void finish() {
			activity.paidRefreshing = false;
			activity.paidPullDown.refreshComplete();
			activity.paidPullDown.loadMoreComplete();
		}
	}

	/** 交单中列表：下拉从第一页重新加载，上拉加载下一页 */
	private static class OrderingPullDownListener implements PullDownListener {
		private final OrderManagerActivity activity;

		OrderingPullDownListener(OrderManagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh() {
			activity.pendingRefreshing = true;
			// Resetting to page 1 makes readOrders replace the list rather than append to it.
			activity.pendingPage = 1;
			activity.loadPending(false);
		}

		@Override
		public void onLoadMore() {
			// No task runs on this path, so the load-more spinner is closed here directly.
			if (activity.pendingLoadDone) {
				Toast.makeText(activity, "没有可显示的信息", Toast.LENGTH_SHORT).show();
				activity.pendingPullDown.loadMoreComplete();
			} else {
				// The page is raised before the request, which then sends the new value. Example:
				// page 1 of 3 becomes 2, and page 2 is requested.
				activity.pendingPage++;
				activity.loadPending(false);
			}
		}
	}

	/** 已放款列表：下拉从第一页重新加载，上拉加载下一页 */
	private static class OrderedPullDownListener implements PullDownListener {
		private final OrderManagerActivity activity;

		OrderedPullDownListener(OrderManagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh() {
			activity.paidRefreshing = true;
			activity.paidPage = 1;
			activity.loadPaid(false);
		}

		@Override
		public void onLoadMore() {
			// Same rule as the pending tab: when done, only a toast is shown and the spinner is
			// closed here.
			if (activity.paidLoadDone) {
				Toast.makeText(activity, "没有可显示的信息", Toast.LENGTH_SHORT).show();
				activity.paidPullDown.loadMoreComplete();
			} else {
				activity.paidPage++;
				activity.loadPaid(false);
			}
		}
	}
}
