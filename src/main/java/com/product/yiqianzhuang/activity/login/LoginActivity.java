/*
 * Logs in with a mobile number and password. onCreate opens the "client_preferences" store, sets
 * AppConfig2.isLoginScreen, restores the remembered user name and removes any stored password,
 * then binds listeners. A shared focus listener and two text watchers show each clear button only
 * while its field has text. The login button posts mobile and password; on success LoginCallback
 * stores the returned user JSON in UserSession, remembers the name, clears isLoginScreen and
 * finishes with RESULT_OK.
 */
package com.product.yiqianzhuang.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.login.register.RegisterActivitys;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 用户登录
 *
 */
@SuppressLint("InflateParams")
public class LoginActivity extends BaseActivity {

    EditText userNameEdit, passwordEdit;

    ImageButton clearUserNameButton, clearPasswordButton;

    private Button loginButton;

    private Button registerButton;

    private TextView forgetPasswordText;

    /**
     * Opened in onCreate before restoreSavedLogin; LoginCallback later writes the user name
     * through it.
     */
    SharedPreferences preferences;

	/**
	 * One focus listener instance serves both fields; it picks the clear button by which view
	 * gained or lost focus.
	 */
	private View.OnFocusChangeListener focusListener = new EditFocusListener(this);

	private TextWatcher userNameWatcher = new UserNameWatcher(this);

	private TextWatcher passwordWatcher = new PasswordWatcher(this);

    /**
     * Also looks up every view, so it must run before bindListeners, which uses them.
     */
    private void restoreSavedLogin(SharedPreferences preferences) {
        userNameEdit = (EditText) findViewById(R.id.userName_et);
        passwordEdit = (EditText) findViewById(R.id.password_et);
        clearUserNameButton = (ImageButton) findViewById(R.id.delete1_ib);
        clearPasswordButton = (ImageButton) findViewById(R.id.delete2_ib);
        loginButton = (Button) findViewById(R.id.login_btn);
        registerButton = (Button) findViewById(R.id.register_btn);
        forgetPasswordText = (TextView) findViewById(R.id.forget_password_btn);

        initViews();

        // Only a non-empty saved name is put back into the field.
        if (!"".equals(preferences.getString("userName", ""))) {
            userNameEdit.setText(preferences.getString("userName", ""));
        }
        // 只记住账号，密码不存也不读回；早先以明文存下的密码删掉
        preferences.edit().remove("password").commit();
    }

    private void initViews() {
        initBackButton();
        setTitleText("登录");
    }

    private void bindListeners() {
        forgetPasswordText.setOnClickListener(new ForgetPasswordClickListener(this));
        loginButton.setOnClickListener(new LoginClickListener(this));
        registerButton.setOnClickListener( new RegisterClickListener(this));

        clearUserNameButton.setOnClickListener(new ClearUserNameClickListener(this));
        clearPasswordButton.setOnClickListener(new ClearPasswordClickListener(this));

        userNameEdit.setOnFocusChangeListener(focusListener);
        passwordEdit.setOnFocusChangeListener(focusListener);

        userNameEdit.addTextChangedListener(userNameWatcher);
        passwordEdit.addTextChangedListener(passwordWatcher);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_login);

        // Private mode keeps the saved user name visible to this app only.
        preferences = getSharedPreferences("client_preferences",
                Context.MODE_PRIVATE);
        // Set on entry and cleared only by a successful login in LoginCallback.
        AppConfig2.isLoginScreen = true;
        restoreSavedLogin(preferences);
        bindListeners();
    }

	/**
	 * 输入框获得焦点时，有内容才显示它的清除按钮；失去焦点时隐藏
	 */
	private static class EditFocusListener implements View.OnFocusChangeListener {
		private final LoginActivity activity;

		EditFocusListener(LoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Any view other than the user name field is taken to be the password field; only
			// these two fields register this listener.
			ImageButton clear = v == activity.userNameEdit ? activity.clearUserNameButton : activity.clearPasswordButton;
			// Needs both focus and text: a focused empty field, or an unfocused filled one, hides
			// the button.
			boolean show = hasFocus && ((EditText) v).getText().length() > 0;
			clear.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * 用户名有内容时显示清除按钮
	 */
	private static class UserNameWatcher implements TextWatcher {
		private final LoginActivity activity;

		UserNameWatcher(LoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit, including setText(""), so clearing the field also hides its
			// button.
			activity.clearUserNameButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * 密码有内容时显示清除按钮
	 */
	private static class PasswordWatcher implements TextWatcher {
		private final LoginActivity activity;

		PasswordWatcher(LoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			activity.clearPasswordButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * 清除用户名
	 */
	private static class ClearUserNameClickListener implements View.OnClickListener {
		private final LoginActivity activity;

		ClearUserNameClickListener(LoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Emptying the field fires UserNameWatcher, which hides this button.
			activity.userNameEdit.setText("");
		}
	}

	/**
	 * 清除密码
	 */
	private static class ClearPasswordClickListener implements View.OnClickListener {
		private final LoginActivity activity;

		ClearPasswordClickListener(LoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.passwordEdit.setText("");
		}
	}

	/**
	 * 忘记密码
	 */
	private static class ForgetPasswordClickListener implements View.OnClickListener {
		private final LoginActivity activity;

		ForgetPasswordClickListener(LoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, ForgetPasswordActivity.class));
		}
	}

	/**
	 * 注册
	 */
	private static class RegisterClickListener implements View.OnClickListener {
		private final LoginActivity activity;

		RegisterClickListener(LoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, RegisterActivitys.class));
		}
	}

	/**
	 * 登录：用户名和密码都填了才提交
	 */
	private static class LoginClickListener implements View.OnClickListener {
		private final LoginActivity activity;

		LoginClickListener(LoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The user name is trimmed but the password is sent exactly as typed.
			String userName = activity.userNameEdit.getText().toString().trim();
			String password = activity.passwordEdit.getText().toString();
			if ("".equals(userName)) {
				Toast.makeText(activity, "用户名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if ("".equals(password)) {
				Toast.makeText(activity, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("mobile", userName);
			params.put("password", password);
			// The trimmed name goes to the callback, so the remembered name matches what was sent.
			new HttpPostTask(activity, params, true, new LoginCallback(activity, userName))
					.execute(AppConfig2.getBaseUrl(activity) + "/do/salesman/personal/login");
		}
	}

	/**
	 * 登录成功：保存会话和账号，回到上一页
	 */
	private static class LoginCallback implements ResultCallback {
		private final LoginActivity activity;
		private final String userName;

		LoginCallback(LoginActivity activity, String userName) {
			this.activity = activity;
			this.userName = userName;
		}

		@Override
		public void onSuccess(Object object) {
			// The success payload is cast to JSONObject and stored as the current session user.
			UserSession.getInstance(activity).setUser((JSONObject) object);
			// commit writes synchronously before the activity finishes.
			activity.preferences.edit().putString("userName", userName).commit();
			AppConfig2.isLoginScreen = false;
			Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
			// RESULT_OK lets the calling screen know the login succeeded.
			activity.setResult(RESULT_OK);
			activity.finish();
		}
	}
}
