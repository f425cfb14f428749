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

    private String content = "";
    private android.graphics.Bitmap image;

    /** 分享的说明文字 */
    public void setContent(String content) {
        this.content = content;
    }

    /** 分享的图片 */
    public void setImage(android.graphics.Bitmap image) {
        this.image = image;
    }

    /** 把标题、说明和链接交给分享服务，打开面板前调用 */
    public void prepare() {
        socialService.setShareContent(title + " " + content + " " + url);
    }

    /** 打开分享面板（面板在界面底部打开，anchor只是点开它的控件） */
    public void showAtView(android.view.View anchor) {
        socialService.openShare((Activity) context, false);
    }
}
