/*
 * Shows one customer's details and lets the user edit and save them. onCreate reads customerId and
 * the option arrays, builds every field disabled, binds listeners, and posts a load request. A
 * successful load fills the fields and contacts; a failed one swaps the form for a retry panel.
 * The title button switches mode and applyEditMode enables inputs and swaps read-only labels for
 * pickers. In editing, the same button runs saveCustomerInfo, which validates, posts the changes
 * and, on success, switches back. Marital status, loan term and borrower are held and sent as
 * indices into their option arrays.
 */
package com.product.yiqianzhuang.activity.mypublish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.Contact;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppUtil;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.dialog.ListDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Customer detail screen. mode 1 is view-only and mode 2 is editing. Data loads in onCreate, and
 * saveCustomerInfo validates and saves.
 */
public class CustomerInfoActivity extends BaseActivity implements View.OnClickListener {
	EditText nameEdit;
	EditText idCardEdit;
	EditText phoneEdit;
	/**
	 * -1 means unset; 0 to 3 follow the order of maritalOptions and the cases in onClick, and the
	 * value is sent to the server as is.
	 */
	int maritalStatus = -1;
	EditText loanAmountEdit; //借款金额
	protected String[] loanStages; // 贷款年限
	TextView loanByStagesCount;
	TextView loanByStagesSpinner;
	/**
	 * Index into loanStages, -1 until loaded or picked; it is saved as "periods" and read back
	 * from it, so the order of loan_by_stages must match the server's numbering.
	 */
	int loanStageIndex = -1;
	EditText companyAddressEdit;
	EditText companyPhoneEdit;
	private RelativeLayout networkErrorLayout;
	private ScrollView contentScrollView;
	private ImageView phoneClear;
	private ImageView idCardClear;
	private ImageView nameClear;
	private ImageView companyPhoneClear;
	private ImageView companyAddressClear;
	private ImageView loanAmountClear;

	public double amountValue;

	ArrayList contacts;
	Button editButton;
	int mode = 1;
	private TextView contactsCountView;
	private RelativeLayout contactsLayout;
	private int fileStatus;
	private long customerId;
	private String replenishReason;
	private TextView maritalStatusView;

	TextView loanUserLabel;
	TextView loanUserSpinner;
	int loanUserIndex = -1; //贷款人选择下标
	/**
	 * Options for the borrower picker; loanUserIndex is saved as "userOf", so this array's order
	 * carries meaning as well.
	 */
	String[] loanUserOptions;

	/**
	 * Ordered to match the maritalStatus values 0 to 3 assigned in onClick.
	 */
	TextView[] maritalOptions;

	private RelativeLayout maritalLayout;

	private RelativeLayout loanUserLayout;

	private RelativeLayout loanByStagesLayout;

	/**
	 * 初始化title
	 */
	private void setupTitleBar() {
		setTitleText("客户详情");
		initBackButton();
		editButton = getRightButton();
		editButton.setText("编辑");
		editButton.setTextColor(getResources().getColor(R.color.main_color));
		editButton.setOnClickListener(new CustomerEditClickListener(this));

	}
	
	/**
	 * Passes the current contacts and customerId under request code 115; ContacteListActivity
	 * answers with result code 116, which onActivityResult handles.
	 */
	private void openContactList() {
		final Intent intent = new Intent(this, ContacteListActivity.class);
		intent.putExtra("contactsModels", contacts);
		intent.putExtra("customerId", customerId);
		startActivityForResult(intent, 115);
	}
	
	/**
	 * 刷新选择婚姻状况UI
	 */
	void refreshMaritalStatus() {
		// Only the option at index maritalStatus is highlighted, and its text is copied to the
		// read-only label; with -1 every option is plain and the label keeps its previous text.
		for(int i = 0; i < maritalOptions.length; i ++){
			if(i == maritalStatus){
				maritalOptions[i].setBackgroundResource(R.drawable.bg_for_choicd_customer_info);
				maritalOptions[i].setTextColor(getResources().getColor(R.color.white));
				maritalStatusView.setText(maritalOptions[i].getText().toString());
			}else{
				maritalOptions[i].setBackgroundResource(R.drawable.bg_un_choicd_customer_info);
				maritalOptions[i].setTextColor(Color.parseColor("#444444"));
			}
		}

	}
	
