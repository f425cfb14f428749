/*
 * Lets the user edit a customer's loan amount and mobile number while type, name and ID card are
 * shown read-only, then saves them to the server. onCreate reads the customer extra first, because
 * the title-bar setup and fillViews both use it. The submit listener posts the fields with
 * HttpPostTask. On success it returns the amount and phone to the caller with result code 120 and
 * closes.
 */
package com.product.yiqianzhuang.activity.mypublish;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.Customer;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.dialog.LoadingDialog;

import java.util.HashMap;

public class ModifyCustomerInfoActivity extends BaseActivity {

	private TextView typeText;
	private TextView nameText;
	private TextView idCardText;
	EditText amountEdit;
	EditText telEdit;
	
	LoadingDialog loadingDialog;

	Customer customer;

	/**
	 * The watcher clamps the amount field to whole-number bounds, here 1 to 999.
	 */
	private void addLimitWatcher(EditText editText, int minValue,int maxValue) {
		editText.addTextChangedListener(new AmountTextWatcher(this, minValue,
				editText,maxValue));
	}

	/**
	 * Type 1 and type 2 have labels; any other type gives null.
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

		// The dialog is created here, before the user can tap submit, which shows and dismisses
		// it.
		loadingDialog = new LoadingDialog(
				this, R.style.transparentDialog);
	}

	private void fillViews() {

		typeText.setText(getTypeLabel(customer.getType()));
		nameText.setText(customer.getName());
		idCardText.setText(customer.getIdCard());
		// An amount of null or exactly "0.0" leaves the field empty. getTel is compared with
		// equals, so the customer's phone must not be null.
		if (customer.getAmount()!=null&&!customer.getAmount().equals("0.0")) {
			amountEdit.setText(customer.getAmount());
		}
		if (!customer.getTel().equals("")) {
			telEdit.setText(customer.getTel());
		}
	}

	private void initSubmitButton() {
		setTitleText("客户信息");
		initBackButton();
		// The "提交" label is set only below stage 5, but the submit listener is attached at every
		// stage.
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

		customer = (Customer) getIntent().getSerializableExtra("customer");

		initSubmitButton();

		initViews();

		fillViews();
	}

	/** 输入的数超出范围时改成最近的边界值 */
	private static class AmountTextWatcher implements TextWatcher {
		private final ModifyCustomerInfoActivity activity;
		private final int minValue;
		private final EditText editText;
		private final int maxValue;

		AmountTextWatcher(ModifyCustomerInfoActivity activity, int minValue, EditText editText, int maxValue) {
			this.activity = activity;
			this.minValue = minValue;
			this.editText = editText;
			this.maxValue = maxValue;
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
				value = Double.parseDouble(s.toString());
			} catch (NumberFormatException e) {
				return;
			}
			// An unparsable value such as an empty field is left alone. An out-of-range one is
			// replaced by the nearest bound: 1500 becomes "999" and 0.5 becomes "1". That setText
			// calls afterTextChanged again, but the new value is in range, so it stops there. The
			// cursor then moves to the end.
			if (value > maxValue || value < minValue) {
				editText.setText(String.valueOf(value > maxValue ? maxValue : minValue));
				editText.setSelection(editText.getText().length());
				Toast.makeText(activity, "贷款金额在" + minValue + "到" + maxValue + "万之间", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 提交：保存客户的贷款金额和手机号，成功后把它们交回订单详情 */
	private static class SubmitClickListener implements View.OnClickListener {
		private final ModifyCustomerInfoActivity activity;

		SubmitClickListener(ModifyCustomerInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			final String amount = activity.amountEdit.getText().toString().trim();
			final String tel = activity.telEdit.getText().toString().trim();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("customerId", activity.customer.getId());
			map.put("idCard", activity.customer.getIdCard());
			// An empty amount is left out of the request and returned as null. The mobile number
			// is always sent, even when empty.
			if (!amount.equals("")) {
				map.put("amount", amount);
			}
			map.put("mobile", tel);
			activity.loadingDialog.show();
			new HttpPostTask(activity, map, false, new ResultCallback() {
				@Override
				public void onSuccess(Object object) {
					activity.loadingDialog.dismiss();
					Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
					Intent data = new Intent();
					data.putExtra("amount", amount.equals("") ? null : amount);
					data.putExtra("tel", tel);
					activity.setResult(120, data);
					activity.finish();
				}
			}) {
				@Override
				protected void onFail(String message) {
					// The dialog is closed before the base failure handling runs, and the activity
					// stays open so the user can retry.
					activity.loadingDialog.dismiss();
					super.onFail(message);
				}
			}.execute(AppConfig2.getBaseUrl(activity) + "/do/customer/manager/present-customer-modify");
		}
	}
}
