/*
 * Shows one customer's name and ID number, lets the user open each material category, and can send
 * the uploaded material for review when the commit button is shown. onCreate reads the intent
 * extras, fills the views, decides whether the commit button and the return-reason row show, asks
 * the server whether new files exist, and binds the listeners, in that order. Static listener and
 * task classes keep a reference to the activity and call its package-private methods and fields.
 * The shared UploadCustomerState singleton records unsubmitted uploads: back handling and
 * onRestart read it, and the exit-confirm and submit-confirm paths clear it.
 */
package com.product.yiqianzhuang.activity.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.mypublish.PersonalAllOrderActivity;
import com.product.yiqianzhuang.activity.upload.state.UploadCustomerState;
import com.product.yiqianzhuang.model.Customer;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** 
 * @desc 客户信息 已上传的客户材料 已提交客户材料  再提交
 */
public class CommitCustomerMaterialActivity extends BaseActivity {

	/**
	 * Filled from the extras in initViews, and rewritten by CustomerInfoTask when the screen is
	 * opened from a notification.
	 */
	TextView nameView;
	String customerName ="";
	String idCard;
	String customerId;
	boolean fromMoreCustomerInfo;//区分递交客户材料  还是订单

	/** 退回理由 */
	private String replenishReason;
	/** 是否从客户详情进入 */
	boolean fromCustomerDetail;
	/**
	 * When true, setupViewState makes no visibility choices and loads the customer details from
	 * the server instead.
	 */
	private boolean fromNotice;

	/**
	 * Index handed back to the caller in the result intent; -1 means none was given, and then no
	 * result is set.
	 */
	private int position;
	/**
	 * Sent with the commit request; it stays null unless the screen was opened to submit customer
	 * material.
	 */
	String applyIds;

	TextView idCardView;

	/**
	 * Material status from the extras or the server; on the order path only 3 keeps the commit
	 * button and the return reason visible.
	 */
	int fileStatus;

	/**
	 * Every later step reads these extras. applyIds is read only when the screen was opened for
	 * submitting customer material. position stays -1 when the caller gives none.
	 */
	private void readIntentData() {
		//通知栏
		fromNotice  = getIntent().getBooleanExtra("isFromnotice", false);
		customerId = getIntent().getStringExtra("customerId");
		customerName = getIntent().getStringExtra("customerName");
		idCard = getIntent().getStringExtra("idCard");
		fromMoreCustomerInfo = getIntent().getBooleanExtra("isFromMoreCustomerInfo", false);
		replenishReason = getIntent().getStringExtra("replenishReason");
		fileStatus = getIntent().getIntExtra("fileStatus", 0);
		fromCustomerDetail = getIntent().getBooleanExtra("isFromCustomerDetail", false);
		position = getIntent().getIntExtra("position", -1);
		if(fromMoreCustomerInfo) {//递交客户材料
			applyIds = getIntent().getStringExtra("applyIds");
		}
	}

	/**
	 * Must run after readIntentData, because it copies customerName and idCard into the views; the
	 * arrow image in this row is hidden.
	 */
	private void initViews() {
		nameView = (TextView) findViewById(R.id.item_customer_has_submit_name);
		idCardView = (TextView) findViewById(R.id.customer_has_submit_idcard);
		findViewById(R.id.customer_arrow_imagview).setVisibility(View.GONE);
		nameView.setText(customerName);
		idCardView.setText(idCard);
	}

