/*
 * Shows two paged order lists side by side in a ViewPager: status 1 on page 0 and status 2 on page
 * 1, with tab labels and a ScrollTabView indicator kept in step with the pager. Each list keeps
 * its own current page, total page count and PullDownView; pulling down resets its page to 1 and
 * refetches, pulling up advances the page until it reaches the server's totalPage. Fetches go
 * through HttpPostTask subclasses whose onSuccess passes the JSON page to
 * OrderManagerActivity.readOrders, store the list it returns, then stop both spinners. Messages
 * sent to the shared handler carry an Intent that is started with isShowCustomer set to true.
 */
package com.product.yiqianzhuang.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.mypublish.InstitutionGuideActivity;
import com.product.yiqianzhuang.adapter.ViewPagerAdapter;
import com.product.yiqianzhuang.activity.mypublish.OrderManagerActivity;
import com.product.yiqianzhuang.adapter.OrderListAdapter;
import com.product.yiqianzhuang.model.Customer;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;
import com.product.yiqianzhuang.widget.ScrollTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderFragment extends Fragment implements View.OnClickListener {
	ArrayList orderingData;
	ArrayList orderedData;
	/**
	 * Total pages from the last response; 0 until one arrives, so a load-more before then finds
	 * page 1 >= 0 and shows the "nothing more" toast without a request.
	 */
	int orderingPageCount;
	int orderedPageCount;
	OrderListAdapter orderingAdapter, orderedAdapter;
	ListView orderedListView, orderingListView;
	/**
	 * Page numbers are 1-based and sent as curPage; the pull listeners reset them to 1 or
	 * increment them before each fetch.
	 */
	int orderedPage = 1;
	int orderingPage = 1;
	Long lastRefreshTime;
	private boolean isOrderingTab;
	private boolean isOrderedTab;
	View orderingNoDataView, orderedNoDataView;

	ScrollTabView scrollTabView;
	private TextView orderingTabText;
	private TextView orderedTabText;
	private TextView[] tabTexts;
	/**
	 * 0 is the status 1 tab, 1 the status 2 tab; it indexes tabTexts and the pager pages alike.
	 */
	int currentTab;

	private ViewPager viewPager;
	private ViewPagerAdapter pagerAdapter;

	private View orderingPagerView, orderedPagerView;
	PullDownView orderingPullDown, orderedPullDown;

	private final int REQUEST_INSTITUTION_ORDER = 100;
	Handler handler = new OrderFragmentHandler(this);

	boolean orderingLoaded = false;
	boolean orderedLoaded = false;
	public boolean pendingRefresh = false;
	public boolean pendingReload = false;

	public OrderFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_oreder_manager, container, false);
		bindViews(rootView);
		// Listeners and adapters attach to views that only exist once bindViews has run, so this
		// order must hold.
		bindListeners();
		initAdapters();
		return rootView;
	}

	private void bindListeners() {
		viewPager.setOnPageChangeListener(new OrderPageChangeListener(this));
		orderingPullDown.setOnPullDownListener(new OrderingPullDownListener(this));
		orderedPullDown.setOnPullDownListener(new OrderedPullDownListener(this));
		orderingTabText.setOnClickListener(this);
		orderedTabText.setOnClickListener(this);
		orderingNoDataView.findViewById(R.id.go_to_institution_order)
				.setOnClickListener(this);
		orderedNoDataView.findViewById(R.id.go_to_institution_order)
				.setOnClickListener(this);
	}

	/**
	 * Moves the indicator and colours tabs; for example currentTab 1 turns the second label
	 * main_color and the first black.
	 */
	final void updateTabColors() {
		scrollTabView.setCurrentNum(currentTab);
		for (int i = 0; i < tabTexts.length; i++) {
			if (i == currentTab) {
				tabTexts[i].setTextColor(getResources().getColor(R.color.main_color));
			} else {
				tabTexts[i].setTextColor(Color.BLACK);
			}
		}
	}

	private void initAdapters() {
		// Both spinners start here and are stopped by the tasks' onSuccess via refreshComplete and
		// loadMoreComplete.
		orderedPullDown.beginRefresh();
		orderingPullDown.beginRefresh();
		loadOrderedPage(false);
		loadOrderingPage(false);

		orderingData = new ArrayList();
		orderedData = new ArrayList();
		orderingAdapter = new OrderListAdapter(getActivity(), orderingData, handler);
		orderedAdapter = new OrderListAdapter(getActivity(), orderedData, handler);
		orderingListView.setAdapter(orderingAdapter);
		orderedListView.setAdapter(orderedAdapter);
	}

	/**
	 * The two pager pages are inflated without a parent and given to ViewPagerAdapter in the same
	 * order as tabTexts, so page index and tab index agree.
	 */
	private void bindViews(View rootView) {
		orderingTabText = (TextView) rootView.findViewById(R.id.tv_ordering_manager);
		orderedTabText = (TextView) rootView.findViewById(R.id.tv_ordered_manager);
		tabTexts = new TextView[] { orderingTabText, orderedTabText };
		scrollTabView = (ScrollTabView) rootView
				.findViewById(R.id.scroll_tab_view_order_manager);
		// Two tabs, matching the two pages added to the pager below.
		scrollTabView.setTabNum(tabTexts.length);
		scrollTabView.setColors(getResources().getColor(R.color.main_color), getResources()
				.getColor(R.color.main_color));

		viewPager = (ViewPager) rootView.findViewById(R.id.order_manager_pager);
		orderingPagerView = getActivity().getLayoutInflater().inflate(
				R.layout.ordering_manager_pager, null);
		orderedPagerView = getActivity().getLayoutInflater().inflate(R.layout.ordered_manager_pager,
				null);

		orderingPullDown = (PullDownView) orderingPagerView
				.findViewById(R.id.ordering_manager_pager_lv);
		orderedPullDown = (PullDownView) orderedPagerView
				.findViewById(R.id.ordered_manager_pager_lv);
		orderingListView = orderingPullDown.getListView();
		orderedListView = orderedPullDown.getListView();
    // Transparent selector and cache colour hint, no dividers and no scroll bar on both lists.
    orderedListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    orderingListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    orderedListView.setCacheColorHint(getResources().getColor(R.color.transparent));
    orderingListView.setCacheColorHint(getResources().getColor(R.color.transparent));
		
		orderedListView.setDividerHeight(0);
		orderingListView.setDividerHeight(0);
		orderedListView.setVerticalScrollBarEnabled(false);
		orderingListView.setVerticalScrollBarEnabled(false);

		orderingNoDataView = getActivity().getLayoutInflater().inflate(
				R.layout.view_no_data_bg, null);
		orderingNoDataView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		// Added as a header and hidden; the same view is passed to readOrders together with its
		// list.
		orderingListView.addHeaderView(orderingNoDataView);
		orderingNoDataView.setVisibility(View.GONE);

		orderedNoDataView = getActivity().getLayoutInflater().inflate(R.layout.view_no_data_bg, null);
		orderedNoDataView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

    ArrayList list=new ArrayList();
    list.add(orderingPagerView);
    list.add(orderedPagerView);
    pagerAdapter=new ViewPagerAdapter(list);
    viewPager.setAdapter(pagerAdapter);
		// Called after the pager is set up so tab 0 starts highlighted.
		updateTabColors();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_INSTITUTION_ORDER:
			// Result code 120 reloads only when the boolean extra is true; 120 with false, and
			// every other code except the 115 case, falls to the last branch, which also reloads
			// the current ordering page, for example page 3 again after two load-mores.
			if (resultCode == 120 && data.getBooleanExtra("resultCode", false)) {
				loadOrderingPage(false);
			} else if (resultCode == 115 && data.getIntExtra("position", -1) >= 0) {
				// Any row position, 0 included, reaches here. That row in the ordered list gets status 0
				// and is redrawn.
				int position=data.getIntExtra("position", -1);
				ArrayList l=orderedAdapter.getData();
				((Customer)l.get(position)).setStatus(0);
				orderedAdapter.setData(l);
				orderedAdapter.notifyDataSetChanged();
			} else {
				loadOrderingPage(false);
			}
			break;
		default:
			break;
		}
	}

	private void updateOrderItem(Customer item, int position) {
		if (isOrderingTab && orderedAdapter != null) {
			orderedAdapter.updateItem(item);
		} else if (isOrderedTab && orderedAdapter != null) {
			orderedAdapter.updateItemAt(item, position);
		}
	}

	/**
	 * Both loaders post to the same paginated endpoint; only the status value (1 here, 2 below)
	 * and the page counter differ, so callers set the page before calling.
	 */
	private void loadOrderingPage(boolean waiting) {
		final HashMap params = new HashMap();
		params.put("curPage", orderingPage);
		params.put("status", 1);
		OrderingPageTask task = new OrderingPageTask(this,getActivity(), params, waiting);
		task.execute(AppConfig2.getBaseUrl(getActivity()) + "/do/salesman/order/paginated");
	}

	private void loadOrderedPage(boolean waiting) {
		final HashMap params = new HashMap();
		params.put("curPage", orderedPage);
		params.put("status", 2);
		OrderedPageTask task = new OrderedPageTask(this,getActivity(), params, waiting);
		task.execute(AppConfig2.getBaseUrl(getActivity()) + "/do/salesman/order/paginated");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ordering_manager:
			// Sets the pager as well; the page-change listener then sets currentTab and colours
			// again to the same values.
			currentTab = 0;
			viewPager.setCurrentItem(currentTab);
			updateTabColors();
			break;
		case R.id.tv_ordered_manager:
			currentTab = 1;
			viewPager.setCurrentItem(currentTab);
			updateTabColors();
			break;
		// Both no-data views use this id, so one case serves either list.
		case R.id.go_to_institution_order: {
			startActivity(new Intent(getActivity(), InstitutionGuideActivity.class));
		}
			break;
		default:
			break;
		}
	}

	/** 两个列表所用的handler：点一行，打开该订单的详情（带客户信息） */
	private static class OrderFragmentHandler extends Handler {
		private final OrderFragment fragment;

		OrderFragmentHandler(OrderFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// msg.obj must be an Intent, or the cast throws; putExtra returns that same Intent,
			// which is started as is.
			fragment.startActivity(((Intent) msg.obj).putExtra("isShowCustomer", true));
		}
	}

	/** 滑到另一页：切换到该标签 */
	private static class OrderPageChangeListener implements ViewPager.OnPageChangeListener {
		private final OrderFragment fragment;

		OrderPageChangeListener(OrderFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps currentTab and the tab colours in step when the user swipes instead of tapping
			// a label.
			fragment.currentTab = position;
			fragment.updateTabColors();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/** 交单中（status=1）的一页订单 */
	private static class OrderingPageTask extends HttpPostTask {
		private final OrderFragment fragment;

		OrderingPageTask(OrderFragment fragment, Context context, Map<String, ?> params, boolean waiting) {
			super(context, params, waiting, null);
			this.fragment = fragment;
		}

		@Override
		protected void onSuccess(Object datas) {
			// datas must be a JSONObject; optInt gives 0 if totalPage is missing, which makes
			// every later load-more stop at the toast.
			JSONObject page = (JSONObject) datas;
			fragment.orderingPageCount = page.optInt("totalPage");
			fragment.orderingLoaded = true;
			// The list returned by readOrders replaces the fragment's field; it also receives the
			// page number, adapter, list view and no-data view.
			fragment.orderingData = OrderManagerActivity.readOrders(page, fragment.orderingPage,
					fragment.orderingAdapter, fragment.orderingListView, fragment.orderingNoDataView);
			// Both completion calls run on every success, whether the fetch came from a refresh or
			// a load-more.
			fragment.orderingPullDown.refreshComplete();
			fragment.orderingPullDown.loadMoreComplete();
		}
	}

	/** 已放款（status=2）的一页订单 */
	private static class OrderedPageTask extends HttpPostTask {
		private final OrderFragment fragment;

		OrderedPageTask(OrderFragment fragment, Context context, Map<String, ?> params, boolean waiting) {
			super(context, params, waiting, null);
			this.fragment = fragment;
		}

		@Override
		protected void onSuccess(Object datas) {
			JSONObject page = (JSONObject) datas;
			// Same handling as the status 1 task, applied to the status 2 fields.
			fragment.orderedPageCount = page.optInt("totalPage");
			fragment.orderedLoaded = true;
			fragment.orderedData = OrderManagerActivity.readOrders(page, fragment.orderedPage,
					fragment.orderedAdapter, fragment.orderedListView, fragment.orderedNoDataView);
			fragment.orderedPullDown.refreshComplete();
			fragment.orderedPullDown.loadMoreComplete();
		}
	}

	/** 交单中列表：下拉从第一页重新加载，上拉加载下一页 */
	private static class OrderingPullDownListener implements PullDownListener {
		private final OrderFragment fragment;

		OrderingPullDownListener(OrderFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRefresh() {
			// Reset before the fetch so the request asks for page 1.
			fragment.orderingPage = 1;
			fragment.loadOrderingPage(false);
		}

		@Override
		public void onLoadMore() {
			// For example with page 3 of 3 a pull-up shows the toast, stops the spinner and sends
			// nothing; with page 2 of 3 the page becomes 3 and that page is fetched.
			if (fragment.orderingPage >= fragment.orderingPageCount) {
				Toast.makeText(fragment.getActivity(), "没有可显示的信息", Toast.LENGTH_SHORT).show();
				fragment.orderingPullDown.loadMoreComplete();
			} else {
				fragment.orderingPage++;
				fragment.loadOrderingPage(false);
			}
		}
	}

	/** 已放款列表：下拉从第一页重新加载，上拉加载下一页 */
	private static class OrderedPullDownListener implements PullDownListener {
		private final OrderFragment fragment;

		OrderedPullDownListener(OrderFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRefresh() {
			fragment.orderedPage = 1;
			fragment.loadOrderedPage(false);
		}

		@Override
		public void onLoadMore() {
			// Same rule as the status 1 list, checked against orderedPage and orderedPageCount.
			if (fragment.orderedPage >= fragment.orderedPageCount) {
				Toast.makeText(fragment.getActivity(), "没有可显示的信息", Toast.LENGTH_SHORT).show();
				fragment.orderedPullDown.loadMoreComplete();
			} else {
				fragment.orderedPage++;
				fragment.loadOrderedPage(false);
			}
		}
	}
}
