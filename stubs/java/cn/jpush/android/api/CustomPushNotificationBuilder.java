package cn.jpush.android.api;

import android.content.Context;

/** Stand-in for JPush's custom-layout notification builder: keeps the layout and its view ids. */
public class CustomPushNotificationBuilder extends BasicPushNotificationBuilder {
    public final int layout, iconId, titleId, textId;

    public CustomPushNotificationBuilder(Context context, int layout, int iconId, int titleId, int textId) {
        this.layout = layout;
        this.iconId = iconId;
        this.titleId = titleId;
        this.textId = textId;
    }
}