	/**
	 * Example: opened from an order with fileStatus 3, the button and reason row show; with
	 * fileStatus 2, both are hidden. The submit-material path always shows the button and hides
	 * the reason row.
	 */
	private void setupViewState() {
		setupTitle();
		if(fromNotice) {
			loadCustomerInfo();
		}else {
			if(fromMoreCustomerInfo) {
				findViewById(R.id.btn_commit).setVisibility(View.VISIBLE);
				findViewById(R.id.file_status_rl).setVisibility(View.GONE);
			}else {
				if(fileStatus == 3) {
					//退回补充  还能操作
					findViewById(R.id.btn_commit).setVisibility(View.VISIBLE);
					findViewById(R.id.file_status_rl).setVisibility(View.VISIBLE);
					TextView replenishReason_tv = (TextView) findViewById(R.id.replenishReason_tv);
					replenishReason_tv.setText(replenishReason);
				}else {
					findViewById(R.id.file_status_rl).setVisibility(View.GONE);
					findViewById(R.id.btn_commit).setVisibility(View.GONE);
				}
			}
		}
		// Runs in every branch and last, so a positive server reply can show the commit button
		// even where the branches above hid it; the reply never hides it.
		checkNewFile();
	}

	/**
	 * Long.parseLong needs a numeric customerId; a missing or non-numeric id throws before any
	 * request is made.
	 */
	private void checkNewFile() {
		//判断是否有新材料
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("customerId", Long.parseLong(customerId));
		CustomerNewFileTask task = new CustomerNewFileTask(this, this,params,true);
		task.execute(AppConfig2.getBaseUrl()+ "/do/salesman/order/hasNewFile");
	}

	/**
	 * Only the texts are updated from the reply, not the button or the reason-row visibility.
	 */
	private void loadCustomerInfo() {
		//获取客户信息
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("customerId", Long.parseLong(customerId));
		CustomerInfoTask task = new CustomerInfoTask(this, this,params,true);
		task.execute(AppConfig2.getBaseUrl() + "/do/salesman/customer/customer-info");
	}

	/**
	 * Each of the six category views opens CustomerMaterialActivity with a fixed type number set
	 * by its listener subclass.
	 */
	private void bindClickListeners() {
		getLeftButton().setOnClickListener(new BackClickListener(this));
		//提交审核
		findViewById(R.id.btn_commit).setOnClickListener(new CommitClickListener(this));
		findViewById(R.id.tv_authorize).setOnClickListener(new AuthorizeClickListener(this));
		findViewById(R.id.tv_id).setOnClickListener(new IdClickListener(this));
		findViewById(R.id.tv_work).setOnClickListener(new WorkClickListener(this));
		findViewById(R.id.tv_adress).setOnClickListener(new AddressClickListener(this));
		findViewById(R.id.tv_income).setOnClickListener(new IncomeClickListener(this));
		findViewById(R.id.tv_other).setOnClickListener(new OtherClickListener(this));
	}

	private void setupTitle() {
		if(fromMoreCustomerInfo) {
			setTitleText("递交客户材料");
		}else {
			setTitleText("客户材料");
		}
		getLeftButton().setBackgroundResource(R.drawable.back_button_selector);
	}

	/**
	 * Asks before leaving only when unsubmitted uploads are recorded and the commit button is
	 * visible. Example: hasNewUpload true but button GONE, so it leaves at once through
	 * finishWithResult.
	 */
	final void handleBack() {
		if(UploadCustomerState.getInstance().hasNewUpload() && findViewById(R.id.btn_commit).getVisibility()==View.VISIBLE) {
			final MessageDialog dialog = new MessageDialog(this);
			dialog.show();
			dialog.setDialogTitle("提示");
			dialog.setDialogMessage("当前已上传了新材料，尚未提交审核，是否确认离开?");
			dialog.setPositiveButton(new ExitConfirmClickListener(this, dialog));
			dialog.setNegativeButton(new ExitCancelClickListener(this, dialog));
		}else {
			finishWithResult();
		}
	}

