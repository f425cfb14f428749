package com.product.yiqianzhuang.activity.productchoose;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;

/**
 * A web form for completing customer details. Back steps through the page history first, then asks
 * before leaving.
 */
public class MoreCustomerInfoActivity extends BaseActivity {
	WebView webView;
	String applyIds;
	Long customerId;
	String customerName;
	String idCard;
	private String title;
	private String url;
	
	private void initViews() {
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		// customerId is -1 when the extra is absent.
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
		// The cache is cleared and disabled, so the form is always fetched from the server.
		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.loadUrl(url);
		webView.setWebViewClient(new CustomerWebViewClient(this));
	}

	final void showDiscardDialog() {
		MessageDialog messageDialog = new MessageDialog(this);
		messageDialog.show();
		messageDialog.setMessage("要放弃补充完善客户信息?");
		messageDialog.setLeftButton("放弃",
				new CustomerDiscardClickListener(
						this, messageDialog));
		messageDialog.setRightButton("继续补充",
				new CustomerContinueClickListener(this, messageDialog));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_web);
		// initViews supplies title and url, and bindViews supplies webView. Both must run before
		// setupWebView.
		initViews();
		bindViews();
		setupWebView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The event is consumed only when web history exists. Otherwise the dialog is shown
			// and the event still goes to super.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				showDiscardDialog();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

}
