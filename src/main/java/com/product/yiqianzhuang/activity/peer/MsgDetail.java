/*
 * Shows one message in full. The MessageItem passed as "model" supplies the id and a numeric type.
 * Types 0, 1 and 2 each pick the title text, the detail endpoint, and which of three layouts
 * DetailLoadTask fills from the reply. The refresh button repeats the same request through a path
 * table indexed by type. The two phone rows open the dialer with the number currently shown.
 */
package com.product.yiqianzhuang.activity.peer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.MessageItem;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig;

import org.json.JSONObject;

import java.util.HashMap;

public class MsgDetail extends BaseActivity {
	TextView titleTv;
	TextView contentTv;
	MessageItem message;
	/**
	 * Stays -1 until onCreate parses the item's type; DetailLoadTask and RefreshClickListener both
	 * branch on it.
	 */
	int msgType=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.messagecenter_release_management);
		hideTitle();
		message=(MessageItem) getIntent().getSerializableExtra("model");
		// The type must be integer text; Integer.parseInt throws NumberFormatException on anything
		// else.
		msgType=Integer.parseInt(message.type);
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("id", message.id);
		// One task is built, and it runs only in the branch that matches; a type outside 0 to 2
		// sends no request and keeps the layout's default title.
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
		findViewById(R.id.fresh_btn).setOnClickListener(new RefreshClickListener(this));
		findViewById(R.id.back_btn).setOnClickListener(new DetailBackClickListener(this));
		findViewById(R.id.job_phone_tr).setOnClickListener(new JobPhoneClickListener(this));
		findViewById(R.id.cooperation_phone_tr).setOnClickListener(new CooperationPhoneClickListener(this));
	}

	/**
	 * 加载详情：按消息类型显示通知、求合作或招聘的内容
	 */
	private static class DetailLoadTask extends HttpPostTask {
		private final MsgDetail activity;

		DetailLoadTask(MsgDetail activity, Context context, HashMap<String, Object> params) {
			super(context, params, true, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			JSONObject detail = (JSONObject) datas;
			// Branches on the activity's msgType when the reply arrives, and makes only the
			// matching layout visible.
			if (activity.msgType == 0) {
				activity.findViewById(R.id.system_layout).setVisibility(View.VISIBLE);
				show(R.id.msg_title_tv, detail.optString("title"));
				show(R.id.msg_content_tv, detail.optString("content"));
				show(R.id.msg_date_tv, detail.optString("createDate"));
			} else if (activity.msgType == 1) {
				activity.findViewById(R.id.cooperation_layout).setVisibility(View.VISIBLE);
				// -1 is passed when "cooperationType" is missing, and getCooperationTypeText turns
				// the code into display text.
				show(R.id.co_type_tv, AppConfig.getCooperationTypeText(detail.optInt("cooperationType", -1)));
				show(R.id.co_rebate_tv, detail.optString("rebateDesc"));
				show(R.id.co_require_tv, detail.optString("require"));
				show(R.id.co_city_tv, detail.optString("cityName"));
				show(R.id.co_company_tv, detail.optString("companyName"));
				show(R.id.co_contact_tv, detail.optString("contact"));
				show(R.id.co_mobile_tv, detail.optString("mobile"));
				show(R.id.co_remark_tv, detail.optString("remark"));
				show(R.id.co_date_tv, detail.optString("createDate"));
			} else if (activity.msgType == 2) {
				activity.findViewById(R.id.job_layout).setVisibility(View.VISIBLE);
				show(R.id.jb_title_tv, detail.optString("title"));
				// Read as a string, so a numeric count shows as its text rather than being taken
				// as a resource id by setText.
				show(R.id.jb_count_tv, detail.optString("count"));
				show(R.id.jb_city_tv, detail.optString("cityName"));
				show(R.id.jb_require_tv, detail.optString("require"));
				show(R.id.jb_salary_tv, detail.optString("salary"));
				show(R.id.jb_company_tv, detail.optString("companyName"));
				show(R.id.jb_contact_tv, detail.optString("contact"));
				show(R.id.jb_mobile_tv, detail.optString("mobile"));
				show(R.id.jb_date_tv, detail.optString("createDate"));
				show(R.id.jb_end_date_tv, detail.optString("endDate"));
			}
		}

		private void show(int id, String text) {
			((TextView) activity.findViewById(id)).setText(text);
		}
	}

	/**
	 * 刷新：重新加载详情
	 */
	private static class RefreshClickListener implements View.OnClickListener {
		/**
		 * Indexed by msgType, so the order must match the endpoints chosen in onCreate: 0 system,
		 * 1 cooperation, 2 job.
		 */
		private static final String[] PATHS = {"/do/message/systemDetail", "/do/message/cooperationDetail", "/do/message/jobDetail"};
		private final MsgDetail activity;

		RefreshClickListener(MsgDetail activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Guards the array index; with any other type the button does nothing.
			if (activity.msgType < 0 || activity.msgType >= PATHS.length) {
				return;
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("id", activity.message.id);
			new DetailLoadTask(activity, activity, params).execute(AppConfig.getBaseUrl(activity)+PATHS[activity.msgType]);
		}
	}

	/**
	 * 返回：关闭本页
	 */
	private static class DetailBackClickListener implements View.OnClickListener {
		private final MsgDetail activity;

		DetailBackClickListener(MsgDetail activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * 招聘的电话：打开拨号
	 */
	private static class JobPhoneClickListener implements View.OnClickListener {
		private final MsgDetail activity;

		JobPhoneClickListener(MsgDetail activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The number is read from the shown view, so before the detail loads it is empty and
			// no dial intent is started.
			dial(activity, ((TextView) activity.findViewById(R.id.jb_mobile_tv)).getText().toString());
		}

		/**
		 * ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		 * call.
		 */
		static void dial(MsgDetail activity, String mobile) {
			if (mobile.length() > 0) {
				activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+mobile)));
			}
		}
	}

	/**
	 * 求合作的电话：打开拨号
	 */
	private static class CooperationPhoneClickListener implements View.OnClickListener {
		private final MsgDetail activity;

		CooperationPhoneClickListener(MsgDetail activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Reuses the same empty-number check and tel: URI as the job row.
			JobPhoneClickListener.dial(activity, ((TextView) activity.findViewById(R.id.co_mobile_tv)).getText().toString());
		}
	}
}
