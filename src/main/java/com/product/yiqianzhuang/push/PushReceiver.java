/*
 * Handles JPush broadcasts by action: a new registration id, a custom message, an arriving
 * notification, or an opened notification. A registration id is stored in UserSession and, for a
 * logged-in user, posted to the server. A custom message has its JSON extras parsed, is reported
 * back by msgId and is shown as a system notification. The notification built here and an opened
 * JPush notification both launch MainActivity with the same NOTIFICATION_* extras, which carry the
 * message text, type and sid. The two nested tasks are built the same way and are told apart only
 * by the URL they execute.
 */
package com.product.yiqianzhuang.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.main.MainActivity;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;

import java.util.HashMap;
import java.util.Map;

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

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent
				.getAction())) {
			String regId = JPushInterface
					.getRegistrationID(context);
			// The id is saved locally in every case, but it is sent to the server only when a user
			// is logged in, together with that user's salesmanId.
			if (UserSession.getInstance(
					context).isLoggedIn()) {
				HashMap map = new HashMap();
				map.put("registrationId", regId);
				map.put("salesmanId", UserSession.getInstance(
						context).getSalesmanId()); 
				new ModifyRegistrationTask(context,map,true).execute(AppConfig2.getBaseUrl(context)+"/do/salesman/personal/modify-registrationId");
			}
			UserSession.getInstance(context)
					.setRegistrationId(regId);
			
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			String message = bundle
					.getString(JPushInterface
							.EXTRA_EXTRA); 
			String messageTitle = bundle.getString(JPushInterface.EXTRA_TITLE);
			// These default to empty strings, so a missing or unparsable extra still yields a
			// notification, and optString also gives "" for an absent key.
			String type = "";
			String sid = "";
			String title = "";
			if (message != null && !"".equals(message)) {
				try {
					JSONObject json = new JSONObject(message); 
					type = json.optString("type");
					sid = json.optString("sid");
					title = json.optString("title");
					// The delivery report is sent only when the JSON parses.
					renewMsgStatus(context, json.optString("msgId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
			// The message body is shown whether or not the extras parsed.
			new NotificationSender(context).sendNotification(JPushInterface.EXTRA_MSG_ID,
					title, messageTitle, bundle.getString(JPushInterface.EXTRA_MESSAGE),
					type, sid);
			
			JPushInterface
					.reportNotificationOpened(context,
							bundle.getString(JPushInterface.EXTRA_MSG_ID)); 
	
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) 
		{
			 // Registers a custom layout, with the logo as both status-bar and layout icon, under
			 // builder id 2.
			 CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(context,R.layout.notification_layout, R.id.image, R.id.title, R.id.text);  
	         //指定定制的 Notification Layout  
	         builder.statusBarDrawable = R.drawable.logo;  
	         builder.layoutIconDrawable = R.drawable.logo;	  
	         
	         JPushInterface.setPushNotificationBuilder(2, builder);  
		}else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) { 
			String notificationId = bundle.getString(JPushInterface.EXTRA_MSG_ID);

			Intent mainIntent = new Intent(context, MainActivity.class);
			String  type = "";
			String sid  = "";
			
			String message = bundle.getString(JPushInterface
					.EXTRA_EXTRA);
			
			if (message != null && !"".equals(message)) {
				try {
					JSONObject json = new JSONObject(message); 
					type = json.optString("type");
					sid = json.optString("sid");
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}  

			// MainActivity reads these keys, the same ones NotificationSender puts on its own
			// intents.
			mainIntent.putExtra("NOTIFICATION_ID", notificationId);
			mainIntent.putExtra("NOTIFICATION_URI",  bundle.getString(JPushInterface.EXTRA_MESSAGE));
			mainIntent.putExtra("NOTIFICATION_ID_TYPE",type);
			mainIntent.putExtra("NOTIFICATION_SID",sid);
			// The message id must be a decimal int here, because Integer.parseInt throws otherwise
			// and MainActivity is then never started.
			mainIntent.putExtra("id", Integer.parseInt(notificationId));
			// NEW_TASK is required because the activity is started from a receiver's context
			// rather than an activity.
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mainIntent); 
			JPushInterface
					.reportNotificationOpened(context,
							bundle.getString(JPushInterface.EXTRA_MSG_ID));
		} else {
			Log.d("PushReceive", "Unhandled intent - " + intent.getAction());
		}
	}
	
	/**
	 * Sends msgId together with the registration id last saved in UserSession by the registration
	 * branch.
	 */
	private void renewMsgStatus(Context context,String msgId){
		HashMap param = new HashMap(); 
		param.put("msgId", msgId); 
		param.put("registrationId", UserSession.getInstance(context).getRegistrationId());
		
		new RenewMsgStatusTask(context, param, true).execute(AppConfig2.getBaseUrl(context)+"/do/pushservice/renew-msg-status");
	}

	/**
	 * 把收到的自定义消息显示为通知栏通知；点开通知回到主界面，由主界面按来源打开对应界面
	 */
	private static class NotificationSender {
		/**
		 * Shared by all senders in the process. Each notification takes the next value as both its
		 * PendingIntent request code and its notification id, so an earlier notification is not
		 * replaced and its PendingIntent keeps its own extras under FLAG_UPDATE_CURRENT. The
		 * counter starts again at 1 when the process restarts.
		 */
		private static int nextId = 1;
		private final Context context;

		NotificationSender(Context context) {
			this.context = context;
		}

		void sendNotification(String tag, String title, String messageTitle, String content,
				String type, String sid) {
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("NOTIFICATION_URI", content);
			intent.putExtra("NOTIFICATION_ID_TYPE", type);
			intent.putExtra("NOTIFICATION_SID", sid);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			int notificationId = nextId++;
			PendingIntent pending = PendingIntent.getActivity(context, notificationId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// A channel must exist before posting to it on Android 8 and later, and creating one
			// with an existing id does not add a second.
			manager.createNotificationChannel(new NotificationChannel("push", "消息", NotificationManager.IMPORTANCE_DEFAULT));
			// An empty JSON title, for example when the extras were missing, makes the
			// notification fall back to messageTitle.
			Notification notification = new Notification.Builder(context, "push")
					.setSmallIcon(R.drawable.logo)
					.setContentTitle("".equals(title) ? messageTitle : title)
					.setContentText(content)
					.setContentIntent(pending)
					.setAutoCancel(true)
					.build();
			// Posts under the tag plus the new id, so notifications that share a tag stay apart by
			// id.
			manager.notify(tag, notificationId, notification);
		}
	}

	/** 把极光推送的注册id告诉服务器 */
	private static class ModifyRegistrationTask extends HttpPostTask {
		ModifyRegistrationTask(Context context, Map<String, ?> params, boolean showProgress) {
			super(context, params, showProgress, null);
		}
	}

	/** 告诉服务器这条消息已送达 */
	private static class RenewMsgStatusTask extends HttpPostTask {
		RenewMsgStatusTask(Context context, Map<String, ?> params, boolean showProgress) {
			super(context, params, showProgress, null);
		}
	}

}
