/*
 * Drives the ad screen through its WebView client. The test starts the activity with a page
 * address, then hands the client two "/ad" links directly and checks what each one does. A link
 * carrying companyId and cityId is taken over by the app, which opens the institution detail
 * screen while the page stays where it is. A link carrying Base64 and URL-encoded share fields is
 * decoded and passed to the share service; with no platform signed in, the share fails with a
 * toast and logs what it would have shared.
 */
package com.product.yiqianzhuang.activity;

import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdvertiseTest extends AppTest {

    /** The ad page loads; its institution link is kept from the page (it opens the institution), its share link shares the decoded title, text and address. */
    @Test
    public void institutionAndShareLinksOfTheAdPage() throws Exception {
        String ad = server.url() + "/help/app/sell.html";
        AdvertiseActivity screen = Robolectric.buildActivity(AdvertiseActivity.class, new Intent().putExtra("url", ad)).setup().get();
        WebView web = screen.findViewById(R.id.webview);
        assertEquals(ad, shadowOf(web).getLastLoadedUrl());

        // A true return means the app handles the link itself, so the WebView does not load it;
        // the next assert confirms this because the last loaded address is still the ad page.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "/ad?companyId=12&cityId=11901"));
        assertEquals(ad, shadowOf(web).getLastLoadedUrl());
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.product.yiqianzhuang.activity.productchoose.CompanyDetailActivity", detail.getComponent().getClassName());
        assertTrue(detail.hasExtra("productchoose"));

        String shared = server.url() + "/help/app/sell.html?from=ad";
        // linkUrl is encoded with Base64 NO_WRAP so no line breaks reach the query, and the other
        // fields are URL-encoded. The log check below expects title, content and address decoded
        // and joined by single spaces.
        String link = server.url() + "/ad?linkUrl=" + Base64.encodeToString(shared.getBytes("UTF-8"), Base64.NO_WRAP)
                + "&linkImg=" + URLEncoder.encode(server.url() + "/static/share.png", "UTF-8")
                + "&linkTitle=" + URLEncoder.encode("推荐同行有奖", "UTF-8")
                + "&linkContent=" + URLEncoder.encode("双方各得50金币", "UTF-8");
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, link));
        waitForToast("分享失败：未登录分享平台");
        assertTrue(ShadowLog.getLogsForTag("UMSocialService").get(0).msg.endsWith("推荐同行有奖 双方各得50金币 " + shared));
    }
}
