/*
 * Lists beginner help topics and opens each topic's help page in WebViewActivity. guidanceItems
 * feeds both the GuidanceAdapter and the click listener, which indexes the array by list position,
 * so the adapter's order must match the array's. openGuide maps a topic title to a page under
 * AppConfig2's base URL and passes the title and URL as extras.
 */
package com.product.yiqianzhuang.activity.personalcenter.helpcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.WebViewActivity;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.adapter.GuidanceAdapter;
import com.product.yiqianzhuang.utility.AppConfig2;

public class NoviceGuidanceActivity extends BaseActivity{
	
	private ListView guidanceList;
	/**
	 * The order here is the on-screen order, and each entry needs a matching branch in openGuide
	 * to get a URL.
	 */
	String[] guidanceItems = new String[] {"买单","同行合作","订单","金币","消息中心","个人资料","竞价","名单","意见反馈","下载","其他"};
	/**
	 * A title with no matching branch still starts WebViewActivity, with a title extra but no
	 * "url" extra.
	 */
	final void openGuide(String itemStr) {
		Intent intent = new Intent(NoviceGuidanceActivity.this,WebViewActivity.class);
		intent.putExtra("title", itemStr);
		if (itemStr.equals("买单")) {
			intent.putExtra("url", AppConfig2.getBaseUrl() + "/help/app/buy.html");
		}else if (itemStr.equals("同行合作")) {
			intent.putExtra("url", AppConfig2.getBaseUrl() + "/help/app/sell.html");
		}else if (itemStr.equals("订单")) {
			intent.putExtra("url", AppConfig2.getBaseUrl() + "/help/app/orders.html");
		}else if (itemStr.equals("金币")) {
			intent.putExtra("url", AppConfig2.getBaseUrl() + "/help/app/gold.html");
		}else  if (itemStr.equals("消息中心")) {
			intent.putExtra("url", AppConfig2.getBaseUrl() + "/help/app/news.html");
		}else if (itemStr.equals("个人资料")) {
			intent.putExtra("url", AppConfig2.getBaseUrl() + "/help/app/data.html");
		}else if (itemStr.equals("竞价")) {
			intent.putExtra("url", AppConfig2.getBaseUrl() + "/help/app/bidding.html");
		}else if (itemStr.equals("名单")) {
			intent.putExtra("url", AppConfig2.getBaseUrl() + "/help/app/list.html");
		}else if (itemStr.equals("意见反馈")) {
			intent.putExtra("url", AppConfig2.getBaseUrl() + "/help/app/feedback.html");
		}else if (itemStr.equals("下载")) {
			intent.putExtra("url", AppConfig2.getBaseUrl() + "/help/app/download.html");
		}else if (itemStr.equals("其他")) {
			intent.putExtra("url", AppConfig2.getBaseUrl() + "/help/app/other.html");
		}	
		NoviceGuidanceActivity.this.startActivity(intent);
	}
	private void initViews(){
		guidanceList = (ListView) findViewById(R.id.lv_noviceguidance);
		
	}
	
	private void initData(){
		setTitleText("新手指引");
		initBackButton();	
		// The adapter is built from the same array the click listener reads.
		GuidanceAdapter guideAdapter = new GuidanceAdapter(this, guidanceItems);
		guidanceList.setAdapter(guideAdapter);
		
}
	private void bindListeners(){
		guidanceList.setOnItemClickListener(new GuideItemClickListener(this));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_noviceguidance);
		
		initViews();
		initData();
		bindListeners();
		
	}

	/**
	 * 点击一条指引：打开它的说明页
	 */
	private static class GuideItemClickListener implements AdapterView.OnItemClickListener {
		private final NoviceGuidanceActivity activity;

		GuideItemClickListener(NoviceGuidanceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position maps straight to the array because the adapter was built from it.
			activity.openGuide(activity.guidanceItems[position]);
		}
	}
}
