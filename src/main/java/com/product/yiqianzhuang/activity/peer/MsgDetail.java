package com.product.yiqianzhuang.activity.peer;

import android.os.Bundle;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.MessageItem;
import com.product.yiqianzhuang.utility.AppConfig;

import java.util.HashMap;

/**
 * Shows one message. The title text and the detail endpoint both depend on the message type: 0, 1
 * or 2.
 */
public class MsgDetail extends BaseActivity {
	TextView titleTv;
	TextView contentTv;
	MessageItem message;
	int msgType=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.messagecenter_release_management);
		hideTitle();
		message=(MessageItem) getIntent().getSerializableExtra("model");
		// The "model" extra must be present. Its type string must parse as an int, or
		// NumberFormatException is thrown.
		msgType=Integer.parseInt(message.type);
		HashMap<String, Object> params=new HashMap<String, Object>();
		// The id is sent as a Long parsed from its string form.
		params.put("id", Long.parseLong(message.id+""));
		DetailLoadTask task=new DetailLoadTask(MsgDetail.this, this, params);
		if(msgType==0){
			((TextView)findViewById(R.id.title_tv)).setText("小易通知详情");
			task.execute(AppConfig.getBaseUrl(this)+"/do/message/systemDetail");
		}else if(msgType==1){
			((TextView)findViewById(R.id.title_tv)).setText("求合作详情");
			task.execute(AppConfig.getBaseUrl(this)+"/do/message/cooperationDetail");
			
		}else if (msgType==2) {
			((TextView)findViewById(R.id.title_tv)).setText("招聘详情");
			task.execute(AppConfig.getBaseUrl(this)+"/do/message/jobDetail");
		}
		// For a type other than 0, 1 or 2, no title is set and the task is never executed. The
		// listeners below are bound in every case.
		findViewById(R.id.fresh_btn).setOnClickListener(new RefreshClickListener(this));
		findViewById(R.id.back_btn).setOnClickListener(new DetailBackClickListener(this));
		findViewById(R.id.job_phone_tr).setOnClickListener(new JobPhoneClickListener(this));
		findViewById(R.id.cooperation_phone_tr).setOnClickListener(new CooperationPhoneClickListener(this));
	}
}
