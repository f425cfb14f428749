/*
 * Screen that emails a product application template. It takes the user's email, a salesman id and
 * a lender id from the Intent and pre-fills the email field. On confirm it checks that the address
 * is present and well-formed, then posts it with an isReplace flag taken from the checkbox. On
 * success it shows a toast and closes.
 */
package com.product.yiqianzhuang.activity.productchoose;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;

import java.util.HashMap;

public class GetProductApplyModelActivity extends BaseActivity implements
		View.OnClickListener {
	EditText emailEdit;
	private int salesmanId;
	private int lenderId;
	/**
	 * 0 or 1, sent as isReplace; initTitleBar starts it at 0 and EmailCheckListener keeps it in
	 * step with the checkbox.
	 */
	int replaceFlag;
	private CheckBox emailCheckBox;
	private String userEmail;
	private Button confirmButton;
	private ImageView deleteButton;

	/**
	 * salesmanId arrives as a String extra and is parsed to int, while lenderId is an int extra
	 * that defaults to 0 when absent.
	 */
	private void initViews() {
		Intent intent = getIntent();
		if (intent != null) {
			userEmail = intent.getStringExtra("useremail");
			salesmanId = Integer.parseInt(intent.getStringExtra("salesmanId"));
			lenderId = intent.getIntExtra("lenderId", 0);
		}
	}

	/**
	 * Relies on bindViews having run, because it wires deleteButton, emailCheckBox and emailEdit.
	 * The stored email is only pre-filled when it is non-empty.
	 */
	private void initTitleBar() {
		initBackButton();
		setTitleText("获取模板");
		confirmButton = getRightButton();
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setTextColor(getResources().getColor(
				R.color.main_color));
		confirmButton.setText("确认");
		confirmButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		replaceFlag = 0;
		emailCheckBox.setOnCheckedChangeListener(new EmailCheckListener(this));
		if(!TextUtils.isEmpty(userEmail)){
			emailEdit.setText(userEmail);
		}
	}

	private void bindViews() {
		emailEdit = (EditText) findViewById(R.id.email_et);
		deleteButton = (ImageView) findViewById(R.id.delete_edittext);
		emailCheckBox = (CheckBox) findViewById(R.id.cb_email);

	}

	/**
	 * The email is sent as the field's current text; salesmanId and lenderId are the values read
	 * in initViews.
	 */
	private void sendTemplateEmail() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("isReplace", replaceFlag);
		paramMap.put("email", emailEdit.getText());
		paramMap.put("salesmanId", salesmanId);
		paramMap.put("lenderId", lenderId);
		HttpPostTask httpPostTask = new HttpPostTask(this, paramMap, true,
				new SendTemplateEmailCallback(this));
		httpPostTask.execute(AppConfig2.getBaseUrl()
				+ "/do/salesman/lender/send-template-email");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_btn_right:
			// Checks run in order: empty text shows one toast, a format that AppConfig2.isEmail
			// rejects shows another, and only a valid address triggers the request.
			if(TextUtils.isEmpty(emailEdit.getText())){
				Toast.makeText(GetProductApplyModelActivity.this, "邮箱不能为空！", Toast.LENGTH_SHORT).show();
				break;
			}else{
				if (!AppConfig2.isEmail(emailEdit.getText()
						.toString())) {
					Toast.makeText(GetProductApplyModelActivity.this,
							"邮箱格式不正确！", Toast.LENGTH_SHORT).show();
					break;
				}else{
					sendTemplateEmail();
					break;
				}
			}
		case R.id.delete_edittext:
			// Clearing the field means a following confirm stops at the empty-email toast.
			emailEdit.setText("");
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must come before initTitleBar so userEmail is set for pre-filling, and
		// bindViews must also come before initTitleBar.
		inflateContent(R.layout.activity_getmodel);
		initViews();
		bindViews();
		initTitleBar();
	}

	/** 勾选时把这个邮箱记为我的邮箱（isReplace为1） */
	private static class EmailCheckListener implements CompoundButton.OnCheckedChangeListener {
		private final GetProductApplyModelActivity activity;

		EmailCheckListener(GetProductApplyModelActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking sets the flag back to 0, so the last state before confirm decides
			// isReplace.
			activity.replaceFlag = isChecked ? 1 : 0;
		}
	}

	/** 模板已发出：提示并关闭 */
	private static class SendTemplateEmailCallback implements ResultCallback {
		private final GetProductApplyModelActivity activity;

		SendTemplateEmailCallback(GetProductApplyModelActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			// Runs only when the request reports success; there is no other callback here, so on
			// failure the screen stays open.
			Toast.makeText(activity, "模板已发送到邮箱，请查收", Toast.LENGTH_SHORT).show();
			activity.finish();
		}
	}
}
