/*
 * Shows a lender's material list as a web page. It builds the page URL from the lenderId in the
 * Intent and loads it into a WebView. Links on the page keep loading in that same WebView. The
 * title-bar back button and the hardware back key both close the screen.
 */
package com.product.yiqianzhuang.activity.productchoose;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.utility.AppConfig2;

public class MaterialWebListActivity extends BaseActivity {
	private WebView webView;

	private String url = "";
	private int lenderId;

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		webView = (WebView) findViewById(R.id.material_webview);
	}

	private void initTitleBar() {
		initBackButton();
		setTitleText("材料清单");
	}

	/**
	 * Nothing is loaded when url is still "", which happens when there was no Intent to build it
	 * from.
	 */
	private void setupWebView() {
		getLeftButton().setOnClickListener(
				new MaterialBackClickListener(this));
		if (!"".equals(url)) {
			webView.loadUrl(url);
		}
		webView.setWebViewClient(new MaterialWebViewClient(this));
	}

	/**
	 * 取Intent
	 */
	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			lenderId = intent.getIntExtra("lenderId", 0);
			// For lenderId 7 this gives base URL +
			// "/salesman/wapPay/billOfmaterial.html?lenderId=7"; a missing extra gives lenderId=0.
			url = AppConfig2.getBaseUrl() + "/salesman/wapPay/billOfmaterial.html?lenderId="+lenderId;
		}
		Log.i("TAG", url+"====");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_materiallist);
		// Get intent
		readIntent();

		initTitleBar();
		initViews();
		setupWebView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen even when the page has history, because WebView history is not
		// checked here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 返回：关闭页面 */
	private static class MaterialBackClickListener implements View.OnClickListener {
		private final MaterialWebListActivity activity;

		MaterialBackClickListener(MaterialWebListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** 页面里的链接在本页打开 */
	private static class MaterialWebViewClient extends WebViewClient {
		private final MaterialWebListActivity activity;

		MaterialWebViewClient(MaterialWebListActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returns true because the load was already started by hand on the same WebView.
			activity.webView.loadUrl(url);
			return true;
		}
	}
}
