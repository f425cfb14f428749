package com.product.yiqianzhuang.activity.mypublish;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.Customer;
import com.product.yiqianzhuang.widget.dialog.LoadingDialog;

public class ModifyCustomerInfoActivity extends BaseActivity {

	private TextView typeText;
	private TextView nameText;
	private TextView idCardText;
	EditText amountEdit;
	EditText telEdit;
	
	LoadingDialog loadingDialog;

	com.product.yiqianzhuang.model.Customer customer;

	/**
	 * Each change to the field is checked against the given bounds by AmountTextWatcher.
	 */
	private void addLimitWatcher(EditText editText, int minValue,int maxValue) {
		editText.addTextChangedListener(new AmountTextWatcher(this, minValue,
				editText,maxValue));
	}

	/**
	 * Type 1 is a person and type 2 is a company. Any other value gives null, which leaves the
	 * label blank.
	 */
	private CharSequence getTypeLabel(int type) {
		String label = null;

		
		switch (type) {
		case 1:
			label = "个人";

			break;
		case 2:
			label = "企业";
			break;
		}
		;

		return label;
	}

	private void initViews() {

		typeText = (TextView) findViewById(R.id.tv_modifycustomerinfo_type);
		nameText = (TextView) findViewById(R.id.tv_modifycustomerinfo_name);
		idCardText = (TextView) findViewById(R.id.tv_modifycustomerinfo_idcard);
		amountEdit = (EditText) findViewById(R.id.et_modifycustomerinfo_amount);
		telEdit = (EditText) findViewById(R.id.et_modifycustomerinfo_tel);
		
		addLimitWatcher(amountEdit,1,999);

		loadingDialog = new LoadingDialog(
				this, R.style.transparentDialog);
	}

	private void fillViews() {

		typeText.setText(getTypeLabel(customer.getType()));
		nameText.setText(customer.getName());
		idCardText.setText(customer.getIdCard());
		// An amount of "0.0" counts as not entered, so the field stays empty.
		if (customer.getAmount()!=null&&!customer.getAmount().equals("0.0")) {
			amountEdit.setText(customer.getAmount());
		}
		// getTel is called without a null check, so the customer must carry a phone value.
		if (!customer.getTel().equals("")) {
			telEdit.setText(customer.getTel());
		}
	}

	private void initSubmitButton() {
		setTitleText("客户信息");
		initBackButton();
		// Only customers below stage 5 get the submit label. The click listener is attached in
		// every case.
		if (customer.getStage()<5) {
			getRightButton().setText("提交");
			
		}
		
		getRightButton().setOnClickListener(
				new SubmitClickListener(this));

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflateContent(R.layout.activity_modify_customer_info);

		// The customer must be read before initSubmitButton, which reads its stage. fillViews
		// needs the views found in initViews.
		customer = (Customer) getIntent().getSerializableExtra("customer");

		initSubmitButton();

		initViews();

		fillViews();
	}

}
