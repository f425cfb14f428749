/*
 * Shows a customer-check screen with two pages in a ViewPager: page 0 lists records requested with
 * result=1, and page 1 lists all records. Both lists page through the same paginatedQuery
 * endpoint. onCreateView finds the views, attaches listeners and then starts the first load of
 * both lists. Pull-down reloads a list from page 1, and pull-up asks for the next page until the
 * server's totalPage is reached. A full-screen PopupWindow holds the search box; submitting it
 * stores a trimmed searchKey that every later request sends, and the HttpPostTask subclasses write
 * each page into the fragment's list, adapter and exhausted flag through showPage.
 */
package com.product.yiqianzhuang.activity.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.checknumber.BuildCheckActivity;
import com.product.yiqianzhuang.adapter.CheckNumberListAdapter;
import com.product.yiqianzhuang.adapter.ViewPagerAdapter;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SearchNumberFragment extends Fragment implements View.OnClickListener {
	private View rootView,searchView;
	private TextView applyTab,allTab,searchExitButton;
	private TextView[] tabs;
	private ImageView searchButton;
	private TextView rightButton;
	private ViewPager pager;
	private View orderingPager,orderedPager;
	/**
	 * Pull-to-refresh widgets for page 0 (ordering) and page 1 (ordered); setupLists gives their
	 * list views the adapters.
	 */
	PullDownView orderingPullDown, orderedPullDown;
	ListView orderingListView, orderedListView;
	/**
	 * Row data behind the two adapters; refreshOrdering and resetOrdered swap in new lists, which
	 * reach the adapters through setItems in showPage.
	 */
	private ArrayList orderedItems,orderingItems;
	CheckNumberListAdapter orderedAdapter, orderingAdapter;
	/**
	 * Next page numbers to request, counting from 1; load-more increments them before sending, and
	 * a refresh sets them back to 1.
	 */
	int orderedPage = 1;
	/**
	 * 可申请客户:
	 */
	int orderingPage = 1;
	protected InputMethodManager inputMethodManager;
	Handler refreshHandler = new RefreshHandler(this);
	/**
	 * Each page task sets these when the page just fetched is at or past totalPage; while one is
	 * true, load-more on that list shows a toast instead of sending a request.
	 */
	boolean orderedExhausted = false, orderingExhausted = false;
	public static boolean pendingOrdering = false;
	private boolean pendingOrdered = false;
	private ViewPagerAdapter pagerAdapter;
	PopupWindow searchPopup;
	AutoCompleteTextView searchInput ;
	Button clearButton;
	/**
	 * Trimmed search text; when it is null or empty, no searchKey parameter is sent.
	 */
	protected String searchKey;
	private View translucentMask;
	/**
	 * tabIndex 0 selects the first pager page and tab (ordering list), and 1 selects the second
	 * (ordered list); selectTab reads it to pick the tab backgrounds.
	 */
	int tabIndex,unusedCountA,unusedCountB;
	private boolean loadingFlag = false;
	private View topView;
	View orderingNoDataView, orderedNoDataView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_check_num, container, false);
		// Order matters: views must be found before listeners attach to them, and setupLists needs
		// the list views and starts both network loads.
		initState();
		bindViews(rootView);
		bindListeners();
		setupLists();
		return rootView;
	}

	private void initState() {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 120 is handled; any other code is ignored.
		switch(resultCode){
		case 120:// 新建查验完成后切到全部列表并重新加载
			tabIndex = 1;
			selectTab(tabIndex);
			resetOrdered();
			break;
		}
	}

	private void bindListeners() {
		// Enter key, editor action and text changes on the search box each go through one of the
		// helper classes below, each holding this fragment.
		searchInput.setOnKeyListener(new SearchKeyListener(this));
		searchInput.addTextChangedListener(new SearchTextWatcher(this));
		searchInput.setOnEditorActionListener(new SearchActionListener(this));
		pager.setOnPageChangeListener(new TabPageChangeListener(this));
		orderedPullDown
				.setOnPullDownListener(new OrderedPullDownListener(this));
		orderingPullDown.setOnPullDownListener(new OrderingPullDownListener(
				this));
		searchButton.setOnClickListener(new SearchButtonClickListener(this));
		rightButton.setOnClickListener(new RightButtonClickListener(this));
		applyTab.setOnClickListener(this);
		allTab.setOnClickListener(this);
		searchExitButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		translucentMask.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_check_all:
			MobclickAgent.onEvent(getActivity(), "searchnumber_alllist");
			tabIndex = 1;
			selectTab(tabIndex);
			break;
		case R.id.tv_check__apply:
			MobclickAgent.onEvent(getActivity(), "searchnumber_couldapplylist");
			tabIndex = 0;
			selectTab(tabIndex);
			break;		
		case R.id.new_build_check_middle:
			openBuildCheck();
			break;
		case R.id.item_city_search_clean:// 清除按钮
			searchInput.setText("");
			clearButton.setVisibility(View.GONE);
			break;

		case R.id.institution_search_exit:// 搜索退出
			// Exit and mask live in searchView, which appears only inside searchPopup, so these
			// clicks come after SearchButtonClickListener has set inputMethodManager and
			// searchPopup.
			inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
			searchPopup.dismiss();
			topView.setVisibility(View.GONE);
			break;
			
		case R.id.search_translucent:
			inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
			searchPopup.dismiss();
			topView.setVisibility(View.GONE);
			break;
			
		default:
			break;
		}
	}

	private void openBuildCheck() {
		Intent intent = new Intent(getActivity(), BuildCheckActivity.class);
		// Started on the hosting activity with request code 105, not on the fragment.
		getActivity().startActivityForResult(intent, 105);
	}

	@SuppressLint("NewApi")
	private void selectTab(int index) {
		// Moving the pager fires onPageSelected, which does nothing more because callers have
		// already set tabIndex.
		pager.setCurrentItem(index);
		for (int i = 0; i < tabs.length; i++) {
			if (i == index) {
				tabs[i].setTextColor(getResources().getColor(R.color.white));
				// Backgrounds are chosen from the tabIndex field, not from index, so callers set
				// tabIndex before calling; the left-corner shapes belong to tabs[0] and the
				// right-corner ones to tabs[1].
				if (tabIndex == 0) {
					tabs[0].setBackground(getResources()
							.getDrawable(
									R.drawable.leftcorner_button_shape));
					tabs[1].setBackground(getResources()
							.getDrawable(
									R.drawable.rightcorner_button_shape_normal));
				}else{
					tabs[0].setBackground(getResources()
							.getDrawable(
									R.drawable.leftcorner_button_shape_normal));
					tabs[1].setBackground(getResources()
							.getDrawable(
									R.drawable.rightcorner_button_shape));
				}
			} else {
				// Unselected tab text turns black, while the selected tab's text turns white.
				tabs[i].setTextColor(Color.BLACK);
			}
		}
	}

	private void bindViews(View v) {

		applyTab = (TextView) v
				.findViewById(R.id.tv_check__apply);
		allTab = (TextView) v
				.findViewById(R.id.tv_check_all);
		// Array order must match pager order: index 0 is the apply tab over orderingPager, and
		// index 1 is the all tab over orderedPager.
		tabs = new TextView[]{applyTab,allTab};
		topView=  v.findViewById(R.id.top_view_check_number);
		pager = (ViewPager) v.findViewById(R.id.check_num_pager);
		// Both pages are inflated without a parent and handed to ViewPagerAdapter in the order
		// they are added below.
		orderingPager = getActivity().getLayoutInflater().inflate(
				R.layout.ordering_manager_pager, null);
		orderedPager = getActivity().getLayoutInflater().inflate(
				R.layout.ordered_manager_pager, null);
		orderingPullDown = (PullDownView) orderingPager
				.findViewById(R.id.ordering_manager_pager_lv);
		orderedPullDown = (PullDownView) orderedPager
				.findViewById(R.id.ordered_manager_pager_lv);
		orderingListView = orderingPullDown.getListView();
		orderedListView = orderedPullDown.getListView();
		// The search layout stays detached here; it is shown only when SearchButtonClickListener
		// wraps it in a PopupWindow.
		searchView = getActivity().getLayoutInflater().inflate(
				R.layout.my_search_view, null , false);
		searchExitButton = (TextView) searchView.findViewById(R.id.institution_search_exit);
		searchInput = (AutoCompleteTextView) searchView.findViewById(R.id.tv_institution_search);
		searchInput.setHint("客户姓名/身份证号");
		
		clearButton = (Button) searchView.findViewById(R.id.item_city_search_clean);
		translucentMask = searchView.findViewById(R.id.search_translucent);
		searchButton = (ImageView) v.findViewById(R.id.btn_search);
		rightButton = (TextView) v.findViewById(R.id.btn_right);
		// A transparent selector shows no pressed highlight on rows.
		orderedListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		orderingListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		orderedListView.setCacheColorHint(getResources().getColor(R.color.transparent));
		orderingListView.setCacheColorHint(getResources().getColor(R.color.transparent));
		orderedListView.setDividerHeight(0);
		orderingListView.setDividerHeight(0);
		orderedListView.setVerticalScrollBarEnabled(false);
		orderingListView.setVerticalScrollBarEnabled(false);
		ArrayList<View> pagers = new ArrayList<View>();
		pagers.add(orderingPager);
		pagers.add(orderedPager);
		pagerAdapter = new ViewPagerAdapter(pagers);
		pager.setAdapter(pagerAdapter);
		// With tabIndex still 0 on first creation, this highlights the apply tab once the pager
		// has its adapter.
		selectTab(tabIndex);
		v.findViewById(R.id.new_build_check_middle).setOnClickListener(this);
		orderingNoDataView = orderingPager.findViewById(R.id.apply_no_data_show);
		orderedNoDataView = orderedPager.findViewById(R.id.all_no_data_show);
	}

	protected void refreshOrdering() {
		// Clearing the flag and page makes the next load start over; the new empty list replaces
		// the old one in the adapter once showPage runs.
		orderingExhausted = false;
		orderingPage = 1;
		orderingItems = new ArrayList();
		loadOrderingList(false);
	}

	protected void resetOrdered() {
		orderedExhausted = false;
		orderedPage = 1;
		orderedItems = new ArrayList();
		loadOrderedList(false);
	}

	private void loadOrderingList(boolean isMore) {
		// When offline, no request is made; the cast requires the host activity to be
		// MainActivity.
		if(!AppConfig2.isNetworkAvailable(getActivity())){
			((MainActivity) getActivity()).showNetworkErrorDialog();
		} else{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("curPage", orderingPage);
		// result=1 is the only parameter that sets this list's request apart from
		// loadOrderedList's request to the same endpoint.
		params.put("result", 1);
		if (searchKey != null && !searchKey.equals("")) {
			params.put("searchKey", searchKey);
		}
		// Argument order differs: OrderingPageTask takes showProgress before isMore, and
		// OrderedPageTask takes them the other way round; both calls here show progress.
		new OrderingPageTask(SearchNumberFragment.this, getActivity(), params, true,
				isMore).execute(AppConfig2.getBaseUrl(getActivity())
				+ "/do/customer/validate-qualifications/paginatedQuery");
		}
	}

	private void loadOrderedList(boolean isMore) {
		if(!AppConfig2.isNetworkAvailable(getActivity())){
			((MainActivity) getActivity()).showNetworkErrorDialog();
		} else{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("curPage", orderedPage);
		if (searchKey != null && !searchKey.equals("")) {
			params.put("searchKey", searchKey);
		}
		new OrderedPageTask(SearchNumberFragment.this, getActivity(), params, isMore,
				true).execute(AppConfig2.getBaseUrl(getActivity())
				+ "/do/customer/validate-qualifications/paginatedQuery");
		}
	}

	public void setupLists() {
		// The adapters start with these lists, but resetOrdered and refreshOrdering right after
		// replace the fields, so rows reach the adapters through setItems when each first page
		// returns.
		orderedItems = new ArrayList();
		orderingItems = new ArrayList();
		orderedAdapter = new CheckNumberListAdapter(getActivity(), orderedItems,
				refreshHandler);
		orderingAdapter = new CheckNumberListAdapter(getActivity(), orderingItems,
				refreshHandler);
		orderedListView.setAdapter(orderedAdapter);
		orderingListView.setAdapter(orderingAdapter);
		resetOrdered();
		refreshOrdering();
	}

	public void showAllTab() {
		selectTab(1);
	}

	private static class RefreshHandler extends Handler {
		RefreshHandler(SearchNumberFragment fragment) {
		}
	}

	/** 搜索图标：盖上整屏的搜索框，弹出键盘 */
	private static class SearchButtonClickListener implements View.OnClickListener {
		private final SearchNumberFragment fragment;

		SearchButtonClickListener(SearchNumberFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// The input manager and a new PopupWindow are created on every tap; the popup is
			// focusable and fills the screen from the root view's origin.
			fragment.inputMethodManager = (InputMethodManager) fragment.getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			fragment.topView.setVisibility(View.VISIBLE);
			fragment.searchPopup = new PopupWindow(fragment.searchView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			fragment.searchPopup.showAtLocation(fragment.rootView, Gravity.NO_GRAVITY, 0, 0);
			// Focus must be on the box before showSoftInput so the keyboard targets it.
			fragment.searchInput.requestFocus();
			fragment.inputMethodManager.showSoftInput(fragment.searchInput, 0);
		}
	}

	/** 右上角按钮：新建查号 */
	private static class RightButtonClickListener implements View.OnClickListener {
		private final SearchNumberFragment fragment;

		RightButtonClickListener(SearchNumberFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.openBuildCheck();
		}
	}

	/** 按关键字（客户姓名或身份证号）重新加载两个列表，并退出搜索 */
	private static class SearchActionListener implements TextView.OnEditorActionListener {
		private final SearchNumberFragment fragment;

		SearchActionListener(SearchNumberFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			search(fragment);
			// Returning true consumes every editor action, whatever its actionId.
			return true;
		}

		static void search(SearchNumberFragment fragment) {
			// Passing the exit button to onClick reuses its case (hide the keyboard, dismiss the
			// popup, hide topView), and then both lists reload from page 1 with the new key. An
			// empty box clears the filter, because an empty searchKey is not sent.
			fragment.searchKey = fragment.searchInput.getText().toString().trim();
			fragment.onClick(fragment.searchExitButton);
			fragment.resetOrdered();
			fragment.refreshOrdering();
		}
	}

	/** 搜索框里按回车：同键盘上的搜索键 */
	private static class SearchKeyListener implements View.OnKeyListener {
		private final SearchNumberFragment fragment;

		SearchKeyListener(SearchNumberFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-up of Enter starts a search, so one press triggers one search; other
			// keys pass through unconsumed.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
				SearchActionListener.search(fragment);
				return true;
			}
			return false;
		}
	}

	/** 搜索框有字时显示清空按钮 */
	private static class SearchTextWatcher implements TextWatcher {
		private final SearchNumberFragment fragment;

		SearchTextWatcher(SearchNumberFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			fragment.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/** 滑到另一页时选中它的标签 */
	private static class TabPageChangeListener implements ViewPager.OnPageChangeListener {
		private final SearchNumberFragment fragment;

		TabPageChangeListener(SearchNumberFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// This check stops a tab click, which has already set tabIndex and called selectTab,
			// from running selectTab a second time when the pager reports the page.
			if (fragment.tabIndex != position) {
				fragment.tabIndex = position;
				fragment.selectTab(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/** 可申请列表：下拉重新加载，上拉加载下一页 */
	private static class OrderingPullDownListener implements PullDownListener {
		private final SearchNumberFragment fragment;

		OrderingPullDownListener(SearchNumberFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRefresh() {
			fragment.refreshOrdering();
		}

		@Override
		public void onLoadMore() {
			// Example: with totalPage 3 and orderingPage 3, orderingExhausted is true, so the next
			// pull-up only shows the toast and ends the loading footer.
			if (fragment.orderingExhausted) {
				Toast.makeText(fragment.getActivity(), "没有可显示的信息", Toast.LENGTH_SHORT).show();
				fragment.orderingPullDown.loadMoreComplete();
			} else {
				// The page number advances before the request, so the task's onSuccess compares
				// the new page against totalPage.
				fragment.orderingPage++;
				fragment.loadOrderingList(true);
			}
		}
	}

	/** 全部列表：下拉重新加载，上拉加载下一页 */
	private static class OrderedPullDownListener implements PullDownListener {
		private final SearchNumberFragment fragment;

		OrderedPullDownListener(SearchNumberFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRefresh() {
			fragment.resetOrdered();
		}

		@Override
		public void onLoadMore() {
			// Same rule as the ordering list, using the ordered page and flag.
			if (fragment.orderedExhausted) {
				Toast.makeText(fragment.getActivity(), "没有可显示的信息", Toast.LENGTH_SHORT).show();
				fragment.orderedPullDown.loadMoreComplete();
			} else {
				fragment.orderedPage++;
				fragment.loadOrderedList(true);
			}
		}
	}

	/** 把一页查号记录放进列表：第一页换掉原有的，之后的页接在后面 */
	static void showPage(JSONObject page, boolean isMore, ArrayList items,
			CheckNumberListAdapter adapter, PullDownView pullDownView, View noDataView) {
		// A first-page load (isMore false) empties the list and a load-more appends to it; for
		// example, 10 rows plus a page of 10 gives 20.
		if (!isMore) {
			items.clear();
		}
		// A missing or non-array list adds nothing; if the list ends up empty, the no-data view
		// shows.
		JSONArray list = page.optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++) {
			items.add(list.optJSONObject(i));
		}
		adapter.setItems(items);
		if (noDataView != null) {
			noDataView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		}
		// resetState ends the pull widget's refresh or load-more state after the rows are shown.
		pullDownView.resetState();
	}

	/** 可申请列表的一页 */
	private static class OrderingPageTask extends HttpPostTask {
		private final SearchNumberFragment fragment;
		private final boolean isMore;

		OrderingPageTask(SearchNumberFragment fragment, Context context, Map<String, ?> params,
				boolean showProgress, boolean isMore) {
			// No ResultCallback is passed; this class overrides onSuccess instead.
			super(context, params, showProgress, null);
			this.fragment = fragment;
			this.isMore = isMore;
		}

		@Override
		protected void onSuccess(Object datas) {
			JSONObject page = (JSONObject) datas;
			// optInt gives 0 when totalPage is absent, which marks the list exhausted right after
			// page 1; page 2 of totalPage 5, for example, leaves it false.
			fragment.orderingExhausted = fragment.orderingPage >= page.optInt("totalPage");
			showPage(page, isMore, fragment.orderingItems, fragment.orderingAdapter,
					fragment.orderingPullDown, fragment.orderingNoDataView);
		}
	}

	/** 全部列表的一页 */
	private static class OrderedPageTask extends HttpPostTask {
		private final SearchNumberFragment fragment;
		private final boolean isMore;

		OrderedPageTask(SearchNumberFragment fragment, Context context, Map<String, ?> params,
				boolean isMore, boolean showProgress) {
			super(context, params, showProgress, null);
			this.fragment = fragment;
			this.isMore = isMore;
		}

		@Override
		protected void onSuccess(Object datas) {
			JSONObject page = (JSONObject) datas;
			fragment.orderedExhausted = fragment.orderedPage >= page.optInt("totalPage");
			showPage(page, isMore, fragment.orderedItems, fragment.orderedAdapter,
					fragment.orderedPullDown, fragment.orderedNoDataView);
		}
	}
}
