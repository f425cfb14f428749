/*
 * Shows one customer's details, fetched by the id passed in the launching intent, and opens the
 * screens related to that customer. onCreate reads the id and binds the views, then loadDetail
 * starts a CustomerDetailTask. Its callback stores the result in customerDetail and signals
 * handler, which dismisses the loading dialog and calls fillDetail on the main thread. The click
 * listeners read customerId and customerDetail from this activity. The edit and note screens are
 * started for a result, and onActivityResult reloads, finishes or shows a returned note depending
 * on the code it gets back.
 */
package com.product.yiqianzhuang.activity.customermanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerDetail;
import com.product.yiqianzhuang.activity.customermanager.task.CustomerDetailTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.dialog.LoadingDialog;
import com.product.yiqianzhuang.activity.upload.CommitCustomerMaterialActivity;

import java.util.HashMap;
import java.util.Map;

public class CustomerDetailActivity extends BaseActivity {
	private TextView serviceText;
	private TextView groupText;
	TextView nameText;
	private TextView phoneText;
	TextView idText;
	private TextView addInfoText;//添加备注
	private ImageView modifyImage;
	TextView saveInfoText;//显示备注
	private RelativeLayout submitHistoryLayout;//查看申请历史布局
	private RelativeLayout materialLayout;//查看资料布局
	private LinearLayout personalExtraLayout;
	private LinearLayout companyExtraLayout;
	private Button waitSubmitButton;//提交申请按钮
	private Button materialSubmitButton;//客户资料按钮
	private String infoValue;
	/**
	 * String form of the customer id from the intent. Most listeners parse it with Long.parseLong,
	 * but the two material screens receive it as this string.
	 */
	String customerId;
	
	private TextView clientTypeText;
	private TextView marriageText;	
	private TextView ownHousingText;
	private TextView ownCarText;
	private TextView wishLoanText;
	private TextView workText;
	private TextView monthlyPayText;
	
	//company
	private TextView businessLicenseText;
	private TextView monthlyRevenueText;
	
	/**
	 * Null until the first detail response arrives. While it is null, EditClickListener ignores
	 * clicks and MaterialSubmitClickListener sends an empty idCard.
	 */
	CustomerDetail customerDetail;
	
	/**
	 * Indexed by status minus one: status 1 shows the first name and status 5 the last. fillDetail
	 * shows "--" for a status of zero or below.
	 */
	private String[] statusNames = new String[] {"意向客户", "交单未录单", "录单未批款", "签约失败", "已签约"};
	/**
	 * Only resultCodeRefresh is compared in onActivityResult. The two request codes are only
	 * passed when starting child screens, and onActivityResult branches on resultCode alone.
	 */
	private final int resultCodeRefresh = 100;
	private final int requestCodeModify = 101;
	private final int requestCodeAddInfo = 102;
	LoadingDialog loadingDialog;
	
	/**
	 * fillDetail indexes these three tables directly with the server values for marital status,
	 * company type and industry. Each value must stay within 0..length-1, or the lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] maritalStatusNames = new String[] {"未婚", "已婚", "离异", "分居", "丧偶", "再婚", "其他"};
	private String[] companyTypeNames = new String[] {"个体", "私企", "民企", "合资", "外资", "国企", "事业单位", "政府机关", "其他"};
	private String[] industryNames = new String[] {"医院", "公共事业", "专业服务机构", "零售、商贸、企业", "服务业", "金融业",
			"传统制造业", "建筑业", "高新技术制造业", "传媒、文化体育", "教育、科研、设计机构", "军事机关", "政府机关"};

	private ResultCallback callback = new CustomerDetailCallback(this);
	/**
	 * Shared with the callback: the callback fills customerDetail and then sends message 0 here,
	 * so the views are updated on the main looper.
	 */
	Handler handler = new CustomerDetailHandler(this);

