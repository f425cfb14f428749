package cn.jpush.android.api;

/** Stand-in for JPush's notification builder: keeps the icons it is given. */
public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int layoutIconDrawable;
}
