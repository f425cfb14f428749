/*
 * Collects a feedback message and posts it to the server. onCreate finds the edit box, turns the
 * title bar's right button into the submit button, reads an optional order id and forces the
 * keyboard open. The submit listener checks the text, shows the progress bar, disables the button
 * and starts FeedbackTask. That task either closes the screen or turns the button back on so the
 * user can retry.
 */
package com.product.yiqianzhuang.activity.more;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;

import java.util.HashMap;

/**
 * 意见反馈界面
 */
public class FeedbackAcitivity extends BaseActivity {
	Button submitButton;
	EditText messageEdit;
	/**
	 * Holds -1 when the intent carries no "orderId" extra. In that case the request is sent
	 * without an orderId parameter.
	 */
	int orderId;
	ProgressBar progressBar;

	private void initViews() {
		initBackButton();
		setTitleText("意见反馈");
		submitButton = getRightButton();
		submitButton.setText("提交");
		submitButton.setOnClickListener(new SubmitClickListener(this));
		progressBar = getProgressBar();
		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_feedback);
		messageEdit = (EditText)findViewById(R.id.feedback_messege_et);
		initViews();
		orderId = getIntent().getIntExtra("orderId", -1);
		messageEdit.requestFocus();
		// With SOFT_INPUT_STATE_ALWAYS_VISIBLE the keyboard opens as the window gains focus, so
		// the user can type into the focused edit box at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * 提交反馈：内容不能为空；从订单进来时带上订单号
	 */
	private static class SubmitClickListener implements View.OnClickListener {
		private final FeedbackAcitivity activity;

		SubmitClickListener(FeedbackAcitivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Trimming makes whitespace-only input count as empty. For example, "   " becomes "",
			// which shows the toast and sends nothing.
			String message = activity.messageEdit.getText().toString().trim();
			if ("".equals(message)) {
				Toast.makeText(activity, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("content", message);
			if (activity.orderId != -1) {
				params.put("orderId", activity.orderId);
			}
			activity.progressBar.setVisibility(View.VISIBLE);
			// The button stays disabled while the request is in flight, which stops a second
			// submit. Only onFail enables it again, because onSuccess closes the screen.
			activity.submitButton.setEnabled(false);
			new FeedbackTask(activity, params).execute(AppConfig2.getBaseUrl(activity) + "/do/salesman/personal/feedback");
		}
	}

	/**
	 * 反馈已保存：提示并关闭；失败时可以再提交
	 */
	private static class FeedbackTask extends HttpPostTask {
		private final FeedbackAcitivity activity;

		FeedbackTask(FeedbackAcitivity activity, HashMap<String, Object> params) {
			super(activity, params, false, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			activity.progressBar.setVisibility(View.GONE);
			Toast.makeText(activity, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
			activity.finish();
		}

		@Override
		protected void onFail(String message) {
			// Hides the progress bar and re-enables submit before the base failure handling runs,
			// so the form is usable again afterwards.
			activity.progressBar.setVisibility(View.GONE);
			activity.submitButton.setEnabled(true);
			super.onFail(message);
		}
	}
}
