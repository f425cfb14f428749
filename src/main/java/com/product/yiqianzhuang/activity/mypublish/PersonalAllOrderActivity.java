/*
 * Shows one customer, passed in as a serialized Customer, across two pager tabs. Tab 0 lists the
 * customer's orders and tab 1 lists follow-up records, and each list has its own page, total-page
 * and no-more fields. The activity is the pull listener for both lists and routes onRefresh and
 * onLoadMore by currentTab, so a pull acts on whichever tab is shown. CustomerOrderListTask and
 * FeedbackListTask receive the pages, replace or extend the adapter data and end the spinners. A
 * panel with a cover view collects a new follow-up, and FeedbackSubmitTask posts it and reloads
 * the follow-ups from page 1.
 */
package com.product.yiqianzhuang.activity.mypublish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.upload.CommitCustomerMaterialActivity;
import com.product.yiqianzhuang.adapter.FeedbackListAdapter;
import com.product.yiqianzhuang.adapter.OrderListAdapter;
import com.product.yiqianzhuang.adapter.ViewPagerAdapter;
import com.product.yiqianzhuang.model.Customer;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;
import com.product.yiqianzhuang.widget.ScrollTabView;

import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PersonalAllOrderActivity extends BaseActivity implements
		View.OnClickListener, PullDownListener{
	private ViewPagerAdapter pagerAdapter;
	private TextView statusView;
	private TextView[] tabs;
	private ViewPager pager;
	ScrollTabView scrollTabView;
	private LinearLayout personalInfoLayout;
	private TextView nameView;
	private TextView idCardView;
	PullDownView orderPullDown;
	private ListView orderList;
	/**
	 * 1-based page sent as curPage. onLoadMore raises it before comparing it with the total, and
	 * sets it back to the total once that is passed.
	 */
	private int orderPage = 1;
	/**
	 * Starts at 1 and is replaced by totalPage from each successful response.
	 */
	int orderTotalPages = 1;
	OrderListAdapter orderAdapter;
	/**
	 * Once set, load-more only shows a toast until a refresh clears the flag. For follow-ups, a
	 * successful submit clears it too.
	 */
	private boolean orderNoMore = false;
	/**
	 * Set when a load-more request starts, and cleared when its task finishes or a refresh begins.
	 */
	boolean orderLoading = false;
	private RelativeLayout feedbackLayout;
	EditText feedbackInput;
	private TextView feedbackCancel;
	private TextView feedbackSure;
	private boolean feedbackNoMore = false;
	/**
	 * Shown behind the feedback panel. Any touch on it hides the panel.
	 */
	private View coverView;
	private Handler handler  = new OrderListHandler(this);
	private ListView feedbackList;
	FeedbackListAdapter feedbackAdapter;
	/**
	 * 0 for orders and 1 for follow-ups. It decides which list onRefresh and onLoadMore act on.
	 */
	int currentTab = 0;
	private int feedbackPage = 1;
	PullDownView feedbackPullDown;
	public int feedbackTotalPages = 1;
	Customer customer;
	/**
	 * Checked in onRestart. It is public and is not set anywhere inside this class.
	 */
	public boolean needRefresh;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns the most recently created
	 * screen while it lives.
	 */
	private static PersonalAllOrderActivity instance;
	public boolean feedbackLoading;
	protected InputMethodManager inputMethodManager;
	public String remark;
	
	/*
	 * 提交执行任务
	 * */
	private void submitFeedback(){
		// The input is trimmed, so whitespace-only text shows a toast and nothing is posted.
		String str = feedbackInput.getText().toString().trim();
		if(str.equals("")){
			Toast.makeText(PersonalAllOrderActivity.this, "请输入您的反馈意见", Toast.LENGTH_LONG).show();
		}else{
			// The panel hides before the post, and postFeedback reads the field again. The text is
			// cleared only after a successful post, so a failed post keeps it.
			hideFeedbackPanel();
			postFeedback();
		}
	}
	
	/*
	 * 提交反馈任务请求
	 * */
	private void postFeedback() {
		HashMap map = new HashMap();
		// customer must be non-null here. Its id and the trimmed text are posted with a progress
		// indicator.
		map.put("customerId", customer.getId());
		map.put("remark", feedbackInput.getText().toString().trim());
		new FeedbackSubmitTask(this, this, map,true).execute(AppConfig2.getBaseUrl(this)
				+ "/do/salesman/customer/track-add");
	}
	
	/*
	 * 隐藏回访弹窗
	 * */
	private void hideFeedbackPanel(){
		// Brings back the write-feedback button that WriteFeedbackClickListener hid when the panel
		// opened.
		findViewById(R.id.submit_feedback).setVisibility(View.VISIBLE);
		coverView.setVisibility(View.GONE);
		feedbackLayout.setVisibility(View.GONE);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is closed through the input field's window token.
		inputMethodManager.hideSoftInputFromWindow(feedbackInput.getWindowToken(), 0);
	}
	
	/**
	 * For the selected index, this moves the indicator and the pager, colors the label main_color,
	 * shows the write-feedback button only on tab 1, and may start the first follow-up load. The
	 * other labels turn dark gray.
	 */
	final void updateTabs() {
		for (int i = 0; i < tabs.length; i++) {
			if (i == currentTab) {
				scrollTabView.setCurrentNum(currentTab);
				pager.setCurrentItem(currentTab);
				tabs[i].setTextColor(getResources().getColor(
						R.color.main_color));
				// Feedback page 1 loads on tab 1 only when the list is empty. With currentTab 0
				// the && short-circuits, which lets initViews call updateTabs before
				// feedbackAdapter exists.
				if(currentTab == 1 && feedbackAdapter.getCount() == 0) loadFeedbackPage();
				findViewById(R.id.submit_feedback).setVisibility(currentTab == 1?View.VISIBLE:View.GONE);
			} else {
				tabs[i].setTextColor(Color.parseColor("#444444"));
			}
		}
	}
	
	final void loadFeedbackPage() {
		// Sends feedbackPage and the customer's id with a progress indicator, and FeedbackListTask
		// handles the reply.
		HashMap map = new HashMap();
		map.put("curPage", feedbackPage);
		map.put("customerId", customer.getId());
		new FeedbackListTask(this, this, map,true).execute(AppConfig2.getBaseUrl(this)
				+ "/do/salesman/customer/track-paginated");
	}
	
	/*
	 * 获取该类实例
	 * */
	public static PersonalAllOrderActivity getInstance(){
		// Returns null before the first onCreate and after that screen is destroyed, so callers
		// must check for null.
		return instance;
	}
	
	private void bindListeners() {
		feedbackCancel.setOnClickListener(this);
		feedbackSure.setOnClickListener(this);
		findViewById(R.id.goto_customer_material_rl).setOnClickListener(new CustomerMaterialClickListener(this));
		coverView.setOnTouchListener(new CoverTouchListener(this));
		findViewById(R.id.submit_feedback).setOnClickListener(new WriteFeedbackClickListener(this));
		// Both tab labels go to onClick, which tells them apart by view id.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setOnClickListener(this);
		}
		personalInfoLayout.setOnClickListener(new InfoLayoutClickListener(this));
		pager.setOnPageChangeListener(new TabPageChangeListener(this));
	}
	
	/*
	 * 打开征信资料
	 * */
	final void openMaterial(){
		// Only a positive customer id opens the material screen, and otherwise the tap does
		// nothing. The id is sent as a string, and fileStatus and replenishReason are taken from
		// customer.
		if(customer.getId() > 0){
			Intent intent = new Intent(PersonalAllOrderActivity.this,
					CommitCustomerMaterialActivity.class);
			intent.putExtra("customerId",
					customer.getId() + "");
			intent.putExtra("customerName",
					customer.getName());
			intent.putExtra("idCard",
					customer.getIdCard());
			intent.putExtra("customerDetail",
					true);
			intent.putExtra("fileStatus",
					customer.getFileStatus());
			intent.putExtra("replenishReason", customer.getReplenishReason());
			startActivity(intent);
		}
	}
	
	private void initData() {
		// The activity listens to both lists. Callbacks are routed by currentTab, not by which
		// list fired.
		orderPullDown.setOnPullDownListener(this);
		feedbackPullDown.setOnPullDownListener(this);

		if (customer != null) {
			nameView.setText(customer.getName());
			idCardView.setText(customer.getIdCard());
		}
		// Only orders load at start. Follow-ups wait until tab 1 is first shown with an empty
		// list.
		orderPullDown.beginRefresh();
		loadOrders();
	}

	private void loadOrders() {
		HashMap map = new HashMap();
		map.put("curPage", orderPage);
		// A customer id of 0 is left out of the request entirely.
		if(customer.getId() != 0){
			map.put("customerId", customer.getId());
		}
		new CustomerOrderListTask(this, this, map,true).execute(AppConfig2.getBaseUrl(this)
				+ "/do/salesman/order/paginated");
	}


	private void initTitle() {
		setTitleText("全部订单");
		initBackButton();
		// setOnClickListener replaces the listener that initBackButton set, so back simply
		// finishes this screen.
		getLeftButton().setOnClickListener(new BackClickListener(this));
	}
	
	private void initViews() {
		feedbackLayout = (RelativeLayout) findViewById(R.id.rl_order_detail_feedback);
		feedbackInput = (EditText) findViewById(R.id.et_feedback_content);
		feedbackCancel = (TextView) findViewById(R.id.tv_order_detail_feedback_cancel);
		feedbackSure = (TextView) findViewById(R.id.tv_order_detail_feedback_sure);
		coverView = findViewById(R.id.order_cover);
		scrollTabView = (ScrollTabView)findViewById(R.id.scroll_tab_view_check_number);
		scrollTabView.setTabNum(2);
		scrollTabView.setColors(getResources().getColor(
				R.color.main_color),getResources().getColor(
						R.color.main_color));
		personalInfoLayout = (LinearLayout) findViewById(R.id.pesonal_info_layout);
		nameView = (TextView) findViewById(R.id.item_customer_has_submit_name);
		findViewById(R.id.customer_has_submit_date).setVisibility(View.GONE);
		idCardView = (TextView) findViewById(R.id.customer_has_submit_idcard);
		statusView = (TextView) findViewById(R.id.item_customer_has_file_status);
		tabs = new TextView[] {
				(TextView) findViewById(R.id.all_order_tv),
				(TextView) findViewById(R.id.personal_call_back) };
				// customer must be non-null here. fileStatus 3 labels the material row as missing
				// materials, and any other value blanks the label.
				if(customer.getFileStatus() == 3){
					TextView materialLabel = (TextView) findViewById(R.id.goto_customer_material_tv);
					materialLabel.setText("缺材料");
				}else{
					TextView materialLabel = (TextView) findViewById(R.id.goto_customer_material_tv);
					materialLabel.setText("");
				}
		pager = (ViewPager) findViewById(R.id.person_pager);
		ArrayList views = new ArrayList();
		View allOrderView = getLayoutInflater().inflate(
				R.layout.presonal_all_order, null);
		View feedbackView = getLayoutInflater().inflate(
				R.layout.presonal_feedback, null);
		views.add(allOrderView);
		views.add(feedbackView);
		pagerAdapter = new ViewPagerAdapter(views);
		pager.setAdapter(pagerAdapter);
		updateTabs();
		orderPullDown = (PullDownView) allOrderView
				.findViewById(R.id.presonal_all_order_list);
		orderList = orderPullDown.getListView();
		orderList.setCacheColorHint(getResources().getColor(
				R.color.transparent));
		orderList.setDividerHeight(0);
		orderList.setVerticalScrollBarEnabled(false);
		orderList.setSelector(R.color.transparent);
		// The adapter starts with null data, which CustomerOrderListTask treats like page 1 by
		// starting a new list.
		orderAdapter = new OrderListAdapter(this,null,handler);
		orderList.setAdapter(orderAdapter);
		
		feedbackPullDown = (PullDownView) feedbackView
				.findViewById(R.id.presonal_feedback_list);
		feedbackList = feedbackPullDown.getListView();
		feedbackList.setCacheColorHint(getResources().getColor(
				R.color.transparent));
		feedbackList.setDividerHeight(0);
		feedbackList.setVerticalScrollBarEnabled(false);
		feedbackList.setSelector(R.color.transparent);
		// Starts with null data as well, which FeedbackListTask also treats as a fresh list.
		feedbackAdapter = new FeedbackListAdapter(null,this,true);
		feedbackList.setAdapter(feedbackAdapter);
		
	}

	private void readCustomer() {
		// getSerializableExtra returns null when the extra is missing, which leaves customer null.
		customer = (Customer) getIntent().getSerializableExtra("customer");
	}

	@Override
	public void onRefresh() {
		// Example: on tab 1, a pull resets feedbackPage to 1 and clears its flags, so
		// FeedbackListTask replaces the list.
		if(currentTab == 0){
			orderNoMore = false;
			orderPage = 1;
			orderLoading = false;
			loadOrders();
		}else{
			feedbackNoMore = false;
			feedbackPage = 1;
			feedbackLoading = false;
			loadFeedbackPage();
		}
		
		
	}

	@Override
	public void onLoadMore() {
		if(currentTab == 0){
			// Example: orderPage 2 of 3 becomes 3 and loads. The next pull makes it 4, which is
			// past 3, so the page goes back to 3, orderNoMore is set and a toast shows.
			orderPage++;
			if (orderNoMore) {
				Toast.makeText(this, "没有可显示的消息", Toast.LENGTH_SHORT).show();
				// No task runs on this path, so the spinner is closed here.
				orderPullDown.loadMoreComplete();
			} else {
				if (orderPage > orderTotalPages) {
					orderNoMore = true;
					orderPage = orderTotalPages;
					orderPullDown.loadMoreComplete();
					Toast.makeText(this, "没有可显示的消息", Toast.LENGTH_SHORT).show();
				} else {
					orderLoading = true;
					loadOrders();
				}
			}
		}else{
			feedbackPage++;
			if (feedbackNoMore) {
				Toast.makeText(this, "没有可显示的消息", Toast.LENGTH_SHORT).show();
				feedbackPullDown.loadMoreComplete();
			} else {
				if (feedbackPage > feedbackTotalPages) {
					feedbackNoMore = true;
					feedbackPage = feedbackTotalPages;
					feedbackPullDown.loadMoreComplete();
					Toast.makeText(this, "没有可显示的消息", Toast.LENGTH_SHORT).show();
				} else {
					feedbackLoading = true;
					loadFeedbackPage();
				}
			}
		}
	}


	

	/*
	 * 弹出回访弹窗
	 * */
	protected void showFeedbackPanel() {
		coverView.setVisibility(View.VISIBLE);
		feedbackLayout.setVisibility(View.VISIBLE);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The field is made focusable and focused before showSoftInput, which needs a focused view
		// to open the keyboard.
		feedbackInput.setFocusable(true);
		feedbackInput.setFocusableInTouchMode(true);
		feedbackInput.requestFocus();
		inputMethodManager.showSoftInput(feedbackInput, 0);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_order_tv:
			currentTab = 0;
			updateTabs();
			break;
		case R.id.personal_call_back:
			currentTab = 1;
			updateTabs();
			break;
		case R.id.tv_order_detail_feedback_cancel:
			// Cancel hides the panel and throws away the typed text.
			hideFeedbackPanel();
			feedbackInput.setText("");
			break;
		case R.id.tv_order_detail_feedback_sure:
			submitFeedback();
			break;

		default:
			break;
		}

	}
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		inflateContent(R.layout.activity_person_all_order);
		// readCustomer must precede initViews and initData, which both read customer.
		readCustomer();
		initTitle();
		initViews();
		bindListeners();
		initData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(needRefresh){
			// Runs when the user returns to this stopped screen. With needRefresh set, the local
			// customer is updated and the status label hidden without a reload. The flag is not
			// cleared here.
			statusView.setVisibility(View.GONE);
			customer.setMaterialStatus(2);
			customer.setMaterialRemark("");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The identity check stops an older screen's late destruction from clearing a newer
		// instance.
		if (instance == this) {
			instance = null;
		}
	}

	



	private static class BackClickListener implements View.OnClickListener {
		private final PersonalAllOrderActivity activity;

		BackClickListener(PersonalAllOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** 点回访框外的遮罩：收起回访框 */
	private static class CoverTouchListener implements View.OnTouchListener {
		private final PersonalAllOrderActivity activity;

		CoverTouchListener(PersonalAllOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			activity.hideFeedbackPanel();
			// Returning true consumes the touch, so it does not reach the views behind the cover.
			return true;
		}
	}

	/** 客户材料 */
	private static class CustomerMaterialClickListener implements View.OnClickListener {
		private final PersonalAllOrderActivity activity;

		CustomerMaterialClickListener(PersonalAllOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.openMaterial();
		}
	}

	/** 客户信息：查看和修改客户的资料 */
	private static class InfoLayoutClickListener implements View.OnClickListener {
		private final PersonalAllOrderActivity activity;

		InfoLayoutClickListener(PersonalAllOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, CustomerInfoActivity.class);
			// customerId is sent as the numeric value here, whereas openMaterial sends it as a
			// string.
			intent.putExtra("customerId", activity.customer.getId());
			intent.putExtra("replenishReason", activity.customer.getReplenishReason());
			intent.putExtra("fileStatus", activity.customer.getFileStatus());
			activity.startActivity(intent);
		}
	}

	/** 写回访：打开回访框，按钮藏起来直到回访框收起 */
	private static class WriteFeedbackClickListener implements View.OnClickListener {
		private final PersonalAllOrderActivity activity;

		WriteFeedbackClickListener(PersonalAllOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showFeedbackPanel();
			v.setVisibility(View.GONE);
		}
	}

	/** 滑到另一页：切换到该标签 */
	private static class TabPageChangeListener implements ViewPager.OnPageChangeListener {
		private final PersonalAllOrderActivity activity;

		TabPageChangeListener(PersonalAllOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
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

	/** 订单列表所用的handler：点一行，打开该订单的详情 */
	private static class OrderListHandler extends Handler {
		private final PersonalAllOrderActivity activity;

		OrderListHandler(PersonalAllOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Starts the Intent from msg.obj without waiting for a result.
			activity.startActivity((Intent) msg.obj);
		}
	}

	/**
	 * 客户的一页订单：第一页替换列表，后面的页接在后面；记下总页数
	 */
	private static class CustomerOrderListTask extends HttpPostTask {
		private final PersonalAllOrderActivity activity;

		CustomerOrderListTask(PersonalAllOrderActivity activity, Context context, Map<String, ?> params, boolean showProgress) {
			super(context, params, showProgress, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			JSONObject page = (JSONObject) datas;
			activity.orderTotalPages = page.optInt("totalPage");
			// Page 1 or null adapter data starts a new list, and later pages append to the list
			// the adapter returns. Rows are parsed by OrderManagerActivity.readOrder, and no empty
			// header is added.
			ArrayList<Customer> orders = activity.orderPage == 1 || activity.orderAdapter.getData() == null
					? new ArrayList<Customer>() : activity.orderAdapter.getData();
			JSONArray list = page.optJSONArray("list");
			for (int i = 0; list != null && i < list.length(); i++) {
				orders.add(OrderManagerActivity.readOrder(list.optJSONObject(i)));
			}
			activity.orderAdapter.setData(orders);
			finish();
		}

		@Override
		protected void onFail(String message) {
			super.onFail(message);
			finish();
		}

		private void finish() {
			activity.orderLoading = false;
			activity.orderPullDown.refreshComplete();
			activity.orderPullDown.loadMoreComplete();
		}
	}

	/**
	 * 客户的一页回访记录：第一页替换列表，后面的页接在后面；记下总页数
	 */
	private static class FeedbackListTask extends HttpPostTask {
		private final PersonalAllOrderActivity activity;

		FeedbackListTask(PersonalAllOrderActivity activity, Context context, Map<String, ?> params, boolean showProgress) {
			super(context, params, showProgress, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			JSONObject page = (JSONObject) datas;
			activity.feedbackTotalPages = page.optInt("totalPage");
			// Rows are kept as raw JSONObjects for FeedbackListAdapter. Example: page 1 with 5
			// rows shows 5, and page 2 with 5 more shows 10.
			ArrayList<JSONObject> tracks = activity.feedbackPage == 1 || activity.feedbackAdapter.getData() == null
					? new ArrayList<JSONObject>() : activity.feedbackAdapter.getData();
			JSONArray list = page.optJSONArray("list");
			for (int i = 0; list != null && i < list.length(); i++) {
				tracks.add(list.optJSONObject(i));
			}
			activity.feedbackAdapter.setData(tracks);
			finish();
		}

		@Override
		protected void onFail(String message) {
			super.onFail(message);
			finish();
		}

		private void finish() {
			activity.feedbackLoading = false;
			activity.feedbackPullDown.refreshComplete();
			activity.feedbackPullDown.loadMoreComplete();
		}
	}

	/**
	 * 回访提交成功：清空输入，从第一页重新加载回访记录
	 */
	private static class FeedbackSubmitTask extends HttpPostTask {
		private final PersonalAllOrderActivity activity;

		FeedbackSubmitTask(PersonalAllOrderActivity activity, Context context, Map<String, ?> params, boolean showProgress) {
			super(context, params, showProgress, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			// Paging is reset so the reload replaces the list and shows the new record. There is
			// no onFail override, so a failure falls to the inherited handling and the text stays
			// in the field.
			Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
			activity.feedbackInput.setText("");
			activity.feedbackNoMore = false;
			activity.feedbackPage = 1;
			activity.loadFeedbackPage();
		}
	}
}
