/*
 * Shows a web page chosen by the intent's flag: the lender page for a lenderId (flags 1 and 3), a
 * customer's material list (flags 4 and 5), or, for any other flag, the lender page of a product
 * passed in the intent, with a share button. onCreate reads the extras into fields first, then
 * builds views and listeners that depend on the flag and url those extras set. Each nested
 * listener holds the activity and reads or changes its fields. Back steps through the web history
 * before leaving to a screen picked by the entry extras.
 */
package com.product.yiqianzhuang.smart;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.customermanager.CustomerDetailActivity;
import com.product.yiqianzhuang.activity.productchoose.ProductItem;
import com.product.yiqianzhuang.activity.upload.CommitCustomerMaterialActivity;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.ShareHelper;
import com.product.yiqianzhuang.widget.dialog.CallDialog;
import com.umeng.socialize.sso.UMSsoHandler;

public class ProductDetailActivity extends BaseActivity {
	
	/**
	 * flag picks the page and the widgets. 1 and 3 load a lender page, 4 and 5 a material list,
	 * and any other value the product page. lenderId is set only for flags 1 and 3.
	 */
	private int flag, lenderId;
	private LinearLayout bottomBar, copyLayout;
	private TextView rebateView, callView, copyText;  // 返点, 电话
	WebView webView;
	ProductItem product;
	/**
	 * Entry markers read from the intent; onKeyDown uses them to pick the next screen once the web
	 * history is exhausted.
	 */
	boolean fromEmail, fromApp;
	long customerId;
	String idCard,customerName;
	/**
	 * Built by readIntentExtras. It is also the text copied to the clipboard and the link that is
	 * shared, so it stays the starting address even after in-page navigation.
	 */
	String url = "";
	