	/**
	 * Writes every field of the detail into the bound views. Type 1 is treated as personal and any
	 * other type as company; this choice decides both which extra layout is made visible and which
	 * lookup tables are used.
	 */
	private void fillDetail(CustomerDetail customerDetail) {
		//common
		nameText.setText(customerDetail.getName());
		// An empty phone or id shows "--". These getters must return empty strings rather than
		// null, because equals is called on the result.
		phoneText.setText(customerDetail.getPhone().equals("") ? "--" : customerDetail.getPhone());
		idText.setText(customerDetail.getId().equals("") ? "--" : customerDetail.getId());
		
		clientTypeText.setText(customerDetail.getType() == 1 ? "个人" : "企业");
		if(customerDetail.getType() == 1) {//个人
			personalExtraLayout.setVisibility(View.VISIBLE);
		} else {//企业
			companyExtraLayout.setVisibility(View.VISIBLE);
		}
		if(customerDetail.getStatus() > 0) {
			// Example: status 3 reads statusNames[2], "录单未批款".
			groupText.setText(statusNames[customerDetail.getStatus() - 1]);
		} else {
			groupText.setText("--");
		}
		// Unlike status, zero is a valid index here and shows the first name; only negative values
		// show "--".
		if(customerDetail.getMaritalStatus() >= 0) {
			marriageText.setText(maritalStatusNames[customerDetail.getMaritalStatus()]);
		} else {
			marriageText.setText("--");
		}
		if(customerDetail.getWishLoan() == 0) {
			wishLoanText.setText("--");
		} else {
			wishLoanText.setText(String.valueOf(customerDetail.getWishLoan()));
		}
		if(customerDetail.getWishLoan() == 0) {
			wishLoanText.setText("--");
		} else {
			wishLoanText.setText(String.valueOf(customerDetail.getWishLoan()));
		}
		// 1 shows "有" and 2 shows "无"; any other value shows "--". The same coding applies to
		// ownCar below.
		if(customerDetail.getOwnHousing() == 1) {
			ownHousingText.setText("有");
		} else if(customerDetail.getOwnHousing() == 2) {
			ownHousingText.setText("无");
		} else {
			ownHousingText.setText("--");
		}
		if(customerDetail.getOwnCar() == 1) {
			ownCarText.setText("有");
		} else if(customerDetail.getOwnCar() == 2) {
			ownCarText.setText("无");
		} else {
			ownCarText.setText("--");
		}
		// Personal customers show company type and monthly pay with no "--" fallback. Company
		// customers show "--" when business licence or monthly revenue is zero.
		if(customerDetail.getType() == 1) {//个人
			workText.setText(companyTypeNames[customerDetail.getCompanyType()]);
			monthlyPayText.setText(String.valueOf(customerDetail.getMonthlyPay()));			
		} else {//企业
			serviceText.setText(industryNames[customerDetail.getIndustry()]);
			businessLicenseText.setText(customerDetail.getBusinessLicense() == 0 ? "--" :
				String.valueOf(customerDetail.getBusinessLicense()));
			monthlyRevenueText.setText(customerDetail.getMonthlyRevenue() == 0 ? "--" :
				String.valueOf(customerDetail.getMonthlyRevenue()));			
		}
		// With no note, the modify icon and note text are hidden and the add-note text is left as
		// it is. With a note, the add text is hidden and the note and its edit icon are shown.
		if(customerDetail.getInfo().equals("")) {
			modifyImage.setVisibility(View.GONE);
			saveInfoText.setVisibility(View.GONE);
		} else {
			addInfoText.setVisibility(View.GONE);
			modifyImage.setVisibility(View.VISIBLE);
			saveInfoText.setVisibility(View.VISIBLE);
			saveInfoText.setText(customerDetail.getInfo());
		}
	}

	/**
	 * 读取传入的客户id
	 */
	private void readIntent() {
		// Null if the extra is missing; the later Long.parseLong calls then throw
		// NumberFormatException.
		customerId = getIntent().getStringExtra("customerId");
	}

