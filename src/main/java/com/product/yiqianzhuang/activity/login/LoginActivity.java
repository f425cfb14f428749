package com.product.yiqianzhuang.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.utility.AppConfig2;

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

    SharedPreferences preferences;

	private View.OnFocusChangeListener focusListener = new EditFocusListener(this);

	private TextWatcher userNameWatcher = new UserNameWatcher(this);

	private TextWatcher passwordWatcher = new PasswordWatcher(this);

    private void restoreSavedLogin(SharedPreferences preferences) {
        userNameEdit = (EditText) findViewById(R.id.userName_et);
        passwordEdit = (EditText) findViewById(R.id.password_et);
        clearUserNameButton = (ImageButton) findViewById(R.id.delete1_ib);
        clearPasswordButton = (ImageButton) findViewById(R.id.delete2_ib);
        loginButton = (Button) findViewById(R.id.login_btn);
        registerButton = (Button) findViewById(R.id.register_btn);
        forgetPasswordText = (TextView) findViewById(R.id.forget_password_btn);

        initViews();

        if (!"".equals(preferences.getString("userName", ""))) {
            userNameEdit.setText(preferences.getString("userName", ""));
        }
        if (!"".equals(preferences.getString("password", ""))) {
            passwordEdit.setText(preferences.getString("password", ""));
        }
    }

    private void initViews() {
        initBackButton();
        setTitleText("登录");
    }

    private void bindListeners() {
        forgetPasswordText.setOnClickListener(new ExitCancelClickListener2(this));
        loginButton.setOnClickListener(new SubmitSuccessClickListener(this));
        registerButton.setOnClickListener( new TipsClickListener(this));

        clearUserNameButton.setOnClickListener(new SampleClickListener(this));
        clearPasswordButton.setOnClickListener(new BackClickListener2(this));

        userNameEdit.setOnFocusChangeListener(focusListener);
        passwordEdit.setOnFocusChangeListener(focusListener);

        userNameEdit.addTextChangedListener(userNameWatcher);
        passwordEdit.addTextChangedListener(passwordWatcher);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_login);

        preferences = getSharedPreferences("client_preferences",
                Context.MODE_PRIVATE);
        AppConfig2.isLoginScreen = true;
        restoreSavedLogin(preferences);
        bindListeners();
    }
}
