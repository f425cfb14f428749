package com.product.yiqianzhuang.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.main.MainActivity;
import com.product.yiqianzhuang.bean.UserSession;
import com.product.yiqianzhuang.utility.AppConfig2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收并处理极光推送的广播
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("PushReceive", "onReceive - " + intent.getAction());

		// The registration id is always stored in the session. It is sent to the server only while
		// a salesman is logged in.
		if (JPushInterface.b.equals(intent
				.getAction())) {
			String regId = JPushInterface
					.b(context);
			if (UserSession.getInstance(
					context).isLogin()) {
				HashMap map = new HashMap();
				map.put("registrationId", regId);
				map.put("salesmanId", UserSession.getInstance(
						context).getSalesmanId()); 
				new ModifyRegistrationTask(context,map,true).execute(AppConfig2.getBaseUrl(context)+"/do/salesman/personal/modify-registrationId");
			}
			UserSession.getInstance(context)
					.setRegistrationId(regId);
			
		} else if (JPushInterface.f.equals(intent
				.getAction())) {
			String message = bundle
					.getString(JPushInterface
							.w); 
			String messageTitle = bundle.getString(JPushInterface.t);
			String data = "";
			String id = "";
			String title = "";
			// A null, empty or non-JSON payload leaves type, sid and title empty, and the
			// notification below is still sent.
			if (message != null && !"".equals(message)) {
				try {
					JSONObject json = new JSONObject(message); 
					data = json.optString("type");
					id = json.optString("sid");
					title = json.optString("title");
					// The message status is renewed only when the payload parses as JSON. A
					// missing msgId is sent as an empty string, since optString returns "" for
					// absent keys.
					renewMsgStatus(context, json.optString("msgId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
			new NotificationSender(context).sendNotification(JPushInterface.r,
					title, messageTitle, bundle.getString(JPushInterface.B),
					data, id);
			
			JPushInterface
					.a(context,
							bundle.getString(JPushInterface.r)); 
	
		} else if (JPushInterface.g.equals(intent
				.getAction())) 
		{
			 CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(context,R.layout.notification_layout, R.id.image, R.id.title, R.id.text);  
	         //指定定制的 Notification Layout  
	         builder.c = R.drawable.logo;  
	         builder.j = R.drawable.logo;	  
	         
	         // The custom layout is registered under builder id 2.
	         JPushInterface.setPushNotificationBuilder(2, builder);  
		}else if (JPushInterface.h_2.equals(intent
				.getAction())) { 
			// This id is later passed to Integer.parseInt, so a null or non-numeric value throws
			// and no activity is started.
			String notifactionId = bundle.getString(JPushInterface.r);

			Intent rintent = new Intent(context, MainActivity.class);
			String  data = "";
			String id  = "";
			
			String message = bundle.getString(JPushInterface
					.w);
			
			if (message != null && !"".equals(message)) {
				try {
					JSONObject json = new JSONObject(message); 
					data = json.optString("type");
					id = json.optString("sid");
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}  

			rintent.putExtra("NOTIFICATION_ID", notifactionId);
			rintent.putExtra("NOTIFICATION_URI",  bundle.getString(JPushInterface.B));
			rintent.putExtra("NOTIFICATION_ID_TYPE",data);
			rintent.putExtra("NOTIFICATION_SID",id);
			rintent.putExtra("id", Integer.parseInt(notifactionId));
			// Required because the activity is started from a receiver's Context rather than from
			// an activity.
			rintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(rintent); 
			JPushInterface
					.a(context,
							bundle.getString(JPushInterface.r));
		} else {
			Log.d("PushReceive", "Unhandled intent - " + intent.getAction());
		}
	}
	
	private void renewMsgStatus(Context context,String msgId){
		HashMap param = new HashMap(); 
		param.put("msgId", msgId); 
		// Uses the registration id already saved in the session, not one carried by this
		// broadcast.
		param.put("registrationId", UserSession.getInstance(context).getRegistrationId());
		
		new RenewMsgStatusTask(context, param, true).execute(AppConfig2.getBaseUrl(context)+"/do/pushservice/renew-msg-status");
	}

}
