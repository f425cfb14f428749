/*
 * Edits an existing customer: the screen opens filled from the CustomerDetail passed in the
 * launching Intent, and the user changes fields through text inputs, paired yes/no toggles and
 * list pickers, then posts the form to the server or deletes the customer. onCreate must run
 * readIntent, bindViews, the CustomerLists creation and fillForm in that order, because fillForm
 * reads the model, the views and the option arrays. Pickers write option text into TextViews, and
 * putFormFields later maps that text back to its array index, so the shown text is the only state
 * carried from picking to saving. Save validates, then branches on clientType into one of two
 * submit methods that share putFormFields. The success and delete callbacks show dialogs whose
 * buttons set a result code and finish.
 */
package com.product.yiqianzhuang.activity.customermanager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerDetail;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerInfo;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerLists;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.dialog.ListDialog;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;

import java.util.HashMap;

/**
 * 描述：编辑客户信息
 */

public class NewEditCustomerActivity extends BaseActivity {
	
	private RelativeLayout groupLayout;	//分组
	private EditText nameInput;	//姓名
	private EditText phoneInput;	//手机号
	private EditText idCardInput;	//身份证
	private TextView personalTypeView;	//客户类型	个人
	private TextView companyTypeView;	//客户类型	企业
	private TextView estateExistView;	//是否有房产
	private TextView estateNoExistView;	//是否无房产
	private RelativeLayout marriageLayout;	//婚姻状况
	TextView maritalView;
	
	private TextView carExistView;	//是否有车
	private TextView carNoExistView;	//是否无车
	private EditText wishLoanInput;	//期望贷款额度
	TextView workView;	//工作单位性质
	private EditText monthlyPayInput;	//月工资收入
	private EditText businessLicenceInput;	//营业执照注册年限
	TextView serviceView;	//所处行业性质
	private EditText monthlyInput;	//月营业额收入
	private Button deleteButton;	//删除客户
	
	private LinearLayout personalExtraLayout;	//个人客户补充信息
	private LinearLayout companyExtraLayout;	//非个人客户补充信息
	private RelativeLayout workLayout;	//工作单位性质
	private RelativeLayout serviceLayout;	//所处行业性质

	TextView groupView;	//客户分组
	
	/**
	 * The option codes 1, 2, 10, 11, 14 and 15 are all distinct, so highlightOption can switch on
	 * one int for the type, housing and car toggles. TYPE_PERSONAL and TYPE_COMPANY also match the
	 * clientType codes sent to the server.
	 */
	private static final int TYPE_PERSONAL = 1;
	private static final int TYPE_COMPANY = 2;
	
	/**
	 * Only ever set to 1 or 2, and always together with typeSelected = true, so once a type is
	 * chosen this holds a valid server code.
	 */
	int clientType = 0;	//1=个人、2=非个人(默认0代表无)
	
	private static final int HOUSING_NO = 10;
	private static final int HOUSING_YES = 11;
	private static final int CAR_NO = 14;
	private static final int CAR_YES = 15;
	
	protected int housingOption;
	protected int carOption;
	
	int reservedR;
	int reservedS;
	int reservedT;
	int reservedQ;
	
	/**
	 * fillForm and both estate listeners assign only 1 or 2, so after onCreate this is never 0 and
	 * putFormFields always sends ownHousing. The same holds for carValue.
	 */
	int housingValue;	//1=有、2=无(默认0代表无)
	int carValue;	//1=有、2=无(默认0代表无)
	
	/**
	 * validateInput checks this first. It stays false only when the loaded model's client type is
	 * neither 1 nor 2 and the user has not tapped a type.
	 */
	boolean typeSelected = false;
	
	/**
	 * Source of every option array. An option's array index is the code exchanged with the server,
	 * except for groups, which are shifted by one.
	 */
	private CustomerLists customerLists;
	private CustomerDetail model;
	/**
	 * Sent as "id" in both the save and delete requests.
	 */
	Long customerId;

