/*
 * Collects a customer's name and ID card number and sends them, with chosen company and lender
 * pairs, to add electronic applications. isFromCheckNum picks one of two modes. With it, the
 * customer object from the intent pre-fills the form, a lender list request is sent, and one
 * product is picked through ProductChooseActivity. Without it, the pairs arrive ready-made as
 * applyInfo. submitCustomerInfo validates and posts, and on success a main-looper handler shows a
 * dialog leading to PendingOrderActivity or back to MoreProductChooseActivity.
 */
package com.product.yiqianzhuang.activity.productchoose;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.customermanager.CustomerManagerActivity;
import com.product.yiqianzhuang.activity.checknumber.BuildCheckActivity;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerInfo;
import com.product.yiqianzhuang.model.Customer2;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.dialog.LoadingDialog;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitCustomerInfoActivity extends BaseActivity {

	/**
	 * Set once in readIntentExtras; the title, the visible fields and the continue-choosing intent
	 * all branch on it.
	 */
	private boolean fromCheckNum;
	private TextView productView;
	EditText nameEdit;
	EditText idCardEdit;
	/**
	 * Starts as the customer object's id in check-number mode and is replaced by the product
	 * picked under request code 100, or -1 if that result lacks it; it goes back out as choicedId
	 * to tick the current product.
	 */
	int lenderId;
	Customer2 customer;
	LoadingDialog loadingDialog;
	private ImageView addInfoImage;
	/**
	 * ChooseProductModel entries, each sent as one companyId and lenderId pair in applyInfo.
	 */
	private ArrayList applyInfoList;
	private ResultCallback submitCallback = new SubmitCustomerCallback(this);
	private final int requestCodeFirst = 100;
	private final int requestCodeSecond = 101;
	Handler handler = new SubmitCustomerHandler(this);

	private void initViews() {

		// 查号入口
		findViewById(R.id.check_num_entrance_tv).setOnClickListener(
				new CheckNumClickListener(this));
		// 添加按钮
		addInfoImage
				.setOnClickListener(new AddCustomerClickListener(
						this));

		// 提交按钮
		getRightButton()
				.setOnClickListener(
						new SubmitButtonClickListener(
								this));

		// 选择产品
		productView
				.setOnClickListener(new ChooseProductClickListener(
						this));
	}

	private void bindViews() {
		findViewById(R.id.build_customer_tips).setVisibility(View.GONE);
		findViewById(R.id.bulid_check_submit).setVisibility(View.GONE);

		nameEdit = (EditText) findViewById(R.id.build_customer_name_tv);
		idCardEdit = (EditText) findViewById(R.id.bulid_check_identification_tv);
		addInfoImage = (ImageView) findViewById(R.id.add_customer_info_imv);
		productView = (TextView) findViewById(R.id.bulid_check_choice_product_tv);
		TextView institutionView = (TextView) findViewById(R.id.bulid_check_choice_institution_tv);

		if (fromCheckNum) {
			// 隐藏信息填写按钮
			addInfoImage.setVisibility(View.GONE);
			//显示选择机构
			findViewById(R.id.layout_company).setVisibility(View.VISIBLE);
			//显示选择产品
			findViewById(R.id.layout_product).setVisibility(View.VISIBLE);
			productView.setVisibility(View.VISIBLE);
			//赋值客户姓名 身份证号 机构
			nameEdit.setText(customer.getName());
			idCardEdit.setText(customer.getIdCard());
			institutionView.setText(customer.getInstitutionName());
			//去掉点击立即查号
			findViewById(R.id.check_num_entrance).setVisibility(View.GONE);
		} else {
			//显示点击立即查号
			findViewById(R.id.check_num_entrance).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.check_num_entrance_tv))
					.setText(Html
							.fromHtml("点击  <font color='red'>立即查号"));
		}
	}

	private void initTitleBar() {

		// 后退按钮
		initBackButton();

		if (fromCheckNum) {
			setTitleText("填写客户信息");
		} else {
			setTitleText("提交客户信息");
		}

		// 提交
		getRightButton().setText("提交");
		getRightButton().setTextColor(
				getResources().getColor(R.color.orange));
	}

	/**
	 * In check-number mode the customer extra must be present, since its id is read at once and
	 * requestLenders needs it; the list starts empty.
	 */
	private void readIntentExtras() {

		fromCheckNum = getIntent().getBooleanExtra("isFromCheckNum", false);

		if (fromCheckNum) {
			customer = ((Customer2) getIntent()
					.getSerializableExtra("customer"));
			lenderId = customer.getId();
			applyInfoList = new ArrayList();
			requestLenders();
			return;
		} else {
			// 机构集合
			applyInfoList = getIntent().getParcelableArrayListExtra(
					"applyInfo");
		}
	}

	/**
	 * A JSONException stops the loop and is only logged, so the array then holds the entries added
	 * so far. In check-number mode it is empty until a product has been picked.
	 */
	private JSONArray buildApplyInfoJson() {
		JSONArray json = new JSONArray();
		
		try {
			for (int i = 0; i < applyInfoList.size(); i++) {

				JSONObject jObject = new JSONObject();
				// 公司ID
				jObject.put("companyId",
						((ChooseProductModel) applyInfoList.get(i))
								.getCompanyId());
				// 机构ID
				jObject.put("lenderId",
						((ChooseProductModel) applyInfoList.get(i))
								.getLenderId());

				json.put(jObject);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	final void goToCustomerManager() {
		Intent intent = new Intent(this, CustomerManagerActivity.class);
		intent.putExtra("isFromCommitCustomerInfo", true);
		startActivityForResult(intent, 105);
	}

	final void showSubmitConfirm() {
		MessageDialog messageDialog = new MessageDialog(this);
		messageDialog.show();
		messageDialog.hideTitle();
		messageDialog.setDialogMessage("交单时同一客户信息只需提交一次即可,还可同时申请多家机构产品.");
		messageDialog.setPositiveButton("去提交",
				new SubmitConfirmListener(
						this, messageDialog));
		messageDialog.setNegativeButton("继续选择",
				new ContinueChooseListener(
						this, messageDialog));
	}

	/**
	 * Checks in order: name non-empty, name passing isChinese, name length 2 to 5, then ID card
	 * non-empty and passing isIdCardNumber; the first failure shows a toast and nothing is sent. A
	 * one-character name and a six-character name both reach the last branch. qualId is added only
	 * in check-number mode.
	 */
	final void submitCustomerInfo() {

		if (this.nameEdit.getText().toString().trim().equals("")) {

			Toast.makeText(this, "请填写客户姓名", Toast.LENGTH_LONG).show();
			return;
		}

		else if (!AppConfig2.isChinese(this.nameEdit.getText()
				.toString().trim())) {

			Toast.makeText(this, "请填写正确的客户姓名", Toast.LENGTH_LONG)
					.show();
			return;
		}

		else if (this.nameEdit.getText().toString().trim().length() <= 5
				&& this.nameEdit.getText().toString().trim().length() != 1) {

			if (this.idCardEdit.getText().toString().trim().equals("")) {

				Toast.makeText(this, "请填写客户身份证号", Toast.LENGTH_LONG)
						.show();
				return;
			}

			else if (!AppConfig2
					.isIdCardNumber(this.idCardEdit.getText().toString()
							.trim())) {

				Toast.makeText(this, "请填写正确的客户身份证号", Toast.LENGTH_LONG)
						.show();
				return;
			}

			else {
				HashMap hashMap = new HashMap<String, Object>();
				hashMap.put("name", this.nameEdit.getText().toString().trim());
				hashMap.put("cityId", AppConfig2.cityId);
				hashMap.put("idCard", idCardEdit.getText().toString().trim());
				hashMap.put("applyInfo", buildApplyInfoJson());
				if (fromCheckNum) {
					hashMap.put("qualId", customer.getQualId());
				}

				new HttpPostTask(this, hashMap, true, submitCallback)
						.execute(AppConfig2.getBaseUrl(this)
								+ "/do/salesman/elecApply/elecApply-add");
			}
		}

		else {

			Toast.makeText(this, "请填写正确的客户姓名", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Sends the customer's cityId and companyId, so customer must already be set; readIntentExtras
	 * calls this only in check-number mode.
	 */
	final void requestLenders() {
		loadingDialog = new LoadingDialog(this, R.style.transparentDialog);
		HashMap hashMap = new HashMap<String, Object>();
		hashMap.put("cityId", customer.getCityId()); // 城市ID
		hashMap.put("companyId", customer.getCompanyId()); // 公司ID
		new LenderListTask(this, this, hashMap, false)
				.execute(AppConfig2.getBaseUrl(this)
						+ "/do/salesman/lender/lender-list");
	}

	/**
	 * Request 105 is the customer-manager pick, and only result code 110 with data fills name and
	 * ID card. Request 100 is the product pick: the list is cleared before adding, so one pair is
	 * held, with companyId taken from the customer object.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 105) {

			switch (resultCode) {

			case 110:
				if (data != null) {
					CustomerInfo customerInfo = (CustomerInfo) data
							.getSerializableExtra("model");
					nameEdit.setText(customerInfo.getName());
					idCardEdit.setText(customerInfo.getIdCard());
				}
				break;
			default:
				break;
			}

		} else if (requestCode == 100) {

			if (data != null) {
				lenderId = data.getIntExtra("lenderid", -1);
				productView.setText(data.getStringExtra("lendername"));

				// 保存选择的机构
				ChooseProductModel model = new ChooseProductModel();
				model.setCompanyId(customer.getCompanyId() + "");
				model.setLenderId(lenderId + "");

				applyInfoList.clear();

				applyInfoList.add(model);
			}
		}

	}

	/**
	 * Order matters: readIntentExtras sets fromCheckNum and customer, which initTitleBar and
	 * bindViews read, and bindViews assigns the views that initViews attaches listeners to.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_bulid_check_number);

		readIntentExtras();
		initTitleBar();
		bindViews();
		initViews();
	}

	/**
	 * 点击立即查号：打开申请机构查询
	 */
	private static class CheckNumClickListener implements View.OnClickListener {
		private final SubmitCustomerInfoActivity activity;

		CheckNumClickListener(SubmitCustomerInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, BuildCheckActivity.class));
		}
	}

	/**
	 * 添加按钮：到客户管理里选一个已有客户
	 */
	private static class AddCustomerClickListener implements View.OnClickListener {
		private final SubmitCustomerInfoActivity activity;

		AddCustomerClickListener(SubmitCustomerInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.goToCustomerManager();
		}
	}

	/**
	 * 标题栏的提交按钮：检查并提交客户信息
	 */
	private static class SubmitButtonClickListener implements View.OnClickListener {
		private final SubmitCustomerInfoActivity activity;

		SubmitButtonClickListener(SubmitCustomerInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.submitCustomerInfo();
		}
	}

	/**
	 * 选择产品：在客户所选机构的产品里选一个（请求码100带回lenderid和lendername）
	 */
	private static class ChooseProductClickListener implements View.OnClickListener {
		private final SubmitCustomerInfoActivity activity;

		ChooseProductClickListener(SubmitCustomerInfoActivity activity) {
			this.activity = activity;
		}

		/**
		 * Passes the customer object and the current lenderId so ProductChooseActivity can list
		 * its products and tick the chosen one.
		 */
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, ProductChooseActivity.class);
			intent.putExtra("productdata", activity.customer);
			intent.putExtra("choicedId", activity.lenderId);
			activity.startActivityForResult(intent, 100);
		}
	}

	/**
	 * 提交成功：申请已加入待提交订单，通知handler提示去提交或继续选择
	 */
	private static class SubmitCustomerCallback implements ResultCallback {
		private final SubmitCustomerInfoActivity activity;

		SubmitCustomerCallback(SubmitCustomerInfoActivity activity) {
			this.activity = activity;
		}

		/**
		 * The reply body is not read; only the success is passed on.
		 */
		@Override
		public void onSuccess(Object object) {
			activity.handler.sendEmptyMessage(SubmitCustomerHandler.SUBMITTED);
		}
	}

	/**
	 * 提交成功后弹出去提交/继续选择的提示
	 */
	private static class SubmitCustomerHandler extends Handler {
		static final int SUBMITTED = 1;
		private final SubmitCustomerInfoActivity activity;

		SubmitCustomerHandler(SubmitCustomerInfoActivity activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		/**
		 * Skips the dialog while the activity is finishing, since a dialog cannot be shown on a
		 * window that is going away.
		 */
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SUBMITTED && !activity.isFinishing()) {
				activity.showSubmitConfirm();
			}
		}
	}

	/**
	 * 去提交：打开待提交订单，关闭本页
	 */
	private static class SubmitConfirmListener implements View.OnClickListener {
		private final SubmitCustomerInfoActivity activity;
		private final MessageDialog dialog;

		SubmitConfirmListener(SubmitCustomerInfoActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		/**
		 * Dismisses before finish so the dialog is not left attached to a closing activity.
		 */
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			activity.startActivity(new Intent(activity, PendingOrderActivity.class));
			activity.finish();
		}
	}

	/**
	 * 继续选择：回到多家机构选择，为同一客户再选产品，关闭本页
	 */
	private static class ContinueChooseListener implements View.OnClickListener {
		private final SubmitCustomerInfoActivity activity;
		private final MessageDialog dialog;

		ContinueChooseListener(SubmitCustomerInfoActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		/**
		 * Passes the trimmed name, ID card and mode on. With CLEAR_TOP and SINGLE_TOP, if
		 * MoreProductChooseActivity is already in the task, the activities above it close and that
		 * instance receives this intent instead of a new one being created.
		 */
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			Intent intent = new Intent(activity, MoreProductChooseActivity.class);
			intent.putExtra("customer", activity.nameEdit.getText().toString().trim());
			intent.putExtra("idCard", activity.idCardEdit.getText().toString().trim());
			intent.putExtra("isFromCheckNum", activity.fromCheckNum);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
			activity.finish();
		}
	}

}