	/**
	 * 绑定控件id
	 */
	private void bindViews() {
		groupText = (TextView) findViewById(R.id.tv_group_new);
		nameText = (TextView) findViewById(R.id.et_customer_input_name_new);
		phoneText = (TextView) findViewById(R.id.et_customer_input_phone_new);
		idText = (TextView) findViewById(R.id.applicant_input_id_new);
		
		clientTypeText = (TextView) findViewById(R.id.clientType_text);
		marriageText = (TextView) findViewById(R.id.tv_customer_marriage);
		ownHousingText = (TextView) findViewById(R.id.ownHousing_text);
		ownCarText = (TextView) findViewById(R.id.ownCar_text);
		wishLoanText = (TextView) findViewById(R.id.wish_loan);
		workText = (TextView) findViewById(R.id.tv_work);
		monthlyPayText = (TextView) findViewById(R.id.add_monthly_pay);
		
		businessLicenseText = (TextView) findViewById(R.id.add_business_licence_new);
		serviceText = (TextView) findViewById(R.id.tv_service_new);
		monthlyRevenueText = (TextView) findViewById(R.id.add_monthly_new);
		
		personalExtraLayout = (LinearLayout) findViewById(R.id.personal_extra);
		companyExtraLayout = (LinearLayout) findViewById(R.id.company_extra);
		waitSubmitButton = (Button) findViewById(R.id.wait_to_submit);
		materialSubmitButton = (Button) findViewById(R.id.customer_material_submit);
		materialLayout = (RelativeLayout) findViewById(R.id.layout_customer_material);
		submitHistoryLayout = (RelativeLayout) findViewById(R.id.layout_customer_submithistory);
		addInfoText = (TextView) findViewById(R.id.add_info);
		modifyImage = (ImageView) findViewById(R.id.modify_iv);
		saveInfoText = (TextView) findViewById(R.id.save_info);
	}

	/**
	 * 初始化，加载数据
	 */
	private void initAndLoad() {
		// Created before loadDetail so the handler can dismiss it. Each call creates a new dialog,
		// including the reload triggered from onActivityResult.
		loadingDialog = new LoadingDialog(this, R.style.transparentDialog);
		loadDetail();
	}

	/**
	 * 加载客户详情的数据
	 */
	final void loadDetail() {
		Map<String, Object> params = new HashMap<String, Object>();
		// A non-numeric or missing customerId throws NumberFormatException here, before any
		// request is sent.
		params.put("customerId", Long.parseLong(customerId));
		// The request runs asynchronously; its result comes back only through callback.
		new CustomerDetailTask(this, params, true, callback).execute(AppConfig2.getBaseUrl(this) + "/do/customer/manager/customer-select-id-2");
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar(){
		initBackButton();
		setTitleText("客户详情");
		getRightButton().setText("编辑");
	}

	/**
	 * 绑定事件监听
	 */
	private void bindListeners(){
		// The right title button is labelled "编辑" in initTitleBar and opens the edit screen
		// through this listener.
		getRightButton().setOnClickListener(new EditClickListener(this));//编辑点击事件监听
		waitSubmitButton.setOnClickListener(new WaitSubmitClickListener(this));
		addInfoText.setOnClickListener(new AddInfoClickListener(this));
		modifyImage.setOnClickListener(new ModifyClickListener(this));
		materialSubmitButton.setOnClickListener(new MaterialSubmitClickListener(this));
		submitHistoryLayout.setOnClickListener(new SubmitHistoryClickListener(this));
		materialLayout.setOnClickListener(new MaterialClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_customer_detail);
		// Order matters: the id must be read before initAndLoad parses it, and the views must be
		// bound before a response can reach fillDetail.
		readIntent();
		bindViews();
		initAndLoad();
		initTitleBar();
		bindListeners();		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every returned code is passed on to this activity's caller before branching, so the
		// caller sees the child's result even when no branch below matches.
		setResult(resultCode);
		// 114 closes this screen as well, resultCodeRefresh reloads the detail, and 121 shows the
		// returned note text without reloading.
		if (resultCode == 114) {
			setResult(resultCode);
			finish();
		} else if (resultCode == resultCodeRefresh) {
			setResult(resultCode);
			initAndLoad();
		} else if (resultCode == 121) {
			// Expects data to carry an "info" extra. This branch updates only the note views;
			// customerDetail is left unchanged.
			Bundle extras = data.getExtras();
			infoValue = (String) extras.get("info");
			addInfoText.setVisibility(View.GONE);
			modifyImage.setVisibility(View.VISIBLE);
			saveInfoText.setVisibility(View.VISIBLE);
			saveInfoText.setText(infoValue);
		}
	}

	/**
	 * 详情查询成功：记下详情，交给handler显示
	 */
	private static class CustomerDetailCallback implements ResultCallback {
		private final CustomerDetailActivity activity;

		CustomerDetailCallback(CustomerDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			// Stored on the activity so that the handler and the edit and material listeners can
			// read it.
			activity.customerDetail = (CustomerDetail) object;
			activity.handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 显示查到的客户详情
	 */
	private static class CustomerDetailHandler extends Handler {
		private final CustomerDetailActivity activity;

		CustomerDetailHandler(CustomerDetailActivity activity) {
			// Bound to the main looper, so fillDetail runs on the UI thread whichever thread
			// delivers onSuccess.
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
				activity.loadingDialog.dismiss();
			}
			activity.fillDetail(activity.customerDetail);
		}
	}

	/**
	 * 编辑：把详情交给编辑客户页
	 */
	private static class EditClickListener implements View.OnClickListener {
		private final CustomerDetailActivity activity;

		EditClickListener(CustomerDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.customerDetail == null) {
				return;
			}
			Intent intent = new Intent(activity, NewEditCustomerActivity.class);
			// The whole model goes to the edit screen along with the id as a long. Whatever code
			// that screen returns is handled in onActivityResult.
			intent.putExtra("model", activity.customerDetail);
			intent.putExtra("customerId", Long.parseLong(activity.customerId));
			activity.startActivityForResult(intent, activity.requestCodeModify);
		}
	}

	/**
	 * 添加备注
	 */
	private static class AddInfoClickListener implements View.OnClickListener {
		private final CustomerDetailActivity activity;

		AddInfoClickListener(CustomerDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, AddCustomerInfoActivity.class);
			// ModifyClickListener sends this same flag and id, so adding and modifying a note open
			// the note screen identically.
			intent.putExtra("flag", 2);
			intent.putExtra("customerId", Long.parseLong(activity.customerId));
			activity.startActivityForResult(intent, activity.requestCodeAddInfo);
		}
	}

