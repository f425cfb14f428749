/*
 * Hosts a web form for adding more customer details, with the title and URL taken from the Intent.
 * JavaScript is on and caching is off. Back and the title-bar back button step through web history
 * first, and only then ask whether to discard. When the page navigates to a URL whose path ends in
 * the customer-info save path, the WebViewClient turns its query into an HTTP POST from the app,
 * adding applyIds and customerId. On success it sets RESULT_OK and finishes.
 */
package com.product.yiqianzhuang.activity.productchoose;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;

import java.util.HashMap;

public class MoreCustomerInfoActivity extends BaseActivity {
	WebView webView;
	String applyIds;
	/**
	 * -1 when the Intent has no customerId extra; it is sent as-is with the save request.
	 */
	Long customerId;
	String customerName;
	String idCard;
	private String title;
	private String url;
	
	/**
	 * Reads every extra once; bindViews and setupWebView depend on title and url being set here.
	 */
	private void initViews() {
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		customerId = getIntent().getLongExtra("customerId", -1L);
		customerName = getIntent().getStringExtra("customerName");
		idCard = getIntent().getStringExtra("idCard");
		applyIds = getIntent().getStringExtra("applyIds");
	}

	private void bindViews() {
		webView = (WebView) findViewById(R.id.wb);
		initBackButton();
		getLeftButton().setOnClickListener(new CustomerBackClickListener(this));
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		setTitleText(title);
		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.loadUrl(url);
		webView.setWebViewClient(new CustomerWebViewClient(this));
	}

	/**
	 * "放弃" dismisses and finishes the screen without a result; "继续补充" only dismisses.
	 */
	final void showDiscardDialog() {
		MessageDialog messageDialog = new MessageDialog(this);
		messageDialog.show();
		messageDialog.setDialogMessage("要放弃补充完善客户信息?");
		messageDialog.setNegativeButton("放弃",
				new CustomerDiscardClickListener(
						this, messageDialog));
		messageDialog.setPositiveButton("继续补充",
				new CustomerContinueClickListener(this, messageDialog));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_web);
		initViews();
		bindViews();
		setupWebView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The event is consumed: with web history the page goes back, otherwise the dialog
			// asks before leaving.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				showDiscardDialog();
				return true;
			}

		}
		// Keys other than a back key-down go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 标题栏返回：网页能后退就后退，否则询问是否放弃
	 */
	private static class CustomerBackClickListener implements View.OnClickListener {
		private final MoreCustomerInfoActivity activity;

		CustomerBackClickListener(MoreCustomerInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Same logic as the back key in onKeyDown, so the title-bar button and the hardware
			// key behave alike.
			if (activity.webView.canGoBack()) {
				activity.webView.goBack();
			} else {
				activity.showDiscardDialog();
			}
		}
	}

	/**
	 * 放弃补充：关闭本页
	 */
	private static class CustomerDiscardClickListener implements View.OnClickListener {
		private final MoreCustomerInfoActivity activity;
		private final MessageDialog dialog;

		CustomerDiscardClickListener(MoreCustomerInfoActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			activity.finish();
		}
	}

	/**
	 * 继续补充：留在网页上
	 */
	private static class CustomerContinueClickListener implements View.OnClickListener {
		private final MoreCustomerInfoActivity activity;
		private final MessageDialog dialog;

		CustomerContinueClickListener(MoreCustomerInfoActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/**
	 * 网页表单提交到客户信息接口时，由应用带上登录状态和这些申请的编号、客户编号提交；其他链接照常在网页里打开
	 */
	private static class CustomerWebViewClient extends WebViewClient {
		private static final String SAVE_PATH = "/do/salesman/elecapply/customer-info";
		private final MoreCustomerInfoActivity activity;

		CustomerWebViewClient(MoreCustomerInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Example: a URL whose path ends with "/do/salesman/elecapply/customer-info" and has
			// the query a=1&b=2 posts {a:"1", b:"2", applyIds, customerId}. getQueryParameter
			// keeps only the first value of a repeated name.
			Uri uri = Uri.parse(url);
			// A null path or any other path returns false, so the WebView loads the URL itself.
			if (uri.getPath() == null || !uri.getPath().endsWith(SAVE_PATH)) {
				return false;
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			for (String name : uri.getQueryParameterNames()) {
				params.put(name, uri.getQueryParameter(name));
			}
			// These are put after the query values, so a query parameter with the same name is
			// replaced.
			params.put("applyIds", activity.applyIds);
			params.put("customerId", activity.customerId);
			// The request goes to the app's configured base URL, not the host in the intercepted
			// URL, and the WebView does not navigate.
			new HttpPostTask(activity, params, true, new CustomerInfoSavedCallback(activity))
					.execute(AppConfig2.getBaseUrl(activity) + SAVE_PATH);
			return true;
		}
	}

	/**
	 * 客户信息已保存：提示并关闭本页（结果为RESULT_OK）
	 */
	private static class CustomerInfoSavedCallback implements ResultCallback {
		private final MoreCustomerInfoActivity activity;

		CustomerInfoSavedCallback(MoreCustomerInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			Toast.makeText(activity, "客户信息已补充完善", Toast.LENGTH_SHORT).show();
			// RESULT_OK tells the caller the customer info was saved; finishing through the
			// discard dialog leaves the default result.
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}

}
