/*
 * Loads one order by the id passed in the Intent and shows its signing time and address. A
 * title-bar button shares a web page for that order, using the shown signing time as the share
 * text. onActivityResult hands single-sign-on results from the share SDK to its handler.
 */
package com.product.yiqianzhuang.activity.mypublish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.ShareHelper;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignDataActivity extends BaseActivity {
	/**
	 * Read from the orderid extra and 0 when absent. It is used in both the request and the share
	 * link.
	 */
	private int orderId;
	TextView signDataView;
	TextView signAddressView;
	
	private void loadSignData(){
		HashMap map = new HashMap();
		map.put("id", orderId);
		// No progress indicator is shown. The two text views keep their layout text until the
		// reply arrives.
		new SignDataTask(this, this, map,false).execute(AppConfig2.getBaseUrl(this)
				+ "/do/salesman/order/order-getById");
	}
	

	
	private void initTitleBar(){
		initBackButton();
		setTitleText("签约事项");
		setRightBackground(R.drawable.icon_share);
		// The share link is fixed when the title bar is built, so later changes to orderId would
		// not reach it.
		String url = AppConfig2.getWebBaseUrl() + "/lender/html/lennder.html?id=" + orderId;
		getRightButton().setOnClickListener(new ShareClickListener(this,url));
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share SDK looks up an SSO handler by resultCode. When one exists, it gets the full
		// result before the base class handles it.
		UMSsoHandler ssoHandler = ShareHelper.getInstance(this).getSocialService().getConfig().getSsoHandler(resultCode);
		if(ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_sign_data);
		// Must precede initTitleBar and loadSignData, which both use orderId.
		orderId = this.getIntent().getIntExtra("orderid", 0);
		initTitleBar();
		signDataView = (TextView)findViewById(R.id.sign_data_tv);
		signAddressView = (TextView)findViewById(R.id.sign_adress_tv);
		loadSignData();
	}

	/** 分享这个订单的签约事项网页 */
	private static class ShareClickListener implements View.OnClickListener {
		private final SignDataActivity activity;
		private final String url;

		ShareClickListener(SignDataActivity activity, String url) {
			this.activity = activity;
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			ShareHelper share = ShareHelper.getInstance(activity);
			share.setTitle("签约事项");
			// The share text is whatever signDataView shows at tap time, which may be before the
			// load has finished.
			share.setContent(activity.signDataView.getText().toString());
			share.setUrl(url);
			share.share();
		}
	}

	/** 订单的签约时间和签约地点 */
	private static class SignDataTask extends HttpPostTask {
		private final SignDataActivity activity;

		SignDataTask(SignDataActivity activity, Context context, Map<String, ?> params, boolean showProgress) {
			super(context, params, showProgress, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			JSONObject order = (JSONObject) datas;
			// Missing keys do not throw, because optString supplies a default.
			activity.signDataView.setText(order.optString("signTime"));
			activity.signAddressView.setText(order.optString("signAddress"));
		}
	}
}
