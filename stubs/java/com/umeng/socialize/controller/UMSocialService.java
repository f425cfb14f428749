/*
 * Stand-in for Umeng's share SDK (com.umeng.socialize; a share service with its platforms' sign-in
 * can't be had here): the share controller. It is signed in to no platform, so opening the share
 * panel shares nothing: it answers as the SDK does for a failed share (a toast) and logs what
 * would have been shared.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {

    private static final String TAG = "UMSocialService";

    private final SocializeConfig config = new SocializeConfig();
    private String shareContent = "";

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void openShare(Activity activity, boolean forceLogin) {
        Log.i(TAG, "not shared (no platform signed in): " + shareContent);
        Toast.makeText(activity, "分享失败：未登录分享平台", Toast.LENGTH_SHORT).show();
    }
}