	/**
	 * 修改备注：和添加备注一样以flag 2打开，带客户id提交
	 */
	private static class ModifyClickListener implements View.OnClickListener {
		private final CustomerDetailActivity activity;

		ModifyClickListener(CustomerDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, AddCustomerInfoActivity.class);
			intent.putExtra("flag", 2);
			intent.putExtra("customerId", Long.parseLong(activity.customerId));
			activity.startActivityForResult(intent, activity.requestCodeAddInfo);
		}
	}

	/**
	 * 提交申请：该客户待提交的产品
	 */
	private static class WaitSubmitClickListener implements View.OnClickListener {
		private final CustomerDetailActivity activity;

		WaitSubmitClickListener(CustomerDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, WaitToSubmitProductActivity.class);
			intent.putExtra("customerId", Long.parseLong(activity.customerId));
			activity.startActivity(intent);
		}
	}

	/**
	 * 客户资料：递交该客户的材料
	 */
	private static class MaterialSubmitClickListener implements View.OnClickListener {
		private final CustomerDetailActivity activity;

		MaterialSubmitClickListener(CustomerDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, CommitCustomerMaterialActivity.class);
			// Unlike most listeners, this one passes customerId as the raw string. It also sends
			// the name as currently displayed, not the name read from customerDetail.
			intent.putExtra("customerId", activity.customerId);
			intent.putExtra("customerName", activity.nameText.getText().toString());
			// Sends an empty idCard if the detail has not loaded yet.
			intent.putExtra("idCard", activity.customerDetail == null ? "" : activity.customerDetail.getIdCard());
			intent.putExtra("isFromCustomerDetail", true);
			activity.startActivity(intent);
		}
	}

	/**
	 * 查看申请历史
	 */
	private static class SubmitHistoryClickListener implements View.OnClickListener {
		private final CustomerDetailActivity activity;

		SubmitHistoryClickListener(CustomerDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, SubmitOrderHistory.class);
			intent.putExtra("customerId", Long.parseLong(activity.customerId));
			activity.startActivity(intent);
		}
	}

	/**
	 * 查看资料：该客户已上传的材料
	 */
	private static class MaterialClickListener implements View.OnClickListener {
		private final CustomerDetailActivity activity;

		MaterialClickListener(CustomerDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, UpdateMaterialActivity.class);
			// The id is also passed as a string here. The boolean extra named customerDetail is
			// only a flag, not the model.
			intent.putExtra("customerId", activity.customerId);
			intent.putExtra("customerDetail", true);
			activity.startActivity(intent);
		}
	}
}