	/**
	 * On the submit-material path this opens the order list for a Customer rebuilt from the
	 * extras, which also needs a numeric customerId. Otherwise it returns result code 115 carrying
	 * position, when the caller gave one.
	 */
	final void finishWithResult() {
		if(fromMoreCustomerInfo) {
			Intent intent = new Intent(this, PersonalAllOrderActivity.class);
			Customer customer = new Customer();
			customer.setName(customerName);
			customer.setIdCard(idCard);
			customer.setId(Long.parseLong(customerId));
			intent.putExtra("customer",customer);
			startActivity(intent);
		}else {
			if (position!=-1) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("position", position);
				setResult(115, resultIntent);
			}
		}
		finish();
	}
	
	/**
	 * customerId is passed on as the string read from the intent, and title is the text of the
	 * tapped view.
	 */
	protected void openCustomerMaterial(int type, String title) {
		Intent intent = new Intent(this, CustomerMaterialActivity.class);
		intent.putExtra("customerId", customerId);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	/**
	 * The single button leads to SubmitConfirmClickListener, which clears the upload flag and
	 * leaves.
	 */
	protected void showSubmitSuccessDialog() {
		final MessageDialog dialog = new MessageDialog(this);
		dialog.show();
		dialog.setDialogTitle("提示");
		dialog.setDialogMessage("提交审核材料成功");
		dialog.setPositiveButton("确定", new SubmitConfirmClickListener(this, dialog));
		dialog.setSingleButton();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_upload_customer_commitmaterial);
		readIntentData();
		initViews();
		setupViewState();
		bindClickListeners();
	}
	
	/**
	 * Handles the back key on ACTION_DOWN and consumes it, so handleBack's prompt replaces the
	 * default finish; other keys go to the superclass.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * On returning from a material screen, shows the commit button if an upload was recorded
	 * meanwhile; it never hides the button.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(UploadCustomerState.getInstance().hasNewUpload()) {
			findViewById(R.id.btn_commit).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 点一类材料：打开该客户这一类的材料，标题为点中的文字
	 */
	private static class TypeClickListener implements View.OnClickListener {
		private final CommitCustomerMaterialActivity activity;
		private final int type;

		TypeClickListener(CommitCustomerMaterialActivity activity, int type) {
			this.activity = activity;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// Casts the clicked view to TextView, so these listeners must be set only on text
			// views.
			activity.openCustomerMaterial(type, ((TextView) v).getText().toString());
		}
	}

	/** 身份证明：类型0 */
	private static class IdClickListener extends TypeClickListener {
		IdClickListener(CommitCustomerMaterialActivity activity) {
			super(activity, 0);
		}
	}

	/** 工作证明：类型1 */
	private static class WorkClickListener extends TypeClickListener {
		WorkClickListener(CommitCustomerMaterialActivity activity) {
			super(activity, 1);
		}
	}

	/** 收入证明：类型3 */
	private static class IncomeClickListener extends TypeClickListener {
		IncomeClickListener(CommitCustomerMaterialActivity activity) {
			super(activity, 3);
		}
	}

	/** 住址证明：类型2 */
	private static class AddressClickListener extends TypeClickListener {
		AddressClickListener(CommitCustomerMaterialActivity activity) {
			super(activity, 2);
		}
	}

	/** 其他：类型4 */
	private static class OtherClickListener extends TypeClickListener {
		OtherClickListener(CommitCustomerMaterialActivity activity) {
			super(activity, 4);
		}
	}

	/** 授权书（申请表）：类型5 */
	private static class AuthorizeClickListener extends TypeClickListener {
		AuthorizeClickListener(CommitCustomerMaterialActivity activity) {
			super(activity, 5);
		}
	}

	/** 返回：有新材料未提交时先确认 */
	private static class BackClickListener implements View.OnClickListener {
		private final CommitCustomerMaterialActivity activity;

		BackClickListener(CommitCustomerMaterialActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.handleBack();
		}
	}

	/**
	 * 提交审核：把客户上传的材料提交审核（递交客户材料时带上申请的id），成功后提示
	 */
	private static class CommitClickListener implements View.OnClickListener, ResultCallback {
		private final CommitCustomerMaterialActivity activity;

		CommitClickListener(CommitCustomerMaterialActivity activity) {
			this.activity = activity;
		}

		/**
		 * Sends fileStatus 2 and applyIds, which is null on the order path. Success only shows a
		 * dialog; the upload flag is cleared once that dialog is confirmed.
		 */
		@Override
		public void onClick(View v) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("customerId", Long.parseLong(activity.customerId));
			params.put("fileStatus", 2);
			params.put("applyIds", activity.applyIds);
			new HttpPostTask(activity, params, true, this).execute(AppConfig2.getBaseUrl() + "/do/salesman/orderRecord/update-fileStatus");
		}

		@Override
		public void onSuccess(Object object) {
			activity.showSubmitSuccessDialog();
		}
	}

	/**
	 * 提交成功后确定：新上传的材料已提交，客户的订单页回来时按已提交显示，离开
	 */
	private static class SubmitConfirmClickListener implements View.OnClickListener {
		private final CommitCustomerMaterialActivity activity;
		private final MessageDialog dialog;

		SubmitConfirmClickListener(CommitCustomerMaterialActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// Clears the flag so a later back press does not prompt, and marks the order list
			// screen to reload if an instance exists.
			UploadCustomerState.getInstance().setHasNewUpload(false);
			if (PersonalAllOrderActivity.getInstance() != null) {
				PersonalAllOrderActivity.getInstance().needRefresh = true;
			}
			activity.finishWithResult();
		}
	}

	/** 有新材料未提交时确认离开：不再提示，离开 */
	private static class ExitConfirmClickListener implements View.OnClickListener {
		private final CommitCustomerMaterialActivity activity;
		private final MessageDialog dialog;

		ExitConfirmClickListener(CommitCustomerMaterialActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// With the flag cleared, the uploads no longer cause a prompt after leaving.
			UploadCustomerState.getInstance().setHasNewUpload(false);
			activity.finishWithResult();
		}
	}

	/**
	 * Cancel in the leave prompt: it only closes the dialog and keeps both the screen and the
	 * upload flag.
	 */
	private static class ExitCancelClickListener implements View.OnClickListener {
		private final CommitCustomerMaterialActivity activity;
		private final MessageDialog dialog;

		ExitCancelClickListener(CommitCustomerMaterialActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/**
	 * 客户信息（从通知栏进入时）：姓名、身份证号、材料状态和退回理由
	 */
	private static class CustomerInfoTask extends HttpPostTask {
		/**
		 * No ResultCallback is given to the superclass; the result is handled by overriding
		 * onSuccess instead.
		 */
		private final CommitCustomerMaterialActivity activity;

		CustomerInfoTask(CommitCustomerMaterialActivity activity, Context context, Map<String, ?> params, boolean showProgress) {
			super(context, params, showProgress, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			// The reply is cast to JSONObject, and optString gives an empty string for absent
			// keys, so the views show empty text rather than null.
			JSONObject customer = (JSONObject) datas;
			activity.customerName = customer.optString("name");
			activity.idCard = customer.optString("idCard");
			activity.fileStatus = customer.optInt("fileStatus");
			activity.replenishReason = customer.optString("replenishReason");
			activity.nameView.setText(activity.customerName);
			activity.idCardView.setText(activity.idCard);
			((TextView) activity.findViewById(R.id.replenishReason_tv)).setText(activity.replenishReason);
		}
	}

	/**
	 * 客户有没有上传了还没提交审核的材料：有时可以提交审核
	 */
	private static class CustomerNewFileTask extends HttpPostTask {
		/**
		 * Same pattern as CustomerInfoTask: no callback, onSuccess overridden.
		 */
		private final CommitCustomerMaterialActivity activity;

		CustomerNewFileTask(CommitCustomerMaterialActivity activity, Context context, Map<String, ?> params, boolean showProgress) {
			super(context, params, showProgress, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			// Only hasNewFile equal to 1 shows the button; 0, an absent key or any other value
			// leaves the current visibility.
			if (((JSONObject) datas).optInt("hasNewFile") == 1) {
				activity.findViewById(R.id.btn_commit).setVisibility(View.VISIBLE);
			}
		}
	}
}