	/**
	 * 描述：从通讯录选择联系人后回填姓名和手机号
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 110 carries a picked contact. Any other result leaves the form
		// untouched.
		if(resultCode==110){
			CustomerInfo customerInfo = (CustomerInfo)data.getSerializableExtra("model");
			if(customerInfo!=null){
				nameInput.setText(customerInfo.getName());
				String phone = customerInfo.getPhone();
				// Splitting on every non-digit and joining the pieces strips spaces, dashes and
				// plus signs: "+86 138-0000" splits into "", "86", "138", "0000" and becomes
				// "861380000".
				String[] phones = phone.split("\\D");
				StringBuilder p = new StringBuilder();
				for (int i = 0; i < phones.length; i++) {
					p.append(phones[i]);
				}
				phoneInput.setText(p);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_add_customerinfo);
		// Must precede fillForm, which dereferences model. bindViews must also come first because
		// fillForm writes into the views.
		readIntent();
		bindViews();
		customerLists = new CustomerLists();
		fillForm();
		bindClickListeners();
		
	}
	
	/**
	 * 描述：填充表单数据
	 */
	private void fillForm(){
		initBackButton();
		setTitleText("编辑客户");
		getRightButton().setText("保存");
		getRightButton().setTextColor(getResources().getColor(R.color.main_color));
		nameInput.setText(model.getName());
		phoneInput.setText(model.getMobile());
		idCardInput.setText(model.getIdCard());
		// Only client type 1 or 2 selects a type and reveals its extra section. Any other value
		// leaves typeSelected false, so the user must pick a type before saving.
		if(model.getClientType()==1) {
			clientType = 1;
			typeSelected = true;
			highlightOption(TYPE_PERSONAL);
			// getUnitNature() is used directly as an array index, so it must lie within
			// getUnitNatureOptions(). The save path reverses this by searching the array for the
			// shown text.
			workView.setText(customerLists.getUnitNatureOptions()[model.getUnitNature()]);
			// A wage of 0 is shown as an empty field, so saving again without typing omits the
			// wage key entirely rather than sending 0.
			if(model.getWage()==0) {
				monthlyPayInput.setText("");
			} else {
				monthlyPayInput.setText(model.getWage()+"");
			}
		} else if(model.getClientType()==2) {
			clientType = 2;
			typeSelected = true;
			highlightOption(TYPE_COMPANY);
			if(model.getRegLicenseAge()==0) {
				businessLicenceInput.setText("");
			} else {
				businessLicenceInput.setText(model.getRegLicenseAge()+"");
			}
			serviceView.setText(customerLists.getIndustryTypeOptions()[model.getIndustryType()]);
			if(model.getMonthSalary()==0) {
				monthlyInput.setText("");
			} else {
				monthlyInput.setText(model.getMonthSalary()+"");
			}
		}
		// The marital status is indexed directly, 0-based, like the unit nature and industry type.
		maritalView.setText(customerLists.getMaritalStatusOptions()[model.getMaritalStatus()]);
		if(model.getExceptAmount()!=0.0) {
			wishLoanInput.setText(model.getExceptAmount()+"");
		} else {
			wishLoanInput.setText("");
		}
		// Any ownHousing other than 1, including 0, is shown and stored as "no" (2).
		if(model.getOwnHousing()==1) {
			housingValue = 1;
			housingOption = HOUSING_YES;
			highlightOption(HOUSING_YES);
		} else {
			housingValue = 2;
			housingOption = HOUSING_NO;
			highlightOption(HOUSING_NO);
		}
		// Same rule for the car: anything but 1 becomes "no" (2).
		if(model.getOwnCar()==1) {
			carValue = 1;
			carOption = CAR_YES;
			highlightOption(CAR_YES);
		} else {
			carValue = 2;
			carOption = CAR_NO;
			highlightOption(CAR_NO);
		}
		// groupId is 1-based, so groupId 3 shows getGroupOptions()[2]. A value of 0 or less leaves
		// the group text empty, which validateInput then rejects.
		if(model.getGroupId()>0){
			groupView.setText(customerLists.getGroupOptions()[model.getGroupId()-1]);
		}
	}
	
