/*
 * Edits the self-introduction text, prefilled from the "signature" intent extra, and posts it with
 * the salesman id to the server through ModifySignatureTask. On success SignatureCallback shows a
 * toast and sends an empty message to SignatureHandler, which sets result 112 and finishes.
 * onCreate builds the title bar and views before bindListeners attaches the submit handler,
 * because that handler reads signatureEdit.
 */
package com.product.yiqianzhuang.activity.personinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.task.ModifySignatureTask;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.dialog.LoadingDialog;

import java.util.HashMap;

public class PersonalSignatureActivity extends BaseActivity {

	private EditText signatureEdit;
	LoadingDialog loadingDialog;
	private final int firstRequestCode = 100;
	private final int secondRequestCode = 101;
	private final int thirdRequestCode = 102;

	private ResultCallback callback = new SignatureCallback(this);

	/**
	 * Finishing is routed through this main-looper handler instead of being done directly in the
	 * callback.
	 */
	Handler handler = new SignatureHandler(this);

	private void initTitleBar() {
		initBackButton();
		setTitleText("自我介绍");
		getRightButton().setText("发表");
	}


	private void initView() {
		signatureEdit = (EditText) findViewById(R.id.signature_info_et);
		String signature = getIntent().getStringExtra("signature");
		signatureEdit.setText(signature);
		loadingDialog = new LoadingDialog(this, R.style.transparentDialog);
		// Puts the cursor after the prefilled text, so typing continues at the end.
		signatureEdit.setSelection(signatureEdit.getText().toString().length());
	}

	private void bindListeners() {
		getRightButton().setOnClickListener(new SignatureSubmitListener(this));
	}

	/**
	 * The text is sent exactly as typed, including when it is empty. The stored salesman id is
	 * sent as an int; parseInt throws NumberFormatException if it is not a decimal integer, and
	 * then no request is made.
	 */
	final void submitSignature(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("myself", signatureEdit.getText().toString());
		int userId = Integer.parseInt(UserSession.getInstance(this).getSalesmanId());
		params.put("salesmanId", userId);
		ModifySignatureTask signatureTask = new ModifySignatureTask(this, params, true, callback);
		signatureTask.execute(AppConfig2.getBaseUrl(this)+"/do/salesman/personal/modify-personal-myself");
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_personalsignature);
		initTitleBar();
		initView();
		bindListeners();
	}

	/**
	 * 发表：提交自我介绍
	 */
	private static class SignatureSubmitListener implements View.OnClickListener {
		private final PersonalSignatureActivity activity;

		SignatureSubmitListener(PersonalSignatureActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.submitSignature();
		}
	}

	/**
	 * 提交成功：提示后由handler关闭本页
	 */
	private static class SignatureCallback implements ResultCallback {
		private final PersonalSignatureActivity activity;

		SignatureCallback(PersonalSignatureActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			Toast.makeText(activity, "发表成功", Toast.LENGTH_SHORT).show();
			// The message content is ignored; any message makes the handler close the screen with
			// result 112.
			activity.handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 关闭本页，结果112让打开本页的界面从服务器重新读个人信息
	 */
	private static class SignatureHandler extends Handler {
		private final PersonalSignatureActivity activity;

		SignatureHandler(PersonalSignatureActivity activity) {
			super(android.os.Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.setResult(112);
			activity.finish();
		}
	}
}
