package com.product.yiqianzhuang.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewTest extends AppTest {

    /** The page the caller names is loaded (marked as in the app) under its title; the share button shares through the share service. */
    @Test
    public void pageOpensWithTitleAndShare() throws Exception {
        String url = "data:text/html,<p>推荐下载</p>";
        Intent start = new Intent().putExtra("title", "推荐下载").putExtra("share", true).putExtra("url", url);
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, start).setup().get();
        WebView web = screen.findViewById(R.id.wb);
        // The marker is appended with & even though this address has no ?, so the test pins the
        // exact string the screen builds.
        assertEquals(url + "&isInApp=1", shadowOf(web).getLastLoadedUrl());
        assertEquals("推荐下载", ((Button) screen.findViewById(R.id.base_title_btn_mid)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.base_title_btn_right).getVisibility());
        click(screen, R.id.base_title_btn_right);
        waitForToast("分享失败：未登录分享平台");
    }

    /** A link of the page asking for a picture opens the choice; the album picture is stored as the customer's file with the page's kinds. */
    @Test
    public void pictureAskedByThePageIsUploadedForTheCustomer() throws Exception {
        signIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File jpeg = File.createTempFile("album", ".jpg");
        // Seven bytes starting with the JPEG start marker and ending with its end marker are
        // enough here, and the stored fileSize of 7 below is the length of this array.
        Files.write(jpeg.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        Uri picked = Uri.parse("content://gallery.app/images/5");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{jpeg.getPath()}});

        // The page address carries c=7, which the stored record's customerId must match below.
        Intent start = new Intent().putExtra("title", "客户资料").putExtra("url", "data:text/html,客户资料?c=7&city=119");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, start).setup().get();
        shadowOf(screen.getContentResolver()).setCursor(picked, cursor);
        WebView web = screen.findViewById(R.id.wb);
        // The link asks for imageType 1 and ocrType 2, while the stored record is expected to hold
        // 0 and 1, so the test pins that conversion.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "app://upload?imageType=1&ocrType=2"));
        ListView choices = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // In this dialog the album entry is at position 1.
        choices.performItemClick(null, 1, 1); // 相册上传
        ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        // The pick is started with request code 0, and receiveResult matches the answer to that
        // request through album.intent.
        assertEquals(0, album.requestCode);
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitForToast("上传成功");

        JSONObject stored = server.find("customerFile", "customerId", "7");
        assertEquals(7, stored.getInt("fileSize"));
        assertTrue(stored.getString("fileName").endsWith(".jpg"));
        assertEquals("0", stored.getString("imageType"));
        assertEquals("1", stored.getString("ocrType"));
    }
}