	/**
	 * 描述：绑定点击事件监听器
	 */
	private void bindClickListeners(){
		personalTypeView.setOnClickListener(new PersonalTypeClickListener(this));
		companyTypeView.setOnClickListener(new CompanyTypeClickListener(this));
		estateExistView.setOnClickListener(new EstateExistClickListener(this));
		estateNoExistView.setOnClickListener(new EstateNoExistClickListener(this));
		marriageLayout.setOnClickListener(new MarriageClickListener(this));
		carExistView.setOnClickListener(new CarExistClickListener(this));
		carNoExistView.setOnClickListener(new CarNoExistClickListener(this));
		groupLayout.setOnClickListener(new GroupClickListener(this));
		workLayout.setOnClickListener(new WorkClickListener(this));
		serviceLayout.setOnClickListener(new ServiceClickListener(this));
		getRightButton().setOnClickListener(new SaveClickListener(this));
		deleteButton.setOnClickListener(new DeleteClickListener(this));
		
	}
	
	/**
	 * 描述：高亮显示选项
	 * @param option
	 */
	private void highlightOption(int option) {
		// Each case paints the chosen view as selected (choiced drawable, white text) and its
		// partner as unselected. The two type cases also swap which extra section is visible, so
		// personal and company fields never show together. Codes outside these six change nothing.
		switch(option) {
		case HOUSING_YES:
			estateExistView.setBackgroundResource(R.drawable.loan_personal_company_choiced);
			estateExistView.setTextColor(Color.WHITE);
			estateNoExistView.setBackgroundResource(R.drawable.loan_personal_company_background);
			estateNoExistView.setTextColor(Color.BLACK);
			break;
		case HOUSING_NO:
			estateNoExistView.setBackgroundResource(R.drawable.loan_personal_company_choiced);
			estateNoExistView.setTextColor(Color.WHITE);
			estateExistView.setBackgroundResource(R.drawable.loan_personal_company_background);
			estateExistView.setTextColor(Color.BLACK);
			break;
		case CAR_YES:
			carExistView.setBackgroundResource(R.drawable.loan_personal_company_choiced);
			carExistView.setTextColor(Color.WHITE);
			carNoExistView.setBackgroundResource(R.drawable.loan_personal_company_background);
			carNoExistView.setTextColor(Color.BLACK);
			break;
		case CAR_NO:
			carNoExistView.setBackgroundResource(R.drawable.loan_personal_company_choiced);
			carNoExistView.setTextColor(Color.WHITE);
			carExistView.setBackgroundResource(R.drawable.loan_personal_company_background);
			carExistView.setTextColor(Color.BLACK);
			break;
		case TYPE_PERSONAL:
			personalTypeView.setBackgroundResource(R.drawable.loan_personal_company_choiced);
			personalTypeView.setTextColor(Color.WHITE);
			companyTypeView.setBackgroundResource(R.drawable.loan_personal_company_background);
			companyTypeView.setTextColor(Color.BLACK);
			personalExtraLayout.setVisibility(View.VISIBLE);
			companyExtraLayout.setVisibility(View.GONE);
			break;
		case TYPE_COMPANY:
			companyTypeView.setBackgroundResource(R.drawable.loan_personal_company_choiced);
			companyTypeView.setTextColor(Color.WHITE);
			personalTypeView.setBackgroundResource(R.drawable.loan_personal_company_background);
			personalTypeView.setTextColor(Color.BLACK);
			companyExtraLayout.setVisibility(View.VISIBLE);
			personalExtraLayout.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * 描述：保存前校验表单输入
	 * @return
	 */
	final boolean validateInput(){
		// Checks run in order and stop at the first failure, which shows its toast and returns
		// false. The method returns true only when all of them pass.
		if(!typeSelected) {
			Toast.makeText(this, "请选择客户类型", Toast.LENGTH_SHORT).show();
		} else if(nameInput.getText().toString().equals("")){
			Toast.makeText(this, "请输入客户姓名", Toast.LENGTH_SHORT).show();
		} else if(!AppConfig2.isChinese(nameInput.getText().toString())||nameInput.getText().toString().length()<2||nameInput.getText().toString().length()>5){
			Toast.makeText(this, "客户姓名只能为2~5个中文字符", Toast.LENGTH_SHORT).show();
		} else if(groupView.getText().toString().equals("")) {
			Toast.makeText(this, "请选择分组", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * 描述：请求删除客户
	 */
	final void deleteCustomer() {
		HashMap params = new HashMap();
		// Only the id is sent. DeleteRequestCallback shows the delete-success dialog when the
		// request succeeds.
		params.put("id", customerId);
		
		HttpPostTask httpPostTask = new HttpPostTask(this, params, true, new DeleteRequestCallback(NewEditCustomerActivity.this));
		httpPostTask.execute(AppConfig2.getBaseUrl(this)+"/do/customer/manager/customer-delete");
		
	}
	
	/**
	 * 描述：调出成功修改提示
	 */
	final void showEditSuccessDialog(){
		// Reached from both PersonalSubmitCallback and ServiceSubmitCallback, so personal and
		// company saves end the same way.
		final MessageDialog messageDialog = new MessageDialog(this);
		messageDialog.show();
		messageDialog.setDialogTitle("提示");
		messageDialog.setDialogMessage("客户编辑成功");
		messageDialog.setSingleButton();
		messageDialog.setPositiveButton("确定", new EditSuccessDialogListener(this, messageDialog));
	}
	
	/**
	 * 描述：调出删除成功提示
	 */
	final void showDeleteSuccessDialog(){
		final MessageDialog messageDialog = new MessageDialog(this);
		messageDialog.show();
		messageDialog.setDialogTitle("提示");
		messageDialog.setDialogMessage("客户数删除成功");
		messageDialog.setSingleButton();
		messageDialog.setPositiveButton("确定", new DeleteSuccessDialogListener(this, messageDialog));
	}
	
	/**
	 * 描述：将表单数据转化为map，附带提交到服务器
	 * @param map
	 */
	private void putFormFields(HashMap map){
		// Fills the keys shared by both client types. The name is always sent because
		// validateInput already required it. Optional inputs are added only when their trimmed
		// text is non-empty, so the server sees absent keys rather than empty strings.
		map.put("name", nameInput.getText().toString().trim());
		if(!TextUtils.isEmpty(idCardInput.getText().toString().trim())){
			map.put("idCard", idCardInput.getText().toString().trim());
		}
		if(!TextUtils.isEmpty(phoneInput.getText().toString().trim())){
			map.put("mobile", phoneInput.getText().toString().trim());
		}
		if(!TextUtils.isEmpty(maritalView.getText().toString().trim())){
			// Maps the shown marital text back to its index. The loop does not stop at a match, so
			// if two options had equal text the later index would be sent. Text that matches no
			// option sends nothing.
			for (int i = 0; i < customerLists.getMaritalStatusOptions().length; i++) {
				if(customerLists.getMaritalStatusOptions()[i].equals(maritalView.getText().toString().trim())){
					map.put("maritalStatus", i);
				}
			}
		}
		if(!TextUtils.isEmpty(wishLoanInput.getText().toString().trim())){
			// Double.parseDouble throws NumberFormatException for text that is not a number, such
			// as "12a".
			map.put("exceptAmount", Double.parseDouble(wishLoanInput.getText().toString().trim()));
		}
		if(clientType!=0){
			map.put("clientType", clientType);
		}
		if(housingValue!=0){
			map.put("ownHousing", housingValue);
		}
		if(carValue!=0){
			map.put("ownCar", carValue);
		}
		if(!TextUtils.isEmpty(groupView.getText().toString().trim())){
			for (int i = 0; i < customerLists.getGroupOptions().length; i++) {
				if(customerLists.getGroupOptions()[i].equals(groupView.getText().toString().trim())){
					// Reverses fillForm's 1-based mapping: the option at index 2 is sent as
					// groupId 3.
					map.put("groupId", i+1);
				}
			}
		}
		// The session user id is parsed as a long, and parseLong throws NumberFormatException if
		// it is not numeric.
		map.put("salesmanId", Long.parseLong(UserSession.getInstance(this).getUserId()));
		map.put("id", customerId);
	}

	/**
	 * 描述：接收上一页传过来的数据
	 */
	private void readIntent(){
		model = (CustomerDetail)getIntent().getSerializableExtra("model");
		// Defaults to 0 when the extra is absent, and that 0 is then sent as the id in save and
		// delete requests.
		customerId = getIntent().getLongExtra("customerId", 0);
	}
	
	/**
	 * 描述：绑定布局中的控件
	 */
	private void bindViews(){
		groupLayout = (RelativeLayout)findViewById(R.id.layout_group_new);
		groupView = (TextView)findViewById(R.id.tv_group_new);
		nameInput = (EditText)findViewById(R.id.et_customer_input_name_new);
		phoneInput = (EditText)findViewById(R.id.et_customer_input_phone_new);
		idCardInput = (EditText)findViewById(R.id.applicant_id_new);
		personalTypeView = (TextView)findViewById(R.id.tv_customertype_personal_new);
		companyTypeView = (TextView)findViewById(R.id.tv_customertype_company_new);
		estateExistView = (TextView)findViewById(R.id.tv_estate_exist_new);
		estateNoExistView = (TextView)findViewById(R.id.tv_estate_no_exist_new);
		marriageLayout = (RelativeLayout)findViewById(R.id.layout_customer_marriage);
		maritalView = (TextView)findViewById(R.id.tv_customer_marriage);
		
		carExistView = (TextView)findViewById(R.id.tv_car_exist_new);
		carNoExistView = (TextView)findViewById(R.id.tv_car_no_exist_new);
		wishLoanInput = (EditText)findViewById(R.id.wish_loan);
		workView = (TextView)findViewById(R.id.tv_work);
		monthlyPayInput = (EditText)findViewById(R.id.add_monthly_pay);
		businessLicenceInput = (EditText)findViewById(R.id.add_business_licence);
		serviceView = (TextView)findViewById(R.id.tv_service);
		monthlyInput = (EditText)findViewById(R.id.add_monthly);

		personalExtraLayout = (LinearLayout)findViewById(R.id.personal_extra);
		workLayout = (RelativeLayout)findViewById(R.id.layout_work);
		companyExtraLayout = (LinearLayout)findViewById(R.id.company_extra);
		serviceLayout = (RelativeLayout)findViewById(R.id.layout_service);
		// The layout's submit button is reused as the delete button and relabelled below.
		deleteButton = (Button)findViewById(R.id.addinfo_submit);
		
		deleteButton.setText("删除客户");
		
	}
	
	/**
	 * 描述：提交个人客户
	 */
	protected void submitPersonalInfo(){
		
		// The common keys come first; the personal-only unit nature and wage are then added, with
		// the work text converted to its index the same way as the marital status.
		HashMap personalMap = new HashMap();
		putFormFields(personalMap);
		
		//个人独有
		if(!TextUtils.isEmpty(workView.getText().toString().trim())){
			for (int i = 0; i < customerLists.getUnitNatureOptions().length; i++) {
				if(customerLists.getUnitNatureOptions()[i].equals(workView.getText().toString().trim())){
					personalMap.put("unitNatureNew", i);
				}
			}
		}
		if(!TextUtils.isEmpty(monthlyPayInput.getText().toString().trim())){
			personalMap.put("wage", Double.parseDouble(monthlyPayInput.getText().toString().trim()));
		}		
		
		// Posts to the same endpoint as the company path; only the extra keys and the callback
		// differ.
		HttpPostTask httpPostTask = new HttpPostTask(NewEditCustomerActivity.this, personalMap, true, new PersonalSubmitCallback(NewEditCustomerActivity.this));
		httpPostTask.execute(AppConfig2.getBaseUrl(this)+"/do/customer/manager/customer-info-submit-2");
	}
	
	/**
	 * 描述：提交非个人客户
	 */
	protected void submitServiceInfo(){
		HashMap serviceMap = new HashMap();
		putFormFields(serviceMap);
		//非个人独有
		if(!TextUtils.isEmpty(businessLicenceInput.getText().toString().trim())){
			// regLicenseAge is sent as the raw trimmed string, unlike wage and monthSalary, which
			// are parsed to Double.
			serviceMap.put("regLicenseAge", businessLicenceInput.getText().toString().trim());
		}
		if(!TextUtils.isEmpty(serviceView.getText().toString().trim())){
			for (int i = 0; i < customerLists.getIndustryTypeOptions().length; i++) {
				// As with the other pickers, the industry text is turned back into its 0-based
				// index, and the last matching index wins.
				if(customerLists.getIndustryTypeOptions()[i].equals(serviceView.getText().toString().trim())){
					serviceMap.put("industryTypeNew", i);
				}
			}
		}
		if(!TextUtils.isEmpty(monthlyInput.getText().toString().trim())){
			serviceMap.put("monthSalary", Double.parseDouble(monthlyInput.getText().toString().trim()));
		}
		HttpPostTask httpPostTask = new HttpPostTask(NewEditCustomerActivity.this, serviceMap, true, new ServiceSubmitCallback(NewEditCustomerActivity.this));
		httpPostTask.execute(AppConfig2.getBaseUrl(this)+"/do/customer/manager/customer-info-submit-2");
	}
	
	/**
	 * 描述：调出分组查询选项表
	 */
	protected void showGroupPicker() {
		final ListDialog listDialog = new ListDialog(this);
		listDialog.show();
		// GroupPickerListener indexes this same array with the clicked position, so the chosen
		// text always equals an option and putFormFields can find it again.
		listDialog.setItems(customerLists.getGroupOptions());
		listDialog.setOnItemSelectedListener(new GroupPickerListener(this, listDialog));
	}
	
	/**
	 * Same list-dialog pattern as showGroupPicker, writing the chosen industry option into
	 * serviceView.
	 */
	protected void showIndustryPicker() {
		final ListDialog listDialog = new ListDialog(this);
		listDialog.show();
		listDialog.setItems(customerLists.getIndustryTypeOptions());
		listDialog.setOnItemSelectedListener(new IndustryPickerListener(this, listDialog));
	}
	
	/**
	 * Same pattern, writing the chosen unit-nature option into workView.
	 */
	protected void showUnitNaturePicker() {
		final ListDialog listDialog = new ListDialog(this);
		listDialog.show();
		listDialog.setItems(customerLists.getUnitNatureOptions());
		listDialog.setOnItemSelectedListener(new UnitNaturePickerListener(this, listDialog));
	}
	
	/**
	 * Same pattern, writing the chosen marital option into maritalView.
	 */
	protected void showMaritalPicker() {
		final ListDialog listDialog = new ListDialog(this);
		listDialog.show();
		listDialog.setItems(customerLists.getMaritalStatusOptions());
		listDialog.setOnItemSelectedListener(new MaritalPickerListener(this, listDialog));
	}
	
	/**
	 * Confirm dismisses the dialog and calls deleteCustomer; cancel only dismisses. No request is
	 * made until the user confirms.
	 */
	protected void confirmDelete() {
		final MessageDialog messageDialog = new MessageDialog(this);
		messageDialog.show();
		messageDialog.setDialogTitle("提示");
		messageDialog.setDialogMessage("确定删除客户");
		messageDialog.setPositiveButton("确定", new DeleteConfirmListener(this, messageDialog));
		messageDialog.setNegativeButton("取消", new DeleteCancelListener(this, messageDialog));
	}

	/**
	 * 客户类型：个人
	 */
	private static class PersonalTypeClickListener implements View.OnClickListener {
		/**
		 * The static nested listeners keep an explicit activity reference and reach its private
		 * and package-private members through it.
		 */
		private final NewEditCustomerActivity activity;

		PersonalTypeClickListener(NewEditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Sets the server code, marks a type as chosen for validateInput, and swaps in the
			// personal extra section.
			activity.clientType = TYPE_PERSONAL;
			activity.typeSelected = true;
			activity.highlightOption(TYPE_PERSONAL);
		}
	}

	/**
	 * 客户类型：非个人
	 */
	private static class CompanyTypeClickListener implements View.OnClickListener {
		private final NewEditCustomerActivity activity;

		CompanyTypeClickListener(NewEditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.clientType = TYPE_COMPANY;
			activity.typeSelected = true;
			activity.highlightOption(TYPE_COMPANY);
		}
	}

	/**
	 * 有房产（1）
	 */
	private static class EstateExistClickListener implements View.OnClickListener {
		private final NewEditCustomerActivity activity;

		EstateExistClickListener(NewEditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The server value (1) and the highlight code are set together, so the stored answer
			// always matches the highlighted toggle.
			activity.housingValue = 1;
			activity.housingOption = HOUSING_YES;
			activity.highlightOption(HOUSING_YES);
		}
	}

	/**
	 * 无房产（2）
	 */
	private static class EstateNoExistClickListener implements View.OnClickListener {
		private final NewEditCustomerActivity activity;

		EstateNoExistClickListener(NewEditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.housingValue = 2;
			activity.housingOption = HOUSING_NO;
			activity.highlightOption(HOUSING_NO);
		}
	}

	/**
	 * 有车（1）
	 */
	private static class CarExistClickListener implements View.OnClickListener {
		private final NewEditCustomerActivity activity;

		CarExistClickListener(NewEditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.carValue = 1;
			activity.carOption = CAR_YES;
			activity.highlightOption(CAR_YES);
		}
	}

	/**
	 * 无车（2）
	 */
	private static class CarNoExistClickListener implements View.OnClickListener {
		private final NewEditCustomerActivity activity;

		CarNoExistClickListener(NewEditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.carValue = 2;
			activity.carOption = CAR_NO;
			activity.highlightOption(CAR_NO);
		}
	}

	/**
	 * 选择婚姻状况
	 */
	private static class MarriageClickListener implements View.OnClickListener {
		private final NewEditCustomerActivity activity;

		MarriageClickListener(NewEditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showMaritalPicker();
		}
	}

	/**
	 * 选择客户分组
	 */
	private static class GroupClickListener implements View.OnClickListener {
		private final NewEditCustomerActivity activity;

		GroupClickListener(NewEditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showGroupPicker();
		}
	}

	/**
	 * 选择单位性质
	 */
	private static class WorkClickListener implements View.OnClickListener {
		private final NewEditCustomerActivity activity;

		WorkClickListener(NewEditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showUnitNaturePicker();
		}
	}

	/**
	 * 选择行业类型
	 */
	private static class ServiceClickListener implements View.OnClickListener {
		private final NewEditCustomerActivity activity;

		ServiceClickListener(NewEditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showIndustryPicker();
		}
	}

	/**
	 * 保存：检查通过后按客户类型提交
	 */
	private static class SaveClickListener implements View.OnClickListener {
		private final NewEditCustomerActivity activity;

		SaveClickListener(NewEditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// When validateInput passes, clientType is 1 or 2, because typeSelected is only set
			// together with one of them. Anything other than TYPE_PERSONAL therefore means a
			// company customer.
			if (activity.validateInput()) {
				if (activity.clientType == TYPE_PERSONAL) {
					activity.submitPersonalInfo();
				} else {
					activity.submitServiceInfo();
				}
			}
		}
	}

	/**
	 * 删除客户：先确认
	 */
	private static class DeleteClickListener implements View.OnClickListener {
		private final NewEditCustomerActivity activity;

		DeleteClickListener(NewEditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.confirmDelete();
		}
	}

	/**
	 * 确认删除
	 */
	private static class DeleteConfirmListener implements View.OnClickListener {
		private final NewEditCustomerActivity activity;
		private final MessageDialog dialog;

		DeleteConfirmListener(NewEditCustomerActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The confirmation dialog is dismissed before the delete request starts.
			dialog.dismiss();
			activity.deleteCustomer();
		}
	}

	/**
	 * 取消删除
	 */
	private static class DeleteCancelListener implements View.OnClickListener {
		private final NewEditCustomerActivity activity;
		private final MessageDialog dialog;

		DeleteCancelListener(NewEditCustomerActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/**
	 * 编辑成功的确定：让客户详情重新加载（结果码100）并关闭
	 */
	private static class EditSuccessDialogListener implements View.OnClickListener {
		private final NewEditCustomerActivity activity;
		private final MessageDialog dialog;

		EditSuccessDialogListener(NewEditCustomerActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			activity.setResult(100);
			activity.finish();
		}
	}

	/**
	 * 删除成功的确定：客户详情随之关闭、列表刷新（结果码114），关闭本页
	 */
	private static class DeleteSuccessDialogListener implements View.OnClickListener {
		private final NewEditCustomerActivity activity;
		private final MessageDialog dialog;

		DeleteSuccessDialogListener(NewEditCustomerActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			activity.setResult(114);
			activity.finish();
		}
	}

	/**
	 * 删除成功
	 */
	private static class DeleteRequestCallback implements ResultCallback {
		private final NewEditCustomerActivity activity;

		DeleteRequestCallback(NewEditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			activity.showDeleteSuccessDialog();
		}
	}

	/**
	 * 个人客户保存成功
	 */
	private static class PersonalSubmitCallback implements ResultCallback {
		private final NewEditCustomerActivity activity;

		PersonalSubmitCallback(NewEditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			// Both submit callbacks lead to the same dialog, and the response object is not read.
			activity.showEditSuccessDialog();
		}
	}

	/**
	 * 非个人客户保存成功
	 */
	private static class ServiceSubmitCallback implements ResultCallback {
		private final NewEditCustomerActivity activity;

		ServiceSubmitCallback(NewEditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			activity.showEditSuccessDialog();
		}
	}

	/**
	 * 选中分组
	 */
	private static class GroupPickerListener implements AdapterView.OnItemClickListener {
		private final NewEditCustomerActivity activity;
		private final ListDialog dialog;

		GroupPickerListener(NewEditCustomerActivity activity, ListDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the array that showGroupPicker passed to setItems.
			activity.groupView.setText(activity.customerLists.getGroupOptions()[position]);
			dialog.dismiss();
		}
	}

	/**
	 * 选中行业类型
	 */
	private static class IndustryPickerListener implements AdapterView.OnItemClickListener {
		private final NewEditCustomerActivity activity;
		private final ListDialog dialog;

		IndustryPickerListener(NewEditCustomerActivity activity, ListDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.serviceView.setText(activity.customerLists.getIndustryTypeOptions()[position]);
			dialog.dismiss();
		}
	}

	/**
	 * 选中单位性质
	 */
	private static class UnitNaturePickerListener implements AdapterView.OnItemClickListener {
		private final NewEditCustomerActivity activity;
		private final ListDialog dialog;

		UnitNaturePickerListener(NewEditCustomerActivity activity, ListDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.workView.setText(activity.customerLists.getUnitNatureOptions()[position]);
			dialog.dismiss();
		}
	}

	/**
	 * 选中婚姻状况
	 */
	private static class MaritalPickerListener implements AdapterView.OnItemClickListener {
		private final NewEditCustomerActivity activity;
		private final ListDialog dialog;

		MaritalPickerListener(NewEditCustomerActivity activity, ListDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The shown text is what putFormFields later matches to compute maritalStatus.
			activity.maritalView.setText(activity.customerLists.getMaritalStatusOptions()[position]);
			dialog.dismiss();
		}
	}
}
