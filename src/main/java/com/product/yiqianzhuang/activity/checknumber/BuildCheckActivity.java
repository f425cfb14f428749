/*
 * Collects a customer's name and ID card number and, once they pass validation, opens
 * ChoiceInstituionActivity with them and the current city. Fields can be pre-filled from a
 * serialized customer extra. When isFromCustomerInfo is set, the name (and an ID that is present)
 * is locked and the add icon hidden. The add icon opens CustomerManagerActivity, and a reply with
 * result 110 fills both fields from the chosen model. onCreate fixes the order: content, intent
 * extras, title bar, views, then listeners.
 */
package com.product.yiqianzhuang.activity.checknumber;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.customermanager.CustomerManagerActivity;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerInfo;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BuildCheckActivity extends BaseActivity implements OnClickListener {
	/**
	 * 按提交进入机构选择页面，按添加进入客户列表
	 */
	public static BuildCheckActivity instance = null;
	
	public boolean isSubmitting = false;
	
	private ImageView addCustomerImage; //添加客户图标
	private Button submitButton;
	private EditText customerNameEdit;
	private EditText identificationEdit;
	private ArrayList institutionIds;
	private boolean fromCustomerInfo;

	private CustomerInfo customer;


	/**
	 * Must run before initViews, which reads customer and fromCustomerInfo.
	 */
	private void readIntentExtras() {
		customer = (CustomerInfo) getIntent().getSerializableExtra("customer");
		fromCustomerInfo = this.getIntent().getBooleanExtra("isFromCustomerInfo",
				false);
	}

	/**
	 * Needs initViews to have found both views; onCreate calls it afterwards.
	 */
	private void bindListeners() {
		submitButton.setOnClickListener(this);
		addCustomerImage.setOnClickListener(this);
	}

	private void initViews() {
		customerNameEdit = (EditText) findViewById(R.id.build_customer_name_tv);
		identificationEdit = (EditText) findViewById(R.id.bulid_check_identification_tv);
		submitButton = (Button) findViewById(R.id.bulid_check_submit);
		addCustomerImage = (ImageView) findViewById(R.id.add_customer_info_imv);
		// When a customer is passed, getName and getIdCard must be non-null, since equals is
		// called on them; an empty value leaves that field blank for typing.
		if (customer != null && !customer.getName().equals("")) {
			customerNameEdit.setText(customer.getName());
		}
		if (customer != null && !customer.getIdCard().equals("")) {
			identificationEdit.setText(customer.getIdCard());
		}
		if (fromCustomerInfo) {
			disableEditing();
			addCustomerImage.setVisibility(View.GONE);
		}
	}

	/**
	 * The name is always locked. The ID field stays editable when the customer has no ID on file,
	 * so it can still be entered. customer must be non-null here.
	 */
	private void disableEditing() {
		customerNameEdit.setFocusable(false);
		customerNameEdit.setFocusableInTouchMode(false);
		if(customer.getIdCard().equals("")==false){
			identificationEdit.setFocusable(false);
			identificationEdit.setFocusableInTouchMode(false);
		}
	}

	private void initTitleBar() {
		setTitleText("申请机构查询");
		setLeftBackground(R.drawable.back_button_selector);
		// getLeftButton is the base class's title button, found when BaseActivity.onCreate ran.
		getLeftButton().setOnClickListener(new BuildCheckBackListener(this));
		institutionIds = new ArrayList();
	}

	private void startInstitutionChoice() {
		Intent intent = new Intent(BuildCheckActivity.this,
				ChoiceInstituionActivity.class);
		// The ids extra is attached only when the list holds at least one entry.
		if (institutionIds != null) {
			if (institutionIds.size() > 0) {
				intent.putIntegerArrayListExtra("ids", institutionIds);
			}
		}

		// Nothing is launched when validation fails; validateInput has already shown the reason.
		if (validateInput()) {
			intent.putExtra("customerName", customerNameEdit.getText().toString()
					.trim());
			intent.putExtra("idCard", identificationEdit.getText().toString()
					.trim());
			intent.putExtra("cityId", AppConfig2.cityId);
			// Uses the same request code 105 as the customer list; onActivityResult tells the
			// replies apart by result code.
			startActivityForResult(intent, 105);
		}
	}

	private void startCustomerManager() {
		Intent intent = new Intent(this, CustomerManagerActivity.class);
		intent.putExtra("isFromCommitCustomerInfo", true);
		startActivityForResult(intent, 105);
	}

	/**
	 * Checks run in order and only the first failure is toasted, then false is returned. Example:
	 * "张" is Chinese but shorter than 2, so the 2~5 message shows; "张三" passes, and the ID card
	 * checks come next.
	 */
	private boolean validateInput() {
		String customerName = customerNameEdit.getText().toString().trim();
		if (customerName.equals("")) {
			Toast.makeText(this, "客户姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (AppConfig2.isChinese(customerName) == false
				|| customerName.length() < 2 || customerName.length() > 5) {
			Toast.makeText(this, "客户姓名只能为2~5个中文字符", Toast.LENGTH_SHORT).show();
		} else if (identificationEdit.getText().toString().trim() == null
				|| identificationEdit.getText().toString().trim().equals("")) {
			Toast.makeText(this, "身份证号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (AppConfig2.isIdCardNumber(identificationEdit.getText().toString().trim()) == false) {
			Toast.makeText(this, "身份证号格式错误", Toast.LENGTH_SHORT).show();
		} else
			return true;
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 105) {
			switch (resultCode) {
			// 110 carries the chosen customer under "model"; both fields are overwritten even if
			// the user already typed in them.
			case 110:
				if (data != null) {
					CustomerInfo model = (CustomerInfo) data.getSerializableExtra("model");
					customerNameEdit.setText(model.getName());
					identificationEdit.setText(model.getIdCard());
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bulid_check_submit:
			startInstitutionChoice();
			break;

		case R.id.add_customer_info_imv:
            // The analytics event is logged before the customer list opens.
            MobclickAgent.onEvent(this, "searchnumber_new_by_clientmangement");
			startCustomerManager();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Exposes the live screen through the static field; onDestroy clears it only if no newer
		// instance has replaced it.
		instance = this;
		// Content must be inflated before initViews can find the form fields.
		inflateContent(R.layout.activity_bulid_check_number);
		readIntentExtras();
		initTitleBar();
		initViews();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * 标题栏返回：关闭本页
	 */
	private static class BuildCheckBackListener implements OnClickListener {
		private final BuildCheckActivity activity;

		BuildCheckBackListener(BuildCheckActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
