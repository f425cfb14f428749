package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush's (极光推送) client API. There is no push service here: the registration id is
 * a fixed one, and what the app reports (opened messages, notification builders) is only kept.
 * Tests and stubs/run deliver pushes by broadcasting these actions to the app's receiver.
 */
public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

    public static final String REGISTRATION_ID = "stub-registration-id";
    public static String lastOpenedMsgId;
    public static BasicPushNotificationBuilder lastBuilder;

    public static String getRegistrationID(Context context) {
        return REGISTRATION_ID;
    }

    public static void reportNotificationOpened(Context context, String msgId) {
        lastOpenedMsgId = msgId;
    }

    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
        lastBuilder = builder;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
