/*
 * Shows an advertisement page in a WebView and intercepts two kinds of links on it. onCreate loads
 * the "url" extra with JavaScript on and caching off, then installs AdvertiseWebViewClient. That
 * client sends links containing "companyId=" to startCompanyDetail and links containing "linkUrl="
 * to showLinkShare, and lets every other link load in the same WebView. The title-bar back button
 * and the hardware back key follow one rule: step back through WebView history while there is any,
 * otherwise close the activity.
 */
package com.product.yiqianzhuang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.productchoose.CompanyDetailActivity;
import com.product.yiqianzhuang.model.CompanyProduct;
import com.product.yiqianzhuang.widget.ShareHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

@SuppressLint("SetJavaScriptEnabled") public class AdvertiseActivity extends BaseActivity {

	private Button backButton;

	/**
	 * Set in onCreate and read by BackClickListener and by showLinkShare, so it is null before
	 * onCreate runs.
	 */
	WebView webView;

	private void initViews() {
		// The extra key is spelled "fromPanter"; only when it is true is the title text replaced.
		boolean fromPartner = getIntent().getBooleanExtra("fromPanter", false);
		if (fromPartner) {
			TextView titleText = (TextView) findViewById(R.id.title_tv);
			titleText.setText("特约合作");
		}
	}

	/**
	 * Expects "companyId=" followed later by "&cityId=", with the city id running to the end of
	 * the URL. For example, "...?companyId=12&cityId=3" gives "12" and "3", which are parsed to
	 * ints and passed to CompanyDetailActivity in a CompanyProduct under "productchoose". If
	 * "&cityId=" is absent or either value is not a plain integer, substring or parseInt throws.
	 */
	protected void startCompanyDetail(String url) {
		CompanyProduct product;
		Intent intent = new Intent(this, CompanyDetailActivity.class);
		String companyId, cityId;
		int firstIndex = url.indexOf("companyId=");
		int secondIndex = url.indexOf("&cityId=", firstIndex);
		companyId = url.substring(firstIndex + "companyId=".length(), secondIndex);
		cityId = url.substring(secondIndex + "&cityId=".length());
		System.out.println(companyId + "------" + cityId);
		product = new CompanyProduct();
		product.setCompanyId(Integer.parseInt(companyId));
		product.setCityId(Integer.parseInt(cityId));
		intent.putExtra("productchoose", product);
		startActivity(intent);
	}

	/**
	 * Expects the parameters in the fixed order linkUrl, linkImg, linkTitle, linkContent. Each
	 * value is cut from the end of its key to the start of the next key, and linkContent runs to
	 * the end of the URL.
	 */
	protected void showLinkShare(String url) {
		String linkUrl = null, linkImg = null, linkTitle = null, linkContent = null;
		int urlIndex = url.indexOf("linkUrl=", 0);
		int imgIndex = url.indexOf("&linkImg", 0);
		linkUrl = URLDecoder.decode(url.substring(urlIndex + "linkUrl=".length(), imgIndex));

		// linkUrl ends up as this same segment read as Base64 and turned into UTF-8 text.
		byte[] decoded = Base64.decode(url.substring(urlIndex + "linkUrl=".length(), imgIndex), Base64.DEFAULT);

		try {
			linkUrl = new String(decoded, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		int titleIndex = url.indexOf("&linkTitle", imgIndex);
		linkImg = URLDecoder.decode(url.substring(imgIndex + "&linkImg=".length(), titleIndex));

		int contentIndex = url.indexOf("&linkContent", titleIndex);
		linkTitle = URLDecoder.decode(url.substring(titleIndex + "&linkTitle=".length(), contentIndex));

		linkContent = URLDecoder.decode(url.substring(contentIndex + "&linkContent=".length()));
		ShareHelper.getInstance(AdvertiseActivity.this).setTitle(linkTitle);
		ShareHelper.getInstance(AdvertiseActivity.this).setContent(linkContent);
		// loadImageSync fetches the image on the calling thread, so the share waits until the
		// image is loaded.
		ShareHelper.getInstance(AdvertiseActivity.this).setImage(ImageLoader.getInstance().loadImageSync(linkImg));
		ShareHelper.getInstance(AdvertiseActivity.this).setUrl(linkUrl);
		ShareHelper.getInstance(AdvertiseActivity.this).share();
		ShareHelper.getInstance(AdvertiseActivity.this).setWebView(webView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_advertise);
		hideTitle();
		Intent intent = this.getIntent();
		String url = intent.getStringExtra("url");
		backButton = (Button) findViewById(R.id.back_btn);
		webView = (WebView) findViewById(R.id.webview);
		// The cache is cleared and LOAD_NO_CACHE is set, so each opening fetches the advertisement
		// from the network rather than from stored copies.
		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.loadUrl(url);
		webView.setWebViewClient(new AdvertiseWebViewClient(this));
		backButton.setOnClickListener(new BackClickListener(this));
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history, the WebView goes back and the key is consumed. Without history, the
		// activity finishes and the event still passes on to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (webView.canGoBack()) {
				webView.goBack();
			return true;
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 广告页里的链接：带companyId的打开机构详情，带linkUrl的分享链接，其他照常在本页打开
	 */
	private static class AdvertiseWebViewClient extends WebViewClient {
		private final AdvertiseActivity activity;

		AdvertiseWebViewClient(AdvertiseActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// companyId is checked first, so a URL containing both keys opens the company detail
			// and is never shared. Returning true stops the WebView from loading the link itself.
			if (url.contains("companyId=")) {
				activity.startCompanyDetail(url);
				return true;
			}
			if (url.contains("linkUrl=")) {
				activity.showLinkShare(url);
				return true;
			}
			return false;
		}
	}

	/**
	 * 返回：网页能后退就后退，否则关闭本页
	 */
	private static class BackClickListener implements View.OnClickListener {
		private final AdvertiseActivity activity;

		BackClickListener(AdvertiseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.webView.canGoBack()) {
				activity.webView.goBack();
			} else {
				activity.finish();
			}
		}
	}
}
