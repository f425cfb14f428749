package com.product.yiqianzhuang.widget;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 分享：通过友盟分享服务分享一个链接（标题和地址），一个应用共用一个
 */
public class ShareHelper {

    private static ShareHelper instance;

    private final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.share");
    private Context context;
    private String title = "";
    private String url = "";

    private ShareHelper() {
    }

    /** 取得分享助手，分享面板在这个界面上打开 */
    public static synchronized ShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShareHelper();
        }
        instance.context = context;
        return instance;
    }

    /** 友盟的分享服务（授权回调等） */
    public UMSocialService getSocialService() {
        return socialService;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** 打开分享面板，分享标题和链接 */
    public void share() {
        socialService.setShareContent(title + " " + url);
        socialService.openShare((Activity) context, false);
    }
}