	/**
	 * Each field gets its own listener pair bound to that field's clear icon.
	 */
	private void bindClearButton(EditText edit, ImageView clear) {
		clear.setOnClickListener(new ClearFieldClickListener(this, clear, edit));
		edit.addTextChangedListener(new ClearButtonWatcher(this, clear));
	}
	
	/**
	 * 获取客户资料详情
	 */
	final void loadCustomerInfo() {
		
		final HashMap params = new HashMap();
		params.put("customerId",customerId);
		params.put("isAllContacts", 0);
		// The response is handled in CustomerInfoLoadTask; the error panel's retry button runs
		// this method again.
		new CustomerInfoLoadTask(this, this, params, true).execute(AppUtil.getBaseUrl()+"/do/salesman/elecapply/customer-info");
	}
	
	/**
	 * 获取前调界面的数据
	 */
	private void readIntentExtras() {
			customerId = getIntent().getLongExtra("customerId", 0);
			replenishReason = getIntent().getStringExtra("replenishReason");
			fileStatus = getIntent().getIntExtra("fileStatus", 0);
			// The option arrays are loaded here, before initContentViews, because initLoanViews
			// and the pickers index into them.
			loanStages = getResources().getStringArray(R.array.loan_by_stages);
			loanUserOptions = getResources().getStringArray(R.array.loan_user_of);
	}
	
	private void bindListeners() {
		// The retry button sits inside the error layout, so it is found through
		// networkErrorLayout.
		final View errorRetry = networkErrorLayout.findViewById(R.id.re_rehush_bt);
		errorRetry.setOnClickListener(new RetryClickListener(this));

		// The activity handles clicks on the marital options and the contacts row itself, in
		// onClick's switch on view id.
		for(int i = 0; i < maritalOptions.length; i ++){
			maritalOptions[i].setOnClickListener(this);
		}
		bindClearButton(phoneEdit, phoneClear);
		bindClearButton(idCardEdit, idCardClear);
		bindClearButton(nameEdit, nameClear);
		bindClearButton(companyPhoneEdit, companyPhoneClear);
		bindClearButton(loanAmountEdit, loanAmountClear);
		bindClearButton(companyAddressEdit, companyAddressClear);
		
		contactsLayout.setOnClickListener(this);

		// 贷款人选项
		loanUserSpinner.setOnClickListener( new LoanUserClickListener(this));

		loanByStagesSpinner.setOnClickListener( new LoanStagesClickListener(this) );

	}
	
