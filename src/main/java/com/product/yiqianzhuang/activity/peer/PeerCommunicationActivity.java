package com.product.yiqianzhuang.activity.peer;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;

/**
 * Entry screen with two rows, cooperation and recruitment, each opened through its own click
 * listener.
 */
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
		// bindViews must run before this; otherwise both layout fields are still null here.
		layoutCooperate.setOnClickListener(new CooperationLayoutClickListener(this));
		layoutRecruitment.setOnClickListener(new RecruitmentLayoutClickListener(this));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_peercommunication);
		initViews();
		bindViews();
		setupData();
		setupTitleBar();
		bindListeners();
	}	
	
}
