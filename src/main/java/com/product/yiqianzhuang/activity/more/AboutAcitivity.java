/*
 * Shows the "about us" screen. onCreate inflates the layout into the base activity, then runs
 * initViews, initContent and initListeners in that order, because the later two use the fields
 * initViews fills. Each click handler is a static nested class that holds the activity. Back
 * closes the screen, the call row opens the dialer, the function item opens FunctionActivity, and
 * the help item opens HelpCenterActivity.
 */
package com.product.yiqianzhuang.activity.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.personalcenter.helpcenter.HelpCenterActivity;

/**
 * 关于我们界面
 */
public class AboutAcitivity extends BaseActivity {
	private RelativeLayout callLayout;
	private TextView functionText, helpText, contentText;
	int flag;

	/**
	 * Caches the views that initContent and initListeners use. It must run after inflateContent,
	 * or findViewById finds nothing to return.
	 */
	private void initViews() {
		callLayout = (RelativeLayout) findViewById(R.id.about_tv_call);
		functionText = (TextView) findViewById(R.id.about_tv_function);
		helpText = (TextView) findViewById(R.id.about_tv_help);
		contentText = (TextView) findViewById(R.id.about_tv_content);
	}

	private void initContent() {
		setTitleText("关于我们");
		initBackButton();
		StringBuilder builder = new StringBuilder();
		// The four leading tabs indent the first line of the paragraph, since the text is set on a
		// plain TextView with no other formatting.
		builder.append("\t\t\t\t").append("汇信通作为一个互联网共享平台，专为信贷经理提供符合其业务范畴的潜在客户，")
				.append("帮助其扩展获客渠道，并利用电子信息的及时性，让信贷经理及时了解最新的客户要求。")
				.append("从2013年中平台运营至今，为全国上千位信贷经理获取了数万计的贷款客户，成功放贷40亿元，")
				.append("汇信通已成为众多信贷经理提升业绩的必备利器。");
		contentText.setText(builder);
	}
	
	private void initListeners() {
		findViewById(R.id.about_imv).setOnClickListener(new AboutBackListener(this));
		// The number is read from the text already shown in the layout, and only once at setup.
		// Changing the displayed number in the layout therefore changes the number that gets
		// dialed.
		String phone = ((TextView)findViewById(R.id.about_tv_phone)).getText().toString();
		callLayout.setOnClickListener(new CallClickListener(this, phone));
		functionText.setOnClickListener(new FunctionClickListener(this));
		helpText.setOnClickListener(new HelpClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_about);
		initViews();
		initContent();
		initListeners();
	}

	/**
	 * 关闭关于我们
	 */
	private static class AboutBackListener implements View.OnClickListener {
		private final AboutAcitivity activity;

		AboutBackListener(AboutAcitivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * 拨打客服电话：打开拨号界面，号码已填好
	 */
	private static class CallClickListener implements View.OnClickListener {
		private final AboutAcitivity activity;
		private final String phone;

		CallClickListener(AboutAcitivity activity, String phone) {
			this.activity = activity;
			this.phone = phone;
		}

		@Override
		public void onClick(View v) {
			// ACTION_DIAL only opens the dialer with "tel:" plus the number filled in, so the user
			// still has to press call. No call permission is needed for this.
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
		}
	}

	/**
	 * 功能介绍
	 */
	private static class FunctionClickListener implements View.OnClickListener {
		private final AboutAcitivity activity;

		FunctionClickListener(AboutAcitivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, FunctionActivity.class);
			// With this extra set to true, FunctionActivity replaces its title text with 功能介绍.
			// Without it, the layout's own title stays.
			intent.putExtra("isFromFunction", true);
			activity.startActivity(intent);
		}
	}

	/**
	 * 帮助中心
	 */
	private static class HelpClickListener implements View.OnClickListener {
		private final AboutAcitivity activity;

		HelpClickListener(AboutAcitivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, HelpCenterActivity.class));
		}
	}
}