	private void readIntentExtras() {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// A missing flag reads as 0, which falls through to the product branch at the end.
		flag = b.getInt("flag", 0);
		fromEmail = intent.getBooleanExtra("isFromSubmitTypeActivityEmail", false);		
		fromApp = intent.getBooleanExtra("isFromSubmitTypeActivityApp", false);	
		if (flag == 1 && intent != null) {
			lenderId = intent.getIntExtra("lenderId", 0);
			url = AppConfig2.getBaseUrl() + "/lender/lender01.html?lenderId=" + lenderId;				
		} else if (flag == 3) {
			lenderId = intent.getIntExtra("lenderId", 0);
			url = AppConfig2.getBaseUrl() + "/lender/lender01.html?lenderId=" + lenderId;				
		} else if (flag == 4 || flag == 5) {
			idCard= intent.getStringExtra("idCard");
			customerName= intent.getStringExtra("customerName");
			String str= intent.getStringExtra("str");
			customerId = intent.getLongExtra("customerId",0);
			// For flags 4 and 5 the address carries the customer id as c and the str extra as l.
			// For example, customerId 42 and str "7" end in materialList.html?c=42&l=7.
			url= AppConfig2.getBaseUrl()+"/salesman/wapPay/materialList.html?c="+customerId+"&l="+str;
		} else {
			// The default branch needs a "product" extra, because its lender id builds the url and
			// the share button reads its name.
			product = (ProductItem)intent.getSerializableExtra("product");
			url = AppConfig2.getBaseUrl() + "/lender/lender01.html?lenderId=" + product.getLenderId();
			setRightBackground(R.drawable.icon_share);
			getRightButton().setOnClickListener(new ShareClickListener(ProductDetailActivity.this));			
		}
		// Drops a "/v2" path segment from whichever address was built, so a base URL ending in /v2
		// plus "/lender/..." turns into ".../lender/...".
		url = url.replace("/v2/", "/");
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setupViews() {
		RelativeLayout relaBottom;
	  
		webView = (WebView) findViewById(R.id.wv_productdetail);	
		rebateView = (TextView)findViewById(R.id.tv_rebate);
		callView = (TextView)findViewById(R.id.tv_call);
		copyLayout = (LinearLayout) findViewById(R.id.layout_copy); 
		copyText =  (TextView) findViewById(R.id.tv_copy); 
		bottomBar = (LinearLayout)findViewById(R.id.layout_bottombar);
		relaBottom = (RelativeLayout)findViewById(R.id.rela_bottom);

		WebSettings webSettings = webView.getSettings();	
		// Pages get JavaScript, and LOAD_NO_CACHE makes every load fetch the page from the network
		// instead of the cache.
		webSettings.setJavaScriptEnabled(true);
		// 设置缓存模式
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Default title. Flags 4 and 5 replace it and also show the copy button.
		setTitleText("产品详情");
		if (flag == 5) {
			setTitleText("材料清单");
			copyLayout.setVisibility(View.VISIBLE);
			copyText.setText("复制清单");
		}
		if (flag == 4) {
			setTitleText("全部材料清单");
			copyLayout.setVisibility(View.VISIBLE);
			copyText.setText("复制清单");
		}
		// Flag 3 and the material-list flags hide the whole bottom bar. Flag 1 keeps the bar and
		// hides only the rebate entry.
		if (flag == 3 || flag == 4 || flag == 5) {
			bottomBar.setVisibility(View.GONE);
		}
		if (flag == 1) {
			rebateView.setVisibility(View.GONE);
		}
	}
	
	private void bindListeners() {	
		// The page is loaded only when readIntentExtras has set a non-empty url.
		if(!"".equals(url)) {
			webView.loadUrl(url);
		}
		
		// DetailWebViewClient keeps followed links inside this WebView, which is what builds the
		// history that onKeyDown walks back through.
		webView.setWebViewClient(new DetailWebViewClient(this));	
		// The rebate toast reads product, which only the default branch sets.
		rebateView.setOnClickListener(new RebateClickListener(this));
		findViewById(R.id.tv_call).setOnClickListener(new CallClickListener(this));
		copyLayout.setOnClickListener(new CopyClickListener(this));	
	}
	
	private void initTitleBar() {	
		getLeftButton().setBackgroundResource(R.drawable.back_button_selector);
		getLeftButton().setOnClickListener(new BackClickListener(this));		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share library's SSO handler for this resultCode gets the login result first. The
		// result is then passed on to the base class either way.
		UMSsoHandler ssoHandler = ShareHelper.getInstance(this).getSocialService().getConfig().getSsoHandler(resultCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
        super.onActivityResult(requestCode, resultCode, data);  
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		inflateContent(R.layout.activity_productdetail);
		// readIntentExtras must run first, because setupViews and bindListeners read the flag and url it
		// sets.
		readIntentExtras();
		initTitleBar();
		setupViews();
		bindListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through web history first. It then restores the default title, and the bottom
		// bar and right button where the flag shows them.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			//点击回退键时判断是否可以返回上一级
			if (webView.canGoBack()) {
				webView.goBack(); 
				// The title goes back to the default even for flags 4 and 5, which had set a
				// different title in setupViews.
				setTitleText("产品详情");
				// The bar comes back only for flags outside 3..5, matching the flags for which
				// setupViews left it visible.
				if (flag < 3 || flag > 5) findViewById(R.id.layout_bottombar).setVisibility(View.VISIBLE);
				// The share button exists only when a product was passed.
				if (product != null) getRightButton().setVisibility(View.VISIBLE);
				return true;
			} else {
				// 判断从哪个入口
				if (fromEmail) {
					Intent intent = new Intent(this, CustomerDetailActivity.class);
					intent.putExtra("customerId", customerId+"");
					startActivity(intent);
					finish();		
				} else if(fromApp){
					Intent intent =new Intent(this,CommitCustomerMaterialActivity.class);
					intent.putExtra("customerId",customerId+"");
					intent.putExtra("customerName",customerName);
					intent.putExtra("idCard",idCard);
					startActivity(intent);
					finish();
				}else {
					finish();	
				}
			}	                       
		}
	    // Reached after the finish() branches, since they do not return, and for every key other
	    // than a back press.
	    return super.onKeyDown(keyCode, event);
	}
	

	/**
	 * 标题栏返回：同返回键
	 */
	private static class BackClickListener implements View.OnClickListener {
		private final ProductDetailActivity activity;

		BackClickListener(ProductDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// A synthetic back-down event sends the title button through the same path as the
			// hardware back key.
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	/**
	 * 页面里的链接在本页打开
	 */
	private static class DetailWebViewClient extends WebViewClient {
		private final ProductDetailActivity activity;

		DetailWebViewClient(ProductDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads into the same view, and returning true stops the system from
			// handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * 返点：提示产品的返点
	 */
	private static class RebateClickListener implements View.OnClickListener {
		private final ProductDetailActivity activity;

		RebateClickListener(ProductDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Reads product, which is null unless the default branch ran.
			Toast.makeText(activity, "返点：" + activity.product.getRebate(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 电话：拨打客服电话
	 */
	private static class CallClickListener implements View.OnClickListener {
		private final ProductDetailActivity activity;

		CallClickListener(ProductDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			new CallDialog(activity).show();
		}
	}

	/**
	 * 复制清单：把材料清单的地址复制到剪贴板
	 */
	private static class CopyClickListener implements View.OnClickListener {
		private final ProductDetailActivity activity;

		CopyClickListener(ProductDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the stored starting url, not the page currently shown.
			clipboard.setPrimaryClip(ClipData.newPlainText("材料清单", activity.url));
			Toast.makeText(activity, "清单已复制", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 分享产品：产品名称和详情页的地址
	 */
	private static class ShareClickListener implements View.OnClickListener {
		private final ProductDetailActivity activity;

		ShareClickListener(ProductDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			ShareHelper shareHelper = ShareHelper.getInstance(activity);
			// The share title is the product's name and the link is the starting url.
			shareHelper.setTitle(activity.product.getProductName());
			shareHelper.setUrl(activity.url);
			shareHelper.share();
		}
	}
}
