/*
 * Help centre menu with two rows: one opens the beginner guide list, the other opens the events
 * list. onCreate inflates the layout, finds both rows, sets the title and back button, then binds
 * the click listeners. The rows must be found first, because bindListeners uses the fields
 * directly.
 */
package com.product.yiqianzhuang.activity.personalcenter.helpcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;

public class HelpCenterActivity extends BaseActivity {

	private RelativeLayout newGuidelinesLayout;
	private RelativeLayout wonderfulEventsLayout;
	
	private void initViews(){
		newGuidelinesLayout = (RelativeLayout) findViewById(R.id.layout_helpcenter_newguidelines);
		wonderfulEventsLayout = (RelativeLayout) findViewById(R.id.layout_helpcenter_wonderfulevents);
	}
	
	private void initTitle() {
		setTitleText("帮助中心");
		initBackButton();	
	}
	
	private void bindListeners(){
		newGuidelinesLayout.setOnClickListener(new GuidelinesClickListener(this));
		wonderfulEventsLayout.setOnClickListener(new WonderfulEventsClickListener(this));
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the activity_personalcenter layout, which must contain both row ids for initViews
		// to find them.
		inflateContent(R.layout.activity_personalcenter);
		
		initViews();
		initTitle();
		bindListeners();
		
	}

	/**
	 * 新手指引
	 */
	private static class GuidelinesClickListener implements View.OnClickListener {
		private final HelpCenterActivity activity;

		GuidelinesClickListener(HelpCenterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, NoviceGuidanceActivity.class));
		}
	}

	/**
	 * 精彩活动
	 */
	private static class WonderfulEventsClickListener implements View.OnClickListener {
		private final HelpCenterActivity activity;

		WonderfulEventsClickListener(HelpCenterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, WonderfulEventsActivity.class));
		}
	}
}