	/**
	 * 验证输入框的参数
	 */
	private boolean validateInput() {
		// 验证身份证
		if(idCardEdit.getText().toString().trim().equals("")){
			// Checks stop at the first failure and each shows one toast; true is returned only
			// when every check passes. An empty phone number passes, otherwise it must be exactly
			// 11 characters after trimming.
			Toast.makeText(this, "请填写客户身份证号码", Toast.LENGTH_SHORT).show();
		}else if(!AppUtil.isValidIdCard(idCardEdit.getText().toString().trim())){
			Toast.makeText(this, "请填写正确的身份证号码", Toast.LENGTH_SHORT).show();
		}else if(!phoneEdit.getText().toString().trim().equals("") && phoneEdit.getText().toString().trim().length()!=11){
			Toast.makeText(this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
		}else{
			//获取借款金额，输入框的值
			String loanAmount=loanAmountEdit.getText().toString().trim();
			// Example: "12.34" has two characters after the dot and is rejected, while "12.3" goes
			// on to the range check. Without a dot the substring is the whole string, but
			// containsdot is false, so the rule does not apply.
			final boolean containsdot = loanAmount.indexOf(".") != -1;
			final boolean lessthantwo = loanAmount.substring( loanAmount.indexOf(".") + 1 ).length() >= 2;
			//借款金额小数点后不能超过一位
			if (containsdot && lessthantwo) {
				Toast.makeText(this, "贷款金额小数点后不能超过1位", Toast.LENGTH_LONG).show();
			} else if( !loanAmount.equals("") && (loanAmount.equals(".") || 0.1 > Double.parseDouble(loanAmount) || Double.parseDouble(loanAmount)  > 999.9)){
				Toast.makeText(this, "贷款金额请输入0.1-999.9之间", Toast.LENGTH_LONG).show();
			}else if( companyPhoneEdit.getText().toString().trim().getBytes().length > 15 ){
				Toast.makeText(this, "您输入公司电话过长请重新输入", Toast.LENGTH_SHORT).show();
			} else {
				return true;
			}
		}
		return false;
	}
	
	private void initContentViews() {
		networkErrorLayout =(RelativeLayout) findViewById(R.id.network_suck_layout);
		contentScrollView = (ScrollView) findViewById(R.id.customer_info_layout);
		initBasicViews();
		initLoanViews();
		// Starts empty so openContactList has a list even before the load returns.
		contacts = new ArrayList();
	}
	
	private void initLoanViews() {
		// 贷款
		loanAmountEdit = (EditText) findViewById(R.id.loan_count_et);
		loanAmountClear = (ImageView) findViewById(R.id.loan_count_cancel);
		// Starts disabled like the basic fields, until applyEditMode enables it in mode 2.
		loanAmountEdit.setEnabled(false);

		// 贷款年限
		loanByStagesCount = (TextView) findViewById(R.id.loan_by_stages_count);
		loanByStagesLayout = (RelativeLayout) findViewById(R.id.loan_by_stages_rl);
		loanByStagesSpinner = (TextView) findViewById(R.id.loan_by_stages_spinner);
		// During onCreate both indices are still -1, so the picker labels keep their layout text
		// until a load or a pick sets them.
		if (loanStageIndex >= 0) {
			loanByStagesSpinner.setText(loanStages[loanStageIndex]);
		}
		
		loanUserLabel = (TextView) findViewById(R.id.loan_user_tv);
		loanUserLayout = (RelativeLayout) findViewById(R.id.loan_user_rl);
		loanUserSpinner = (TextView) findViewById(R.id.loan_user_spinner);
		if(loanUserIndex >= 0){
			loanUserSpinner.setText(loanUserOptions[loanUserIndex]);
		}
		
		contactsCountView = (TextView) findViewById(R.id.contacts_count_tv);
		contactsLayout = (RelativeLayout) findViewById(R.id.contacts_info_rl);
	}
	
	/**
	 * 初始化输入框，编辑框
	 */
	private void initBasicViews() {
		nameEdit = (EditText) findViewById(R.id.customer_info_name);
		nameClear = (ImageView) findViewById(R.id.name_of_cancel);
		idCardEdit = (EditText) findViewById(R.id.customer_info_idcard);
		idCardClear = (ImageView) findViewById(R.id.idcard_of_cancel);
		// 婚姻状态
		maritalStatusView = (TextView) findViewById(R.id.marital_status);
		maritalLayout = (RelativeLayout) findViewById(R.id.choice_marital_status);
		maritalOptions = new TextView[] {(TextView) findViewById(R.id.un_married), (TextView) findViewById(R.id.married),
				(TextView) findViewById(R.id.dissociaton), (TextView) findViewById(R.id.widowed)};

		phoneEdit = (EditText) findViewById(R.id.customer_info_phone);
		phoneClear = (ImageView) findViewById(R.id.phone_of_cancel);
		
		companyPhoneEdit = (EditText) findViewById(R.id.company_phone);
		companyPhoneClear = (ImageView) findViewById(R.id.company_phone_cancel);
		companyAddressEdit = (EditText) findViewById(R.id.company_address_et);
		companyAddressClear = (ImageView) findViewById(R.id.company_address_et_cancel);
		
		// Everything starts read-only. applyEditMode re-enables name, phone, company phone,
		// company address and the loan amount, but not the ID card field, which stays disabled in
		// both modes.
		nameEdit.setEnabled(false);
		idCardEdit.setEnabled(false);
		phoneEdit.setEnabled(false);
		companyPhoneEdit.setEnabled(false);
		companyAddressEdit.setEnabled(false);
	}
	
	/**
	 * 更新编辑模式
	 * @param editText
	 * @param clearButton
	 */
	protected void updateClearButton(EditText editText, ImageView clearButton) {
		// A mode other than 1 or 2 leaves the field untouched. In mode 2 the clear icon appears
		// only when the field already holds non-blank text; later typing is tracked by
		// ClearButtonWatcher.
		if (mode == 1) { //模式1为查看
			editText.setEnabled(false);
			clearButton.setVisibility(View.GONE);
		} else if (mode == 2) {
			editText.setFocusableInTouchMode(true);
			editText.setEnabled(true);
			// Focus is requested for each field in turn, so after applyEditMode the last one
			// updated, loanAmountEdit, holds focus.
			editText.requestFocus();
			if (clearButton != null) {
				if (editText.getText().toString().trim().equals("")) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	public void showNetworkError( boolean show ) {
		// The two views are always opposite: the error panel replaces the form, and the form
		// replaces the panel.
		networkErrorLayout.setVisibility( show ? View.VISIBLE : View.GONE );
		contentScrollView.setVisibility( show ? View.GONE : View.VISIBLE );
	}
	
	
	/**
	 * 跟新保存界面的数据
	 */
	protected void saveCustomerInfo() {
		if (validateInput()) {
			final HashMap params = new HashMap();
			// Only non-blank text fields and non-negative indices are added; customerId, idCard
			// and modifyType are always included.
			params.put("customerId",customerId);
			params.put("idCard", idCardEdit.getText().toString().trim());
			params.put("modifyType", 1);
			if(!nameEdit.getText().toString().trim().equals("")){ //姓名
				params.put("name", nameEdit.getText().toString().trim());
			};
			//客户电话
			if(!phoneEdit.getText().toString().trim().equals("")){
				params.put("mobile", phoneEdit.getText().toString().trim());
			};
			//公司电话
			if(!companyPhoneEdit.getText().toString().trim().equals("")){
					params.put("companyPhone", companyPhoneEdit.getText().toString().trim());
			};
			//公司地址
			if(!companyAddressEdit.getText().toString().trim().equals("")){
					params.put("companyAdd", companyAddressEdit.getText().toString().trim());
			};
			//借款金额
			if(!loanAmountEdit.getText().toString().trim().equals("")){
				// validateInput has already parsed this text as a double in range, e.g. "12.5" is
				// sent as 12.5f.
				params.put("amount", Float.parseFloat(loanAmountEdit.getText().toString().trim()));
			};
			//姓名
			if(!nameEdit.getText().toString().trim().equals("")){
				params.put("name", nameEdit.getText().toString().trim());
			};
			//婚姻状态
			if(maritalStatus>=0){
				params.put("maritalStatus",maritalStatus);
			}
			//贷款期限
			if(loanStageIndex>=0){
				params.put("periods",loanStageIndex);
			}
			//贷款人
			if(loanUserIndex>=0){
				params.put("userOf",loanUserIndex);
			}
			//保存客户修改的信息
			new CustomerInfoSaveTask(this, params, true, new SaveResultCallback(this)).execute(AppUtil.getBaseUrl()+"/do/customer/manager/present-customer-modify");
		}
	}
	
	protected void applyEditMode() {
		updateClearButton(nameEdit, nameClear);
		updateClearButton(phoneEdit, phoneClear);
		updateClearButton(companyPhoneEdit, companyPhoneClear);
		updateClearButton(companyAddressEdit, companyAddressClear);
		// In mode 2 each read-only label is hidden and its picker row is shown; in mode 1 the
		// reverse holds.
		maritalLayout.setVisibility( mode == 2 ? View.VISIBLE : View.GONE );
		maritalStatusView.setVisibility( mode == 2 ? View.GONE : View.VISIBLE );
		updateClearButton(loanAmountEdit, loanAmountClear);
		loanByStagesCount.setVisibility( mode == 2 ? View.GONE : View.VISIBLE );
		loanByStagesLayout.setVisibility( mode == 2 ? View.VISIBLE : View.GONE );
		
		//贷款人
		loanUserLabel.setVisibility( mode == 2 ? View.GONE : View.VISIBLE );
		loanUserLayout.setVisibility( mode == 2 ? View.VISIBLE : View.GONE );
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 116 is acted on and the request code is not checked; any other result,
		// including a back press that sets no result, keeps the current contacts.
		if (resultCode == 116) {
			contacts = (ArrayList) data.getSerializableExtra("contactList");
		}
	}
	
	@Override
	public void onClick(View v) {
		// The values 0 to 3 match the order of maritalOptions, so refreshMaritalStatus highlights
		// the tapped option.
		switch (v.getId()) {
		case R.id.un_married:
			maritalStatus = 0;
			refreshMaritalStatus();
			break;
		case R.id.married:
			maritalStatus = 1;
			refreshMaritalStatus();
			break;
		case R.id.dissociaton:
			maritalStatus = 2;
			refreshMaritalStatus();
			break;
		case R.id.widowed:
			maritalStatus = 3;
			refreshMaritalStatus();
			break;
		case R.id.contacts_info_rl:
			openContactList();
			break;
		}
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_customer_info);
		readIntentExtras();
		setupTitleBar();
		initContentViews();
		bindListeners();
		// readIntentExtras must precede initContentViews, which reads the option arrays, and the
		// views must exist before bindListeners and the load touch them.
		loadCustomerInfo(); // 装去客户资料
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// needRefresh is read from another screen's shared instance and counts as false when that
		// instance is absent.
		boolean needRefresh = PersonalAllOrderActivity.getInstance() != null && PersonalAllOrderActivity.getInstance().needRefresh;
		if(needRefresh){
			// 需要刷新时，重置补充原因和资料状态
			replenishReason = "";
			fileStatus = 2;
		}
	}
	


	/**
	 * 输入框有内容时（编辑中）显示它的清除按钮
	 */
	private static class ClearButtonWatcher implements TextWatcher {
		private final CustomerInfoActivity activity;
		private final ImageView clear;

		ClearButtonWatcher(CustomerInfoActivity activity, ImageView clear) {
			this.activity = activity;
			this.clear = clear;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Mode is read on each change, so text filled in by the load while viewing never shows
			// a clear icon.
			clear.setVisibility(activity.mode == 2 && s.toString().trim().length() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/** 清除输入框 */
	private static class ClearFieldClickListener implements View.OnClickListener {
		private final CustomerInfoActivity activity;
		private final ImageView clear;
		private final EditText edit;

		ClearFieldClickListener(CustomerInfoActivity activity, ImageView clear, EditText edit) {
			this.activity = activity;
			this.clear = clear;
			this.edit = edit;
		}

		@Override
		public void onClick(View v) {
			// Setting empty text also fires the field's ClearButtonWatcher, which hides the icon
			// for blank text; it is hidden here as well.
			edit.setText("");
			clear.setVisibility(View.GONE);
		}
	}

	/** 编辑：进入编辑；编辑中为保存 */
	private static class CustomerEditClickListener implements View.OnClickListener {
		private final CustomerInfoActivity activity;

		CustomerEditClickListener(CustomerInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// One button serves both roles. The first tap in mode 1 enters editing and relabels
			// the button 保存; every later tap saves, and only a successful save returns to mode 1.
			if (activity.mode == 1) {
				activity.mode = 2;
				activity.editButton.setText("保存");
				activity.applyEditMode();
			} else {
				activity.saveCustomerInfo();
			}
		}
	}

	/** 重新加载客户资料 */
	private static class RetryClickListener implements View.OnClickListener {
		private final CustomerInfoActivity activity;

		RetryClickListener(CustomerInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.loadCustomerInfo();
		}
	}

	/** 选贷款年限 */
	private static class LoanStagesClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {
		private final CustomerInfoActivity activity;
		private ListDialog dialog;

		LoanStagesClickListener(CustomerInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// A new dialog is built per tap and preselects the current index; the field keeps it
			// so onItemClick can dismiss it.
			dialog = new ListDialog(activity);
			dialog.setItems(activity.loanStages);
			if (activity.loanStageIndex >= 0) {
				dialog.setSelection(activity.loanStageIndex);
			}
			dialog.setOnItemSelectedListener(this);
			dialog.show();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Both the picker text and the read-only label are updated, so either mode shows the
			// same choice.
			activity.loanStageIndex = position;
			activity.loanByStagesSpinner.setText(activity.loanStages[position]);
			activity.loanByStagesCount.setText(activity.loanStages[position]);
			dialog.dismiss();
		}
	}

	/** 选贷款人 */
	private static class LoanUserClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {
		private final CustomerInfoActivity activity;
		private ListDialog dialog;

		LoanUserClickListener(CustomerInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Same pattern as LoanStagesClickListener, over loanUserOptions and loanUserIndex.
			dialog = new ListDialog(activity);
			dialog.setItems(activity.loanUserOptions);
			if (activity.loanUserIndex >= 0) {
				dialog.setSelection(activity.loanUserIndex);
			}
			dialog.setOnItemSelectedListener(this);
			dialog.show();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.loanUserIndex = position;
			activity.loanUserSpinner.setText(activity.loanUserOptions[position]);
			activity.loanUserLabel.setText(activity.loanUserOptions[position]);
			dialog.dismiss();
		}
	}

	/**
	 * 客户资料：填入各项；加载失败时显示网络错误（可点重试）
	 */
	private static class CustomerInfoLoadTask extends HttpPostTask {
		private final CustomerInfoActivity activity;

		CustomerInfoLoadTask(CustomerInfoActivity activity, Context context, Map<String, ?> params, boolean showProgress) {
			super(context, params, showProgress, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			// optString gives an empty string for a missing key, so absent fields clear their
			// inputs instead of failing.
			JSONObject info = (JSONObject) datas;
			activity.nameEdit.setText(info.optString("name"));
			activity.idCardEdit.setText(info.optString("idCard"));
			activity.phoneEdit.setText(info.optString("mobile"));
			activity.companyPhoneEdit.setText(info.optString("companyPhone"));
			activity.companyAddressEdit.setText(info.optString("companyAdd"));
			double amount = info.optDouble("amount", 0);
			// A zero or missing amount leaves the field empty; otherwise double formatting
			// applies, e.g. 10 becomes "10.0".
			activity.loanAmountEdit.setText(amount > 0 ? String.valueOf(amount) : "");
			// A missing status gives -1, which refreshMaritalStatus shows with no option
			// highlighted.
			activity.maritalStatus = info.optInt("maritalStatus", -1);
			activity.refreshMaritalStatus();
			int periods = info.optInt("periods", -1);
			// Missing or out-of-range codes are ignored and leave any previous choice in place.
			if (periods >= 0 && periods < activity.loanStages.length) {
				activity.loanStageIndex = periods;
				activity.loanByStagesSpinner.setText(activity.loanStages[periods]);
				activity.loanByStagesCount.setText(activity.loanStages[periods]);
			}
			int userOf = info.optInt("userOf", -1);
			if (userOf >= 0 && userOf < activity.loanUserOptions.length) {
				activity.loanUserIndex = userOf;
				activity.loanUserSpinner.setText(activity.loanUserOptions[userOf]);
				activity.loanUserLabel.setText(activity.loanUserOptions[userOf]);
			}
			// The list is rebuilt from scratch on each load, so a retried load does not duplicate
			// contacts.
			activity.contacts = new ArrayList();
			JSONArray contacts = info.optJSONArray("contacts");
			for (int i = 0; contacts != null && i < contacts.length(); i++) {
				JSONObject row = contacts.optJSONObject(i);
				Contact contact = new Contact();
				contact.setName(row.optString("name"));
				contact.setRelation(row.optString("relation"));
				contact.setMobile(row.optString("mobile"));
				activity.contacts.add(contact);
			}
			activity.contactsCountView.setText(activity.contacts.size() + "人");
			// Success hides the error panel, so a retry that works brings the form back.
			activity.showNetworkError(false);
		}

		@Override
		protected void onFail(String message) {
			// super.onFail runs first; the error panel with its retry button is then shown.
			super.onFail(message);
			activity.showNetworkError(true);
		}
	}

	/** 保存客户资料 */
	private static class CustomerInfoSaveTask extends HttpPostTask {

		/**
		 * Adds nothing to HttpPostTask beyond passing the callback through.
		 */
		CustomerInfoSaveTask(Context context, Map<String, ?> params, boolean showProgress, ResultCallback callback) {
			super(context, params, showProgress, callback);
		}
	}

	/** 保存成功：回到查看 */
	private static class SaveResultCallback implements ResultCallback {
		private final CustomerInfoActivity activity;

		SaveResultCallback(CustomerInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
			// Back to viewing: applyEditMode disables the fields and hides the clear icons again.
			activity.mode = 1;
			activity.editButton.setText("编辑");
			activity.applyEditMode();
		}
	}
}
