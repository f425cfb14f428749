/*
 * Keeps one shared instance that holds a share title, link and text and hands them to the Umeng
 * social service. The service's share panel opens on the context most recently passed to
 * getInstance. Callers set the fields first and then call share, or call prepare and then
 * showAtView; the two build the share text differently.
 */
package com.product.yiqianzhuang.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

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
        // The context is replaced on every call, so the panel opens on whichever screen asked
        // last. It must be an Activity, because share and showAtView cast it to one.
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
        // Empty content is left out together with its space: title "A", content "" and url "u"
        // give "A u", while prepare would give "A  u".
        socialService.setShareContent(title + " " + (content.isEmpty() ? "" : content + " ") + url);
        socialService.openShare((Activity) context, false);
    }

    /** 分享的文字内容（随标题和链接分享）、图片（平台的分享面板显示），以及发起分享的网页 */
    private String content = "";
    private Bitmap image;
    private WebView webView;

    public void setContent(String content) {
        this.content = content;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /** 把标题、说明和链接交给分享服务，打开面板前调用 */
    public void prepare() {
        socialService.setShareContent(title + " " + content + " " + url);
    }

    /** 打开分享面板（面板在界面底部打开，anchor只是点开它的控件） */
    public void showAtView(android.view.View anchor) {
        // The anchor is not passed to the service; only the stored context decides where the panel
        // opens.
        socialService.openShare((Activity) context, false);
    }
}
