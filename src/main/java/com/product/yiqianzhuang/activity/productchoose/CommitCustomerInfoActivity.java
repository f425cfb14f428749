/*
 * Collects a customer's name, ID number, phone, loan amount and personal-or-company type for one
 * loan product and posts them as an application. onCreate reads the intent extras first, because
 * the view binding, form filling and listeners that follow all branch on the customer and on the
 * three origin flags. The product is either fixed by the caller (isFromLenderName) or picked on a
 * chooser screen, and an existing customer can be picked from the customer manager; both answers
 * arrive in onActivityResult. Submit runs validateForm, which shows the first failing rule as a
 * toast, then sends the form and blocks repeat taps through the submitting flag until the request
 * answers.
 */
package com.product.yiqianzhuang.activity.productchoose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.customermanager.CustomerManagerActivity;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerInfo;
import com.product.yiqianzhuang.model.Customer2;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.dialog.LoadingDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommitCustomerInfoActivity extends BaseActivity {
	private ImageView addCustomerButton;
	private TextView productTypeView;
	private TextView companyNameView;
	EditText nameEdit;
	EditText idEdit;
	EditText telEdit;
	EditText amountEdit;
	private TextView personalTab;
	private TextView companyTab;
	/**
	 * Chosen product (lender) id; 0 means none is chosen, and validateForm then refuses to submit.
	 */
	int productId;
	/**
	 * Customer kind the product accepts (0 either, 1 personal, 2 company), compared with
	 * customerType during validation.
	 */
	private int clientType;
	/**
	 * Customer kind picked on the tabs or taken from a chosen customer: 1 personal, 2 company, 0
	 * not yet chosen.
	 */
	int customerType;
	Customer2 customer;
	/**
	 * Labels appended to the product name, indexed by clientType (0 either, 1 personal, 2
	 * company), so clientType must stay within 0 to 2 wherever it indexes this array.
	 */
	private final String [] typeLabels = new String[]{"(个人/企业)","(个人)","(企业)"};
	boolean fromCheckNum;
	private boolean fromLenderName;
	boolean fromCustomerInfo;
	private final int requestCodeProduct = 100;
	private final int requestCodeLender = 101;
	private final int requestCodeCustomer = 102;
	LoadingDialog loadingDialog;
	/**
	 * Set when a submit request starts and cleared when it succeeds or fails; while it is true
	 * validateForm returns false, so a second tap sends nothing.
	 */
	boolean submitting = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 110 marks a customer picked in the customer manager: the fields are filled
		// and the matching type tab is highlighted. Any other result that carries data is read as
		// a product choice.
		if(resultCode == 110&&data!=null){//选择已有客户的回调
			CustomerInfo customerInfo = (CustomerInfo) data.getSerializableExtra("model");
			customerType = customerInfo.getClientType();
			nameEdit.setText(customerInfo.getName());
			telEdit.setText(customerInfo.getMobile());
			idEdit.setText(customerInfo.getIdCard());
			
			updateTypeTabs(customerType);
		}else if(data!=null){
			// Missing extras default to -1 for the id and 0 (either type) for the client type,
			// which then indexes typeLabels.
			productId = data.getIntExtra("lenderid",-1);
			clientType = data.getIntExtra("clientType",0);
			productTypeView.setText(data.getStringExtra("lendername")+ typeLabels[clientType]);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_commitcustomerinfo);
		// initViews only reads intent extras, and it must run before bindViews, fillForm and
		// bindListeners, which all use the customer, clientType and origin flags it sets.
		initViews();
		initTitleBar();
		bindViews();
		fillForm();
		bindListeners();
	}

	/**
	 * 设置页面监听器。
	 */
	private void bindListeners()
	{
		addCustomerButton.setOnClickListener(new AddCustomerClickListener(this));
		findViewById(R.id.commit_customer_info_submit).setOnClickListener(new SubmitClickListener(this));
		((Button)findViewById(R.id.commitcustomerinfo_btn_close)).setOnClickListener(new CloseClickListener(this));
		
		// When the caller fixes the product, its name and id come from the passed customer and the
		// label cannot be tapped. Otherwise tapping the label opens the product chooser, whose
		// answer onActivityResult reads.
		if(fromLenderName)
		{
			productTypeView.setText(customer.getLenderName() + typeLabels[clientType]);
			productId = customer.getLenderId();
		}
		else
		{
			productTypeView.setOnClickListener(new ProductTypeClickListener(this));
		}
		
		personalTab.setOnClickListener(new PersonalTabClickListener(this));
		companyTab.setOnClickListener(new CompanyTabClickListener(this));
	}

	/**
	 * 填充页面。
	 */
	private void fillForm()
	{
		// The dialog is created even when no customer was passed, because the submit listener
		// shows it.
		loadingDialog = new LoadingDialog(this, R.style.transparentDialog);
		// Without a customer nothing is prefilled and the amount field gets no range watcher.
		if(null != customer)
		{
			companyNameView.setText(customer.getCompanyName());
			// 1为个人，2为企业，0为未知
			updateTypeTabs(customerType);
			
			TextView adressView = (TextView) findViewById(R.id.tv_commitcustomerinfo_coutomeradress);
			adressView.setText(customer.getAddress());
			
			// Clamps the amount to 1..999 while the user types; see AmountTextWatcher.
			bindAmountWatcher(amountEdit, 1, 999);
			// Shows the product label when a product id is set and clientType is not -1, for
			// example the lender name followed by "(个人)" for clientType 1.
			if(0 != productId && -1 != clientType){
				productTypeView.setText(customer.getLenderName());
				productTypeView.setText(customer.getLenderName() + typeLabels[clientType]);
			}
			// When the screen is opened from the number check or from customer info, the
			// customer's own name, ID and phone are copied in. A lender list request is then
			// posted with the customer's city and company.
			if(fromCheckNum||fromCustomerInfo){
				nameEdit.setText(customer.getName());
				//客户身份证
				if(customer.getIdCard()!=null&&!customer.getIdCard().equals("")){
					idEdit.setText(customer.getIdCard());
				}
				//客户联系方式
				if(customer.getTel()!=null){
					telEdit.setText(customer.getTel());
				}
				//请求贷款产品列表
				HashMap<String, Object> req = new HashMap<String,Object>();
				req.put("cityId",customer.getCityId());
				req.put("companyId",customer.getCompanyId());
				new LenderListTask(this,this,req,false).execute(AppConfig2.getBaseUrl(this)+"/do/salesman/lender/lender-list");
			}
		}
	}
	
	/**更新企业与个人标签 */
	private void updateTypeTabs(int type)
	{
		// Highlights the personal tab for 1 and the company tab for 2 and resets the other one;
		// any other value leaves both tabs unchanged.
		switch(type){
		case 1://1为个人
			companyTab.setBackgroundResource(R.drawable.loan_personal_company_background);
			companyTab.setTextColor(Color.BLACK);
			personalTab.setBackgroundResource(R.drawable.loan_personal_company_choiced);
			personalTab.setTextColor(Color.WHITE);
			break;
		case 2://2为企业
			personalTab.setBackgroundResource(R.drawable.loan_personal_company_background);
			personalTab.setTextColor(Color.BLACK);
			companyTab.setBackgroundResource(R.drawable.loan_personal_company_choiced);
			companyTab.setTextColor(Color.WHITE);
			break;
		default:
		}
	}
	
	/**绑定EditText金额范围过滤器
	 * 
	 * @param editText
	 * @param start
	 * @param end
	 */
	private void bindAmountWatcher(EditText editText,int start,int end){
		// The watcher keeps a reference to the field so that it can rewrite the text it is
		// watching.
		AmountTextWatcher amountTextWatcher = new AmountTextWatcher(this,start,editText,end);
		editText.addTextChangedListener(amountTextWatcher);
	}

	/**
	 * 初始化界面元素。
	 */
	private void bindViews() 
	{
		addCustomerButton = (ImageView) findViewById(R.id.imv_addcustomer);
		nameEdit = (EditText) findViewById(R.id.et_commitcustomerinfo_customername);
		amountEdit = (EditText) findViewById(R.id.et_commitcustomerinfo_amount);
		idEdit = (EditText) findViewById(R.id.et_commitcustomerinfo_id);
		telEdit = (EditText) findViewById(R.id.et_commitcustomerinfo_tel);
		productTypeView = (TextView) findViewById(R.id.tv_commitcustomerinfo_producttype);
		personalTab = (TextView) findViewById(R.id.loan_customer_personal);
		companyTab = (TextView) findViewById(R.id.loan_customer_company);
		companyNameView = (TextView) findViewById(R.id.tv_commitcustomerinfo_companyname);
		
		// Focus starts on the name field, so the editor actions below step from name to ID to
		// phone.
		nameEdit.requestFocus();
		
		if(fromLenderName)//去掉产品类型的图标
			productTypeView.setCompoundDrawables(null, null, null, null);
		// When opened from customer info, the type comes from the customer and the pick-customer
		// button is hidden; fillForm then highlights that type. This reads customer, so this
		// origin needs the customer extra.
		if(fromCustomerInfo){
			customerType = customer.getCustomerType();
			addCustomerButton.setVisibility(View.GONE);
		}	
		
		//设置软键盘监听器
		nameEdit.setOnEditorActionListener(new NameActionListener(this));//姓名
		idEdit.setOnEditorActionListener(new IdActionListener(this));//身份证
		amountEdit.setOnEditorActionListener(new AmountActionListener(this));//金额
	}
	
	/**
	 * 设置标题栏。
	 */
	private void initTitleBar()
	{
		initBackButton();
		setTitleText("提交客户信息");
	}

	/**
	 * 读取页面传过来的序列化数据。
	 */
	private void initViews() 
	{
		customer = (Customer2) getIntent().getSerializableExtra("customer");
		
		fromCheckNum = getIntent().getBooleanExtra("isFromCheckNum", false);
		fromLenderName = getIntent().getBooleanExtra("isFromLenderName", false);
		fromCustomerInfo = getIntent().getBooleanExtra("isFromCustomerInfo", false);
		
		// When the caller fixes the product, clientType comes from its own extra and productId is
		// set later in bindListeners from the customer. Otherwise both values come from the
		// customer, if one was passed.
		if(fromLenderName){
			clientType = getIntent().getIntExtra("clientType", 0);
		}else if(customer != null){
			productId = customer.getLenderId();
			clientType = customer.getClientType();
		}
	}
	
	/**
	 * 表单验证
	 */
	final boolean validateForm() 
	{
		// 验证输入
		String name=nameEdit.getText().toString().trim();

		// Rules are checked in this order and only the first one that fails is shown. The method
		// returns true only when every rule passes and no submit is in progress.
		if(productId==0)//贷款产品
		{
			Toast.makeText(CommitCustomerInfoActivity.this, "请选择产品", Toast.LENGTH_SHORT).show();
		}
		else 
			if(name.equals(""))//客户姓名
			{
				Toast.makeText(CommitCustomerInfoActivity.this, "客户姓名不能为空", Toast.LENGTH_SHORT).show();
			}
			else 
				if(!(AppConfig2.isChinese(name))||name.length() < 2 || name.length() > 5)
				{
					Toast.makeText(CommitCustomerInfoActivity.this, "客户姓名只能为2~5个中文字符", Toast.LENGTH_SHORT).show();
				}
				else 
					if(customerType == 0)//客户类型
					{
							Toast.makeText(CommitCustomerInfoActivity.this, "请选择客户类型", Toast.LENGTH_SHORT).show();
					}
					else 
						if(idEdit.getText().toString().trim()==null||idEdit.getText().toString().trim().equals(""))//身份证号码
						{
								Toast.makeText(CommitCustomerInfoActivity.this, "身份证号码不能为空", Toast.LENGTH_SHORT).show();
						}
						else 
							if(amountEdit.getText().toString().trim().equals("0")||amountEdit.getText().toString().trim().equals("0.0"))
							{
								Toast.makeText(CommitCustomerInfoActivity.this, "贷款金额为0.1~999", Toast.LENGTH_SHORT).show();
							}
							else 
								if(!AppConfig2.isIdCardNumber(idEdit.getText().toString().trim())&&!idEdit.getText().toString().trim().equals(""))//身份证格式
								{
										Toast.makeText(CommitCustomerInfoActivity.this, "身份证号格式错误", Toast.LENGTH_SHORT).show();
								}
								else 
									if(!AppConfig2.isMobileNumber(telEdit.getText().toString().trim())&&!telEdit.getText().toString().trim().equals(""))//手机格式
									{
											Toast.makeText(CommitCustomerInfoActivity.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
									}
									else 
										if(clientType==1&&clientType!=customerType)//产品要求1个人2企业,是否与客户类型匹配
										{
												Toast.makeText(CommitCustomerInfoActivity.this, "所选产品不适合企业客户", Toast.LENGTH_SHORT).show();
										}
										else 
											if(clientType==2&&clientType!=customerType)
											{
														Toast.makeText(CommitCustomerInfoActivity.this, "所选产品不适合个人客户", Toast.LENGTH_SHORT).show();
											}
			else if(!submitting)
				return true;
		// Reached after any failed rule, or when every rule passes while a submit is still
		// running.
		return false;
}

	/**
	 * 添加按钮：到客户管理里选一个已有客户（结果码110带回客户）
	 */
	private static class AddCustomerClickListener implements View.OnClickListener {
		private final CommitCustomerInfoActivity activity;

		AddCustomerClickListener(CommitCustomerInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, CustomerManagerActivity.class);
			intent.putExtra("isFromCommitCustomerInfo", true);
			activity.startActivityForResult(intent, activity.requestCodeCustomer);
		}
	}

	/**
	 * 提交：表单通过检查后，把客户信息和所选产品作为一个申请提交
	 */
	private static class SubmitClickListener implements View.OnClickListener {
		private final CommitCustomerInfoActivity activity;

		SubmitClickListener(CommitCustomerInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// A failed rule has already shown its toast, so nothing is sent.
			if (!activity.validateForm()) {
				return;
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("name", activity.nameEdit.getText().toString().trim());
			params.put("idCard", activity.idEdit.getText().toString().trim());
			params.put("mobile", activity.telEdit.getText().toString().trim());
			params.put("loanAmount", activity.amountEdit.getText().toString().trim());
			params.put("clientType", activity.customerType);
			// customer is dereferenced here and below, so this path needs the customer extra.
			params.put("cityId", activity.customer.getCityId());
			// applyInfo holds one object that pairs the customer's company id with the chosen
			// product id.
			JSONArray applyInfo = new JSONArray();
			try {
				applyInfo.put(new JSONObject().put("companyId", activity.customer.getCompanyId())
						.put("lenderId", activity.productId));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put("applyInfo", applyInfo);
			// The flag is set before the request starts, so a second tap fails validateForm until
			// the task answers.
			activity.submitting = true;
			activity.loadingDialog.show();
			new SubmitCustomerTask(activity, params).execute(AppConfig2.getBaseUrl(activity)
					+ "/do/salesman/elecApply/elecApply-add");
		}
	}

	/**
	 * 提交申请：成功时提示并关闭本页（结果为RESULT_OK），失败时提示原因，可再次提交
	 */
	private static class SubmitCustomerTask extends HttpPostTask {
		private final CommitCustomerInfoActivity activity;

		SubmitCustomerTask(CommitCustomerInfoActivity activity, HashMap<String, Object> params) {
			// Passes false where the other tasks pass their showProgress flag, and passes no
			// callback. loadingDialog, shown by the submit listener, covers the wait, and the two
			// overrides below handle the outcome.
			super(activity, params, false, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			activity.submitting = false;
			activity.loadingDialog.dismiss();
			Toast.makeText(activity, "提交成功，已加入待提交订单", Toast.LENGTH_SHORT).show();
			// RESULT_OK tells the screen that started this one that the application was added.
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}

		@Override
		protected void onFail(String message) {
			// Clearing the flag lets the user correct the form and submit again.
			activity.submitting = false;
			activity.loadingDialog.dismiss();
			super.onFail(message);
		}
	}

	/**
	 * 关闭按钮：关闭本页
	 */
	private static class CloseClickListener implements View.OnClickListener {
		private final CommitCustomerInfoActivity activity;

		CloseClickListener(CommitCustomerInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Finishes without setting a result, so the caller receives RESULT_CANCELED.
			activity.finish();
		}
	}

	/**
	 * 选择产品：在客户所选机构的产品里选一个（带回lenderid、lendername和clientType）
	 */
	private static class ProductTypeClickListener implements View.OnClickListener {
		private final CommitCustomerInfoActivity activity;

		ProductTypeClickListener(CommitCustomerInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, ProductChooseActivity.class);
			// The chooser receives the customer and the current productId as choicedId.
			intent.putExtra("productdata", activity.customer);
			intent.putExtra("choicedId", activity.productId);
			activity.startActivityForResult(intent, activity.requestCodeProduct);
		}
	}

	/**
	 * 个人客户
	 */
	private static class PersonalTabClickListener implements View.OnClickListener {
		private final CommitCustomerInfoActivity activity;

		PersonalTabClickListener(CommitCustomerInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Only the selection changes here; it is compared with the product's clientType when
			// the user submits.
			activity.customerType = 1;
			activity.updateTypeTabs(1);
		}
	}

	/**
	 * 企业客户
	 */
	private static class CompanyTabClickListener implements View.OnClickListener {
		private final CommitCustomerInfoActivity activity;

		CompanyTabClickListener(CommitCustomerInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.customerType = 2;
			activity.updateTypeTabs(2);
		}
	}

	/**
	 * 姓名输入完（软键盘的下一项）：转到身份证号
	 */
	private static class NameActionListener implements OnEditorActionListener {
		private final CommitCustomerInfoActivity activity;

		NameActionListener(CommitCustomerInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning true consumes the editor action, so the keyboard's own next or done
			// handling does not also run.
			activity.idEdit.requestFocus();
			return true;
		}
	}

	/**
	 * 身份证号输入完：转到联系电话
	 */
	private static class IdActionListener implements OnEditorActionListener {
		private final CommitCustomerInfoActivity activity;

		IdActionListener(CommitCustomerInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			activity.telEdit.requestFocus();
			return true;
		}
	}

	/**
	 * 金额输入完：收起软键盘
	 */
	private static class AmountActionListener implements OnEditorActionListener {
		private final CommitCustomerInfoActivity activity;

		AmountActionListener(CommitCustomerInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard using the amount field's window token, and the action is
			// consumed.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return true;
		}
	}

	/**
	 * 金额限定在start到end之间：输入的金额大于end时改为end，小于start时改为start
	 */
	private static class AmountTextWatcher implements TextWatcher {
		private final int start;
		private final EditText editText;
		private final int end;

		AmountTextWatcher(CommitCustomerInfoActivity activity, int start, EditText editText, int end) {
			this.start = start;
			this.editText = editText;
			this.end = end;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			double value;
			try {
				// Text that is not a number, such as an empty field or a lone ".", is left as
				// typed.
				value = Double.parseDouble(s.toString());
			} catch (NumberFormatException e) {
				return;
			}
			// Out-of-range values are replaced: 1200 becomes "999" and 0.5 becomes "1". setText
			// fires this watcher again, but the new value is in range, so the replacement happens
			// only once.
			if (value > end) {
				editText.setText(String.valueOf(end));
				// Moves the cursor back to the end after the replacement.
				editText.setSelection(editText.getText().length());
			} else if (value < start) {
				editText.setText(String.valueOf(start));
				editText.setSelection(editText.getText().length());
			}
		}
	}

}
