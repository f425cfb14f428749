/*
 * Shows one loan order's details and its paginated follow-up records, and lets the user cancel the
 * submission, add feedback, open related screens and confirm how the credit check is handled.
 * onCreate reads the launch extras, builds the title bar, inflates a header that becomes the
 * list's first row, and sets the bottom buttons by order status, then starts the order-detail
 * request and the first track-page request. Static nested listeners and tasks hold the activity
 * and write results back into its fields, so status, orderId, curPage, maxPage, customer and the
 * adapter are state shared between them. Pull-to-refresh and load-more drive the paging, and
 * leaving the screen hands a result back to the caller.
 */
package com.product.yiqianzhuang.activity.mypublish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.DisposeProcessActivity;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.upload.CommitMaterialActivity;
import com.product.yiqianzhuang.adapter.FeedbackListAdapter;
import com.product.yiqianzhuang.model.Customer;
import com.product.yiqianzhuang.smart.ProductDetailActivity;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;
import com.product.yiqianzhuang.widget.dialog.LoadingDialog;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener, PullDownListener {
	LinearLayout cancelLayout;
	private RelativeLayout customerInfoLayout, handleProcedureLayout;
	View headerView;
	private TextView leftButtonView, rightButtonView, feedbackCancelView, feedbackSureView;
	PullDownView pullDownView;
	ListView listView;
	ImageView headerImage, loanTypeImage;
	private ImageView feedbackImage, apartLineImage;
	TextView headerCompanyNameView, headerLenderNameView, accdedAmountView, rebateView, commissionView, customerNameView, loanAmountView;
	LoadingDialog loadingDialog;
	FeedbackListAdapter trackAdapter;
	EditText feedbackEdit;
	LinearLayout managerLayout;
	RelativeLayout handlingLayout;
	private RelativeLayout feedbackLayout, telLayout,productLayout;
	private View coverView;
	protected InputMethodManager inputMethodManager;
	DisplayImageOptions displayOptions;
	int orderId;
	private int lenderId;
	Customer customer;
	/**
	 * Set true in initViews when status is not 1 to 4; hideFeedbackInput then keeps managerLayout
	 * hidden, so closing the feedback box never brings those buttons back.
	 */
	boolean hideOperations = false;
	/**
	 * Read from the intent only when status is 1 or 2, otherwise it stays 0; initViews shows the
	 * extra cancel entry and its divider only when it equals 2.
	 */
	private int fileStatus;
	int status;
	private String companyName, productName, logUrl;
	/**
	 * One-based page of track records last requested. onRefresh resets it to 1, onLoadMore
	 * increments it, and maxPage is overwritten with totalPage from each page response.
	 */
	private int curPage = 1;
	int maxPage = 1;
	private TextView leftCancelView;
	/**
	 * Latch set once load-more passes maxPage; only onRefresh clears it.
	 */
	private boolean noMoreData = false;
	private boolean showCustomer;
	Handler handler = new OrderDetailHandler(this);
	private Button urgentButton;
	/**
	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call, so no
	 * call permission is involved.
	 */
	private void dialServiceTel() {
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000-000-000")));
	}

	private void submitFeedback() {
		// Trimming means whitespace-only input counts as empty and shows the toast without sending
		// anything.
		final String content = feedbackEdit.getText().toString().trim();
		if (content.equals("")) {
			Toast.makeText(this, "请输入您的反馈意见", Toast.LENGTH_LONG).show();
		} else {
			// The box is closed first, but the text is cleared only by AddTrackTask on success, so
			// a failed request leaves the typed feedback in place.
			hideFeedbackInput();
			submitTrack();
		}
	}

	private void submitTrack() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Sends the status from the launch intent, not any value from the detail response.
		map.put("status", status);
		map.put("orderId", orderId);
		map.put("remark", feedbackEdit.getText().toString().trim());
		new AddTrackTask(this, this, map, true).execute(AppConfig2.getBaseUrl(this) + "/do/salesman/order/add-track");
	}

	private void hideFeedbackInput() {
		coverView.setVisibility(View.GONE);
		feedbackLayout.setVisibility(View.GONE);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(feedbackEdit.getWindowToken(), 0);
		// showFeedbackInput hid managerLayout; it is restored only when this status has
		// operations.
		if (!hideOperations) {
			managerLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showFeedbackInput() {
		coverView.setVisibility(View.VISIBLE);
		feedbackLayout.setVisibility(View.VISIBLE);
		managerLayout.setVisibility(View.GONE);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state rather than forcing it shown.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		feedbackEdit.setFocusable(true);
		feedbackEdit.setFocusableInTouchMode(true);
		feedbackEdit.requestFocus();
	}

	private void handleOrderAction() {
		Intent intent;
		// Only statuses 2, 3 and 4 act here: 2 opens material upload with the order's names and
		// logo, 3 asks to cancel, 4 opens the signing screen; any other status does nothing.
		switch (status) {
		case 2:
			intent = new Intent(this, CommitMaterialActivity.class);
			intent.putExtra("orderid", orderId);
			// The customer name comes from the launch intent, not from the detail response.
			intent.putExtra("customerName", getIntent().getStringExtra("customerName"));
			intent.putExtra("companyname", companyName);
			intent.putExtra("productname", productName);
			intent.putExtra("logurl", logUrl);
			intent.putExtra("status", status);
			startActivity(intent);
			break;
		case 3:
			showCancelDialog();
			break;
		case 4:
			intent = new Intent(this, SignDataActivity.class);
			intent.putExtra("orderid", orderId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Confirming finishes this screen with result 115 and the list position; the negative button
	 * only dismisses. No request is sent from this dialog.
	 */
	private void showCancelDialog() {
		MessageDialog dialog = new MessageDialog(this);
		dialog.show();
		dialog.setDialogTitle("提示");
		dialog.setDialogMessage("确定撤销交单");
		dialog.setPositiveButton(new CancelConfirmListener(this, dialog));
		dialog.setNegativeButton(new CancelDismissListener(this, dialog));
	}
	private void cancelOrder() {

		showCancelDialog();
	}
	/**
	 * Set when the customer screen returns result 120; onKeyDown reports it to the caller as
	 * isModifyInfo.
	 */
	boolean infoModified = false;
	public int processIndex;
	private void openProcess() {
		Intent intent = new Intent(this, DisposeProcessActivity.class);
		intent.putExtra("curProcess", status);
		startActivity(intent);
	}

	private void openCustomerInfo() {
		Intent intent = new Intent(this, ModifyCustomerInfoActivity.class);
		intent.putExtra("customer", customer);
		// Request code 101 is matched in onActivityResult. The Customer passed here is filled by
		// OrderDetailTask, so opening it before the detail arrives passes only status and orderId.
		startActivityForResult(intent, 101);

	}

	private void loadOrderDetail() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		// No progress flag here because the loading dialog from showLoadingDialog covers this
		// request and OrderDetailTask dismisses it.
		new OrderDetailTask(this, this, map, false).execute(AppConfig2.getBaseUrl(this) + "/do/salesman/order/order-detail");
	}

	/**
	 * Sends the current curPage, so callers set curPage before calling. With append false the page
	 * replaces the list; with true it is added after the rows already shown.
	 */
	final void loadTrackPage(boolean append) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("curPage", curPage);
		map.put("orderId", orderId);
		new TrackListTask(this, this, map, append).execute(AppConfig2.getBaseUrl(this) + "/do/salesman/order/track-paginated");
	}

	/**
	 * Integer fee from the detail response; it stays 0 until that response arrives, and that is
	 * what PayCreditActivity receives if opened earlier.
	 */
	public int creditFee;
	private void readIntentExtras() {
		status = getIntent().getIntExtra("status", 0);
		showCustomer = getIntent().getBooleanExtra("isShowCustomer", false);
		// Company, product and logo come from the intent only for status 1 or 2; for others they
		// stay null until OrderDetailTask fills them from the server.
		if (status == 1 || status == 2) {
			companyName = getIntent().getStringExtra("companyname");
			productName = getIntent().getStringExtra("productname");
			logUrl = getIntent().getStringExtra("logurl");
			fileStatus = getIntent().getIntExtra("fileStatus", 0);
		}
		lenderId = getIntent().getIntExtra("lenderId", 0);
		orderId = getIntent().getIntExtra("orderid", 0);
		// The customer starts with just status and orderId; OrderDetailTask adds the rest.
		customer = new Customer();
		customer.setStatus(status);
		customer.setOrderId(orderId);
	}

	private void initHeaderView() {
		// Inflated with no parent, so AbsListView layout params are set explicitly below because
		// the view becomes a list header.
		headerView = this.getLayoutInflater().inflate(R.layout.top_order_detail, null);
		headerImage = (ImageView) headerView.findViewById(R.id.topv_order_detail_head_imv);
		headerCompanyNameView = (TextView) headerView.findViewById(R.id.top_order_detail_company_name);
		headerLenderNameView = (TextView) headerView.findViewById(R.id.top_order_detail_lender_name);
		rebateView = (TextView) headerView.findViewById(R.id.top_order_detail_rebate);
		commissionView = (TextView) headerView.findViewById(R.id.top_order_detail_commission);
		customerNameView = (TextView) headerView.findViewById(R.id.top_order_detail_customer_name);
		loanTypeImage = (ImageView) headerView.findViewById(R.id.top_order_detail_loan_type_imv);
		loanAmountView = (TextView) headerView.findViewById(R.id.top_order_detail_loan_amount);
		accdedAmountView = (TextView) headerView.findViewById(R.id.top_order_detail_accded_amount);
		customerInfoLayout = (RelativeLayout) headerView.findViewById(R.id.top_order_detail_customer_info_rl);
		handleProcedureLayout = (RelativeLayout) headerView.findViewById(R.id.top_order_detail_handle_procedure_rl);
		feedbackImage = (ImageView) headerView.findViewById(R.id.order_detail_feedback);
		telLayout = (RelativeLayout) headerView.findViewById(R.id.top_order_detail_handle_tel_rl);
		productLayout = (RelativeLayout) headerView.findViewById(R.id.topv_order_detail_head);
		selfCreditButton = (Button) headerView.findViewById(R.id.order_detail_self_credit);
		creditCostButton = (Button) headerView.findViewById(R.id.order_detail_credit_cost_bt);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		headerView.setFocusable(false);
		headerView.setVisibility(View.VISIBLE);
		// The customer info row appears only when the launch intent asked for it with
		// isShowCustomer.
		customerInfoLayout.setVisibility(showCustomer ? View.VISIBLE : View.GONE);
	}
	/**
	 * Besides showing the dialog, this fires both requests. Only OrderDetailTask dismisses the
	 * dialog, on success or failure; the track request does not touch it.
	 */
	final void showLoadingDialog() {
		loadingDialog = new LoadingDialog(this, R.style.transparentDialog);
		loadingDialog.show();
		loadingDialog.setTitle("数据请求");
		loadingDialog.setMessage("数据请求中...");
		pullDownView.loadMoreComplete();
		loadOrderDetail();
		loadTrackPage(false);
	}

	private void bindClickListeners() {
		findViewById(R.id.tv_left_button).setOnClickListener(this);
		handleProcedureLayout.setOnClickListener(this);
		customerInfoLayout.setOnClickListener(this);
		handlingLayout.setOnClickListener(this);
		feedbackImage.setOnClickListener(this);
		feedbackCancelView.setOnClickListener(this);
		feedbackSureView.setOnClickListener(this);
		telLayout.setOnClickListener(this);
		selfCreditButton.setOnClickListener(this);
		creditCostButton.setOnClickListener(this);
		productLayout.setOnClickListener(this);

		// Any touch on the cover closes the feedback box, and the listener consumes it, so views
		// under the cover get no touches while it is showing.
		coverView.setOnTouchListener(new CoverTouchListener(this));
		// This cancel entry, shown only when fileStatus is 2, opens the same confirmation as the
		// bottom left button.
		leftCancelView.setOnClickListener(new LeftCancelClickListener(this));
	}

	private void initViews() {
		feedbackLayout = (RelativeLayout) findViewById(R.id.rl_order_detail_feedback);
		feedbackEdit = (EditText) findViewById(R.id.et_feedback_content);
		feedbackCancelView = (TextView) findViewById(R.id.tv_order_detail_feedback_cancel);
		feedbackSureView = (TextView) findViewById(R.id.tv_order_detail_feedback_sure);
		coverView = findViewById(R.id.order_cover);
		cancelLayout = (LinearLayout) findViewById(R.id.order_detail_cancel);
		handlingLayout = (RelativeLayout) findViewById(R.id.order_detail_handling);
		leftButtonView = (TextView) findViewById(R.id.tv_left_button);
		rightButtonView = (TextView) findViewById(R.id.tv_right_button);
		managerLayout = (LinearLayout) findViewById(R.id.order_manager_ll);
		apartLineImage = (ImageView) findViewById(R.id.iv_button_apart_line);
		leftCancelView = (TextView) findViewById(R.id.tv_left_cancel);
		if (fileStatus == 2) {
			apartLineImage.setVisibility(View.VISIBLE);
			leftCancelView.setVisibility(View.VISIBLE);
		} else {
			apartLineImage.setVisibility(View.GONE);
			leftCancelView.setVisibility(View.GONE);
		}
		pullDownView = (PullDownView) findViewById(R.id.order_detail_pull_downview);
		listView = pullDownView.getListView();
		// A transparent selector, so rows show no press highlight.
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(this.getResources().getColor(R.color.transparent));
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		// The header is added here before TrackListTask sets the adapter; adding a header after
		// setAdapter throws on older Android versions.
		listView.addHeaderView(headerView);
		pullDownView.setOnPullDownListener(this);
		// Both bars start hidden and the switch reveals them: 1 and 2 show only the left cancel
		// button, 3 only the right one labelled as cancel, 4 both with the right one for signing
		// items. Any other status hides the whole button bar.
		cancelLayout.setVisibility(View.GONE);
		handlingLayout.setVisibility(View.GONE);
		switch (status) {
		case 1:
			cancelLayout.setVisibility(View.VISIBLE);
			leftButtonView.setText("撤销交单");
			break;
		case 2:
			cancelLayout.setVisibility(View.VISIBLE);
			leftButtonView.setText("撤销交单");
			break;
		case 3:
			handlingLayout.setVisibility(View.VISIBLE);
			rightButtonView.setText("撤销交单");
			break;
		case 4:
			cancelLayout.setVisibility(View.VISIBLE);
			handlingLayout.setVisibility(View.VISIBLE);
			leftButtonView.setText("撤销交单");
			rightButtonView.setText("签约事项");
			break;
		default:
			managerLayout.setVisibility(View.GONE);
			hideOperations = true;
			break;
		}
	}

	private void initTitleBar() {
		this.getLeftButton().setBackgroundResource(R.drawable.back_button_selector);
		this.setTitleText("交单详情");
		getLeftButton().setOnClickListener(new TitleBackClickListener(this));
		// The placeholder head image covers loading, empty URI and failure; images are cached in
		// memory and on disk and drawn with 20-pixel rounded corners.
		displayOptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.logined_head)
						.showImageForEmptyUri(R.drawable.logined_head)
						.showImageOnFail(R.drawable.logined_head)
						.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
						.displayer(new RoundedBitmapDisplayer(20))
						.build();
		// Every status below 6, including 0 when the extra is missing, gets the urgent button,
		// which dials the service number.
		if (status < 6) {
			urgentButton = this.getRightButton();
			urgentButton.setText("加急");
			urgentButton.setOnClickListener(new UrgentClickListener(this));
		}
	}
	private void openProductDetail() {

		Intent intent = new Intent(this, ProductDetailActivity.class);
		intent.putExtra("lenderId", lenderId);
		intent.putExtra("flag", 1);
		startActivity(intent);
	}
	private void openPayCredit() {
		Intent intent = new Intent(this, PayCreditActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("creditFee", creditFee);
		startActivity(intent);
	}
	Button selfCreditButton;

	Button creditCostButton;

	private void showSelfCreditDialog() {
		MessageDialog dialog = new MessageDialog(this);
		dialog.show();
		dialog.setDialogMessage("您选择自带征信，请及时在申请材料中提供查询后的征信报告");
		dialog.setPositiveButton(new SelfCreditConfirmListener(this, dialog));
		dialog.setNegativeButton(new SelfCreditCancelListener(this, dialog));
	}
	@Override
	public void onRefresh() {
		// Resets paging and reloads page 1 so it replaces the list; the order detail itself is not
		// reloaded.
		noMoreData = false;
		curPage = 1;
		pullDownView.loadMoreComplete();
		loadTrackPage(false);

	}

	/**
	 * creditFee and serialNum go into the request only when non-null; the self-credit path passes
	 * payType 2 with both null, so only orderId and payType are sent. The dialog is handed to the
	 * callback, which dismisses it only on success.
	 */
	protected void submitCreditConfirm(int payType, Double creditFee, String serialNum, MessageDialog dialog) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		map.put("payType", payType);
		if (creditFee != null) {
			map.put("creditFee", creditFee);
		}
		if (serialNum != null) {
			map.put("serialNum", serialNum);
		}
		new HttpPostTask(this, map, true, new CreditConfirmCallback(this, dialog)).execute(AppConfig2.getBaseUrl() + "/do/salesman/order/creditInvestigationConfirm");
	}
	@Override
	public void onLoadMore() {
		// Example with maxPage 3 and curPage 3: curPage becomes 4, which is past maxPage, so
		// noMoreData is set, curPage goes back to 3 and a toast appears. A later load-more raises
		// curPage again but only shows the toast, until onRefresh resets both.
		curPage++;
		if (noMoreData) {
			Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			pullDownView.loadMoreComplete();
		} else if (curPage > maxPage) {
			pullDownView.loadMoreComplete();
			noMoreData = true;
			curPage = maxPage;
			Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
		} else {
			// maxPage starts at 1, so a load-more before the first page returns goes down the
			// end-of-data branch instead of requesting page 2.
			loadTrackPage(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 101 with result 120 is handled. A returned amount updates the header with
		// the 万 suffix and the customer; a returned tel updates only the customer.
		switch (requestCode) {
		case 101:
			switch (resultCode) {
			case 120:
				infoModified = true;
				String amount = data.getStringExtra("amount");
				if (amount != null) {
					loanAmountView.setText(amount + "万");
					customer.setAmount(amount);
				}
				if (data.getStringExtra("tel") != null) {
					customer.setTel(data.getStringExtra("tel"));
				}
				break;
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Every id here was given this activity as listener in bindClickListeners.
		switch (v.getId()) {
		case R.id.tv_order_detail_feedback_cancel:
			hideFeedbackInput();
			feedbackEdit.setText("");
			break;
		case R.id.tv_order_detail_feedback_sure:
			submitFeedback();
			break;
		// tv_left_button is leftButtonView, visible inside cancelLayout for statuses 1, 2 and 4;
		// it opens the cancel confirmation.
		case R.id.tv_left_button:
			cancelOrder();
			break;
		case R.id.order_detail_handling:
			handleOrderAction();
			break;
		case R.id.topv_order_detail_head:
			// Each of the product, self-credit and pay-credit actions logs an analytics event
			// before acting.
			MobclickAgent.onEvent(this, "order_client_orderdetail_productdetail");
			openProductDetail();
			break;
		case R.id.order_detail_self_credit:
			MobclickAgent.onEvent(this, "order_client_orderdetail_creditbyself");
			showSelfCreditDialog();
			break;
		case R.id.order_detail_credit_cost_bt:
			MobclickAgent.onEvent(this, "order_client_orderdetail_paycredit");
			openPayCredit();
			break;
		case R.id.top_order_detail_customer_info_rl:
			openCustomerInfo();
			break;
		case R.id.top_order_detail_handle_procedure_rl:
			openProcess();
			break;
		case R.id.top_order_detail_handle_tel_rl:
			dialServiceTel();
			break;
		case R.id.order_detail_feedback:
			showFeedbackInput();
			break;
		}
	}

	/**
	 * Order matters here. readIntentExtras must read status, fileStatus and showCustomer before the title
	 * bar and layouts use them. initHeaderView must run before initViews adds the header to the
	 * list. showLoadingDialog needs pullDownView. bindClickListeners needs views from both
	 * inflations.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflateContent(R.layout.activity_order_detail);
		readIntentExtras();
		initTitleBar();
		initHeaderView();
		initViews();
		showLoadingDialog();
		bindClickListeners();
	}

	/**
	 * 点击系统返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen with result 120 and the infoModified flag and reports the key
		// as handled; every other key goes to the superclass.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("isModifyInfo", infoModified);
			setResult(120, intent);
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}

	/** 详情页的handler（页面上没有交给它处理的消息） */
	private static class OrderDetailHandler extends Handler {
		private final OrderDetailActivity activity;

		OrderDetailHandler(OrderDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
		}
	}

	/** 标题栏返回：同系统返回键，告诉上一页客户信息是否改过 */
	private static class TitleBackClickListener implements View.OnClickListener {
		private final OrderDetailActivity activity;

		TitleBackClickListener(OrderDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Sends a synthetic back key-down through onKeyDown so the title button returns the
			// same result as the hardware back key.
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	/** 加急：拨打客服电话 */
	private static class UrgentClickListener implements View.OnClickListener {
		private final OrderDetailActivity activity;

		UrgentClickListener(OrderDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.dialServiceTel();
		}
	}

	/** 点反馈框外的遮罩：收起反馈框 */
	private static class CoverTouchListener implements View.OnTouchListener {
		private final OrderDetailActivity activity;

		CoverTouchListener(OrderDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			activity.hideFeedbackInput();
			// Returning true consumes the touch so it does not reach views under the cover.
			return true;
		}
	}

	/** 左下的撤销 */
	private static class LeftCancelClickListener implements View.OnClickListener {
		private final OrderDetailActivity activity;

		LeftCancelClickListener(OrderDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.cancelOrder();
		}
	}

	/** 确定撤销交单：关掉提示，回到上一页并告诉它该订单已撤销（状态回到待提交） */
	private static class CancelConfirmListener implements View.OnClickListener {
		private final OrderDetailActivity activity;
		private final MessageDialog dialog;

		CancelConfirmListener(OrderDetailActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			Intent intent = new Intent();
			// The caller's list position comes back with -1 when the launch intent had none;
			// result 115 tells the caller the order was cancelled, distinct from 120 on plain
			// back.
			intent.putExtra("position", activity.getIntent().getIntExtra("position", -1));
			activity.setResult(115, intent);
			activity.finish();
		}
	}

	/** 不撤销：关掉提示 */
	private static class CancelDismissListener implements View.OnClickListener {
		private final OrderDetailActivity activity;
		private final MessageDialog dialog;

		CancelDismissListener(OrderDetailActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/** 确定自带征信：向服务器确认征信（自带，payType 2） */
	private static class SelfCreditConfirmListener implements View.OnClickListener {
		private final OrderDetailActivity activity;
		private final MessageDialog dialog;

		SelfCreditConfirmListener(OrderDetailActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// payType 2 with no fee and no serial number, so only orderId and payType are posted.
			activity.submitCreditConfirm(2, null, null, dialog);
		}
	}

	/** 不自带征信：关掉提示 */
	private static class SelfCreditCancelListener implements View.OnClickListener {
		private final OrderDetailActivity activity;
		private final MessageDialog dialog;

		SelfCreditCancelListener(OrderDetailActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/** 征信已确认：关掉提示，征信的两个按钮不再显示 */
	private static class CreditConfirmCallback implements com.product.yiqianzhuang.utility.ResultCallback {
		private final OrderDetailActivity activity;
		private final MessageDialog dialog;

		CreditConfirmCallback(OrderDetailActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onSuccess(Object object) {
			dialog.dismiss();
			Toast.makeText(activity, "征信确认成功", Toast.LENGTH_SHORT).show();
			// Both credit buttons are hidden once confirmed; the detail is requested only during
			// onCreate, so they stay hidden for the rest of this screen.
			activity.selfCreditButton.setVisibility(View.GONE);
			activity.creditCostButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 订单详情：机构和产品、客户、金额和返佣填进列表头；征信未确认时显示自带征信和支付征信费；记下客户信息给修改页
	 */
	private static class OrderDetailTask extends HttpPostTask {
		private final OrderDetailActivity activity;

		OrderDetailTask(OrderDetailActivity activity, Context context, Map<String, ?> params, boolean showProgress) {
			super(context, params, showProgress, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			// The opt getters return 0 or an empty string for missing fields, so a missing rebate
			// shows the label with just the percent sign. Values from the server overwrite the
			// lenderId, names and logo read from the intent.
			JSONObject order = (JSONObject) datas;
			activity.loadingDialog.dismiss();
			activity.lenderId = order.optInt("lenderId");
			activity.companyName = order.optString("companyName");
			activity.productName = order.optString("productName");
			activity.logUrl = order.optString("logo");
			activity.creditFee = order.optInt("creditFee");
			activity.headerCompanyNameView.setText(activity.companyName);
			activity.headerLenderNameView.setText(activity.productName);
			activity.rebateView.setText("返点：" + order.optString("rebate") + "%");
			activity.commissionView.setText("佣金：" + order.optString("commission") + "元");
			activity.customerNameView.setText(order.optString("customerName"));
			activity.loanAmountView.setText(order.optString("loanAmount") + "万");
			activity.accdedAmountView.setText("批款：" + order.optString("accededAmount") + "万");
			ImageLoader.getInstance().displayImage(activity.logUrl, activity.headerImage, activity.displayOptions);
			// Any creditConfirmed other than 1, including a missing field, shows both credit
			// buttons. With creditFee 30 the pay button reads 支付征信费30元.
			int credit = order.optInt("creditConfirmed") == 1 ? View.GONE : View.VISIBLE;
			activity.selfCreditButton.setVisibility(credit);
			activity.creditCostButton.setVisibility(credit);
			activity.creditCostButton.setText("支付征信费" + activity.creditFee + "元");
			// Fills the shared customer so ModifyCustomerInfoActivity receives full details.
			Customer customer = activity.customer;
			customer.setId(order.optLong("customerId"));
			customer.setName(order.optString("customerName"));
			customer.setIdCard(order.optString("idCard"));
			customer.setTel(order.optString("mobile"));
			customer.setType(order.optInt("clientType"));
			customer.setAmount(order.optString("loanAmount"));
			customer.setStage(order.optInt("state"));
		}

		@Override
		protected void onFail(String message) {
			// The loading dialog from showLoadingDialog is dismissed before the superclass handles
			// the failure.
			activity.loadingDialog.dismiss();
			super.onFail(message);
		}
	}

	/** 一页跟进记录：第一页替换列表，加载更多时接在后面；记下总页数 */
	private static class TrackListTask extends HttpPostTask {
		private final OrderDetailActivity activity;
		private final boolean append;

		TrackListTask(OrderDetailActivity activity, Context context, Map<String, ?> params, boolean append) {
			super(context, params, false, null);
			this.activity = activity;
			this.append = append;
		}

		@Override
		protected void onSuccess(Object datas) {
			JSONObject page = (JSONObject) datas;
			// A missing totalPage gives 0, which makes the next load-more report the end of data.
			activity.maxPage = page.optInt("totalPage");
			// A first page or refresh starts a new list; load-more reuses the adapter's own list
			// and adds to it, so page 1 with 10 rows then page 2 with 10 rows shows 20.
			ArrayList<JSONObject> tracks = !append || activity.trackAdapter == null
					? new ArrayList<JSONObject>() : activity.trackAdapter.getData();
			JSONArray list = page.optJSONArray("list");
			// A missing list array adds nothing, so a refresh without one leaves the list empty.
			for (int i = 0; list != null && i < list.length(); i++) {
				tracks.add(list.optJSONObject(i));
			}
			// The adapter is created only on the first response; later responses replace its data.
			if (activity.trackAdapter == null) {
				activity.trackAdapter = new FeedbackListAdapter(tracks, activity, true);
				activity.listView.setAdapter(activity.trackAdapter);
			} else {
				activity.trackAdapter.setData(tracks);
			}
			// Both refresh and load-more completion are signalled on success and failure, ending
			// whichever gesture started the request.
			finish();
		}

		@Override
		protected void onFail(String message) {
			super.onFail(message);
			finish();
		}

		/**
		 * TrackListTask's own helper, not Activity.finish; it only stops the pull-down indicators.
		 */
		private void finish() {
			activity.pullDownView.refreshComplete();
			activity.pullDownView.loadMoreComplete();
		}
	}

	/** 反馈提交成功：清空输入，从第一页重新加载跟进记录 */
	private static class AddTrackTask extends HttpPostTask {
		private final OrderDetailActivity activity;

		AddTrackTask(OrderDetailActivity activity, Context context, Map<String, ?> params, boolean showProgress) {
			super(context, params, showProgress, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
			activity.feedbackEdit.setText("");
			// Going through onRefresh resets to page 1, so the new record appears in a freshly
			// loaded list.
			activity.onRefresh();
		}
	}
}
