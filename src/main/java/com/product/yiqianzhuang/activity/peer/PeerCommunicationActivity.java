/*
 * Entry screen for peer exchange with two rows. The cooperation row opens CooperationListActivity
 * with msgType 1, and the recruitment row opens RecruitmentListActivity with msgType 2, which are
 * the same type codes MsgDetail uses for its detail endpoints.
 */
package com.product.yiqianzhuang.activity.peer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;

public class PeerCommunicationActivity extends BaseActivity {
	private RelativeLayout layoutCooperate;	
	private RelativeLayout layoutRecruitment;
	
	private void initViews(){
	}
	
	private void bindViews(){
		layoutCooperate=(RelativeLayout) findViewById(R.id.layout_cooperate);
		layoutRecruitment=(RelativeLayout) findViewById(R.id.layout_recruitment);
	}
	
	private void setupData(){
		
	}
	private void setupTitleBar(){
		setTitleText("同行交流");
		initBackButton();
	}
	private void bindListeners(){
		layoutCooperate.setOnClickListener(new CooperationLayoutClickListener(this));
		layoutRecruitment.setOnClickListener(new RecruitmentLayoutClickListener(this));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_peercommunication);
		initViews();
		// bindViews must run before bindListeners, because the listeners are attached to the
		// layouts it finds.
		bindViews();
		setupData();
		setupTitleBar();
		bindListeners();
	}

	/**
	 * 求合作：打开求合作消息列表
	 */
	private static class CooperationLayoutClickListener implements View.OnClickListener {
		private final PeerCommunicationActivity activity;

		CooperationLayoutClickListener(PeerCommunicationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, CooperationListActivity.class);
			// 1 is the cooperation code; CooperationListActivity sends it as the "type" filter for
			// its list requests.
			intent.putExtra("msgType", 1);
			activity.startActivity(intent);
		}
	}

	/**
	 * 招聘：打开招聘消息列表
	 */
	private static class RecruitmentLayoutClickListener implements View.OnClickListener {
		private final PeerCommunicationActivity activity;

		RecruitmentLayoutClickListener(PeerCommunicationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, RecruitmentListActivity.class);
			// 2 is the job code, matching the job branch of MsgDetail.
			intent.putExtra("msgType", 2);
			activity.startActivity(intent);
		}
	}
}
