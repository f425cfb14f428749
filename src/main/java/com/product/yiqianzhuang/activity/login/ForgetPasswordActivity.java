/*
 * Resets a forgotten password using the mobile number and an SMS code. The get-code button checks
 * the number and requests send-sms-code with type "reset". On success it starts a countdown:
 * CountdownRunnable decrements countdownSeconds each second and CountdownHandler shows the value
 * on the button, keeping it disabled until zero. Submit runs validateInput, posts the mobile, code
 * and new password to reset-password, and finishes on success. The title bar's right button serves
 * as the submit button.
 */
package com.product.yiqianzhuang.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;

import java.util.HashMap;

import java.util.regex.Pattern;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity {

	/**
	 * 输入的用户名
	 */
	EditText userNameEdit;
	
	
	
	EditText checkCodeEdit;
	
	EditText passwordEdit;

	private EditText confirmPasswordEdit;

	Button getCodeButton;

	private Button submitButton;
	

	private void initViews() {
		userNameEdit = (EditText) findViewById(R.id.userName_et);
		checkCodeEdit=(EditText) findViewById(R.id.check_code_et);
		passwordEdit = (EditText) findViewById(R.id.password_et);
		getCodeButton = (Button) findViewById(R.id.get_check_code_btn);
		// The submit button is the base title bar's right button, not a view from this layout.
		submitButton = getRightButton();
		confirmPasswordEdit = (EditText) findViewById(R.id.comfirm_password_et);
		initBackButton();
		setTitleText("忘记密码");
		submitButton.setText("提交");
		submitButton.setTextColor(getResources().getColor(R.color.orange));

	}

	private void bindClicks() {

		getCodeButton.setOnClickListener(new GetCodeClickListener(this));

		submitButton.setOnClickListener(new SubmitClickListener(this));
		

	}

	// 对用户名和密码进行验证
	final boolean validateInput() {
		// Returns true when input is rejected, after toasting the first failing rule. The order
		// is: user name empty, code empty after trim, user name shorter than 11, password empty,
		// password shorter than 6, too few character classes, confirmation empty, confirmation
		// different.
		if ("".equals(userNameEdit.getText().toString())) {
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			return true;
		}
		
		
		else if ("".equals(checkCodeEdit.getText().toString().trim())) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return true;
		} else if (userNameEdit.getText().toString().length() < 11) {
			Toast.makeText(this, "手机号不能少于11位", Toast.LENGTH_SHORT).show();
			return true;
		} else if ("".equals(passwordEdit.getText().toString())) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return true;
		} else if (passwordEdit.getText().toString().length() < 6) {
			Toast.makeText(this, "密码不能少于6位", Toast.LENGTH_SHORT).show();
			return true;
		} else {
			// Always true at this point, since an empty password was rejected above.
			if(!"".equals(passwordEdit.getText().toString())) {
				// Counts which of four classes appear: lowercase, digits, uppercase and anything
				// else. At least two are needed: "abcdef" counts 1 and is rejected, "abc123"
				// counts 2 and passes, "ABC!@#" counts 2 and passes.
				Pattern p1 = null, p2 = null, p3 = null, p4 = null;
				int count = 0;
				String str = passwordEdit.getText().toString();
		        p1 = Pattern.compile("[a-z]+");
		        if(p1.matcher(str).find()){  
		        	count += 1;  
		        }  

		        p2 = Pattern.compile("[0-9]+");
		        if(p2.matcher(str).find()){  
		        	count += 1;  
		        }  
		        p3 = Pattern.compile("[A-Z]+");
		        if(p3.matcher(str).find()){  
		        	count += 1;  
		        }  
		        p4 = Pattern.compile("[^a-zA-Z0-9]+");
		        if(p4.matcher(str).find()){  
		        	count += 1;  
		        }  
		        if(count <= 1) {
		        	Toast.makeText(this, "密码必须为数字和字母组合", Toast.LENGTH_LONG).show();
					return true;
		        }
			}
			
			
			if ("".equals(confirmPasswordEdit.getText().toString())) {
				Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
				return true;
			} else if (!passwordEdit.getText().toString()
					.equals(confirmPasswordEdit.getText().toString())) {
				Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
				return true;
			}

			return false;	
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_change_password);

		initViews();
		bindClicks();
	}
	

    /**
     * Seconds left before a new code may be requested; the handler resets it to 60 when it reaches
     * zero.
     */
    int countdownSeconds = 60;

    /**
     * Bound to the main looper, so handleMessage updates the button on the UI thread.
     */
    Handler countdownHandler = new CountdownHandler(this);

    Runnable countdownRunnable = new CountdownRunnable(this);



	/**
	 * 每秒倒数一次，直到可以重新获取验证码
	 */
	private static class CountdownRunnable implements Runnable {
		private final ForgetPasswordActivity activity;

		CountdownRunnable(ForgetPasswordActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Decrements first, so the first tick shows 59. The message's what is the remaining
			// count, and at 0 no further tick is scheduled.
			activity.countdownSeconds--;
			activity.countdownHandler.sendEmptyMessage(activity.countdownSeconds);
			if (activity.countdownSeconds > 0) {
				activity.countdownHandler.postDelayed(this, 1000);
			}
		}
	}

	/**
	 * 显示倒数的秒数，倒数结束后恢复获取验证码按钮
	 */
	private static class CountdownHandler extends Handler {
		private final ForgetPasswordActivity activity;

		CountdownHandler(ForgetPasswordActivity activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// what above 0 keeps the button disabled with the count; 0 re-enables it and restores
			// the label.
			if (msg.what > 0) {
				activity.getCodeButton.setEnabled(false);
				activity.getCodeButton.setText(msg.what + "秒后重新获取");
			} else {
				activity.getCodeButton.setEnabled(true);
				activity.getCodeButton.setText("获取验证码");
				// Reset so the next countdown starts again at 60.
				activity.countdownSeconds = 60;
			}
		}
	}

	/**
	 * 获取验证码：手机号正确才发送，发送成功后开始倒数
	 */
	private static class GetCodeClickListener implements View.OnClickListener {
		private final ForgetPasswordActivity activity;

		GetCodeClickListener(ForgetPasswordActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			String mobile = activity.userNameEdit.getText().toString().trim();
			// Checked on the trimmed text; an invalid number sends no request.
			if (!AppConfig2.isMobileNumber(mobile)) {
				Toast.makeText(activity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("mobile", mobile);
			params.put("type", "reset");
			new HttpPostTask(activity, params, true, new SmsSentCallback(activity))
					.execute(AppConfig2.getBaseUrl(activity) + "/do/common/send-sms-code");
		}
	}

	private static class SmsSentCallback implements ResultCallback {
		private final ForgetPasswordActivity activity;

		SmsSentCallback(ForgetPasswordActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			Toast.makeText(activity, "验证码已发送", Toast.LENGTH_SHORT).show();
			// The first tick runs on the next pass of the main loop; the button stays enabled
			// until then.
			activity.countdownHandler.post(activity.countdownRunnable);
		}
	}

	/**
	 * 提交：输入有效才重设密码
	 */
	private static class SubmitClickListener implements View.OnClickListener {
		private final ForgetPasswordActivity activity;

		SubmitClickListener(ForgetPasswordActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.validateInput()) {
				return;
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The mobile and code are trimmed but the password is sent as typed, so spaces count
			// toward it.
			params.put("mobile", activity.userNameEdit.getText().toString().trim());
			params.put("smsSecurityCodes", activity.checkCodeEdit.getText().toString().trim());
			params.put("passwords", activity.passwordEdit.getText().toString());
			new HttpPostTask(activity, params, true, new PasswordResetCallback(activity))
					.execute(AppConfig2.getBaseUrl(activity) + "/do/salesman/personal/reset-password");
		}
	}

	private static class PasswordResetCallback implements ResultCallback {
		private final ForgetPasswordActivity activity;

		PasswordResetCallback(ForgetPasswordActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			// Finishing returns the user to the login screen to sign in with the new password.
			Toast.makeText(activity, "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
			activity.finish();
		}
	}
}
