/*
 * Shows a web page for the function introduction, using the layout's own back button instead of
 * the base title bar. The page URL comes from the configured base URL. The title text changes only
 * when the caller passes isFromFunction as true.
 */
package com.product.yiqianzhuang.activity.more;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.utility.AppConfig2;

/**
 * 功能介绍
 */
public class FunctionActivity extends BaseActivity{
	private Button backButton;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_help_info);

		hideTitle();
		backButton = (Button) findViewById(R.id.back_btn);
		webView = (WebView) findViewById(R.id.webview);
		// Turns on JavaScript so that scripts in the loaded page can run inside the WebView.
		webView.getSettings().setJavaScriptEnabled(true);

		// String.replace swaps every "v2/" in the full URL for "/". A base URL that contains a
		// "v2/" path segment therefore loses it for this page.
		String urlStr = (AppConfig2.getBaseUrl(this) + "/salesman/wapPay/function.html").replace("v2/", "/");
		webView.loadUrl(urlStr);

		backButton.setOnClickListener(new FunctionBackListener(this));

		// The default is false, so a caller that doesn't set the extra keeps the title that is in
		// the layout.
		boolean isFromFunction = getIntent().getBooleanExtra("isFromFunction", false);
		if (isFromFunction) {
			TextView title_tv = (TextView) findViewById(R.id.title_tv);
			title_tv.setText("功能介绍");
		}
	}

	/**
	 * 关闭功能介绍
	 */
	private static class FunctionBackListener implements View.OnClickListener {
		private final FunctionActivity activity;

		FunctionBackListener(FunctionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
