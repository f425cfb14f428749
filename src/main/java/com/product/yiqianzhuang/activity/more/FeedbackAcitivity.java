package com.product.yiqianzhuang.activity.more;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;

/**
 * 意见反馈界面
 */
public class FeedbackAcitivity extends BaseActivity {
	Button submitButton;
	EditText messageEdit;
	int orderId;
	ProgressBar progressBar2;

	private void initViews() {
		initBackButton();
		setTitleText("意见反馈");
		submitButton = getRightButton();
		submitButton.setText("提交");
		submitButton.setOnClickListener(new SubmitClickListener(this));
		progressBar2 = getProgressBar();
		// The progress bar starts hidden.
		progressBar2.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_feedback);
		messageEdit = (EditText)findViewById(R.id.feedback_messege_et);
		initViews();
		// Stays -1 when the launching intent carries no "orderId".
		orderId = getIntent().getIntExtra("orderId", -1);
		// With focus already on the message field, the keyboard opens with the screen instead of
		// waiting for a tap.
		messageEdit.requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

}
