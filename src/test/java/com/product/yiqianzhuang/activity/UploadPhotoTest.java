/*
 * Walks the photo upload screen from an empty attempt, through an album pick, to a finished
 * upload. A real JPEG is written to a temp file, and a content Uri is mapped, through the content
 * resolver's shadow, to a cursor whose DATA column holds that file's path. The upload is then
 * checked end to end. The "path" the screen returns must match the url stored in the server's
 * photos table, the stored size must equal the file length, and the bytes served back under the
 * static address must equal the file's bytes.
 */
package com.product.yiqianzhuang.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.utility.AppConfig2;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UploadPhotoTest extends AppTest {

    /** A photo picked from the album is uploaded; the screen answers with its address, where the bytes are. */
    @Test
    public void albumPhotoIsUploaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File jpeg = File.createTempFile("album", ".jpg");
        BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        // One colored pixel gives the 40 by 30 image some content; the test later compares file
        // bytes, not pixels, so JPEG compression loss does not matter.
        picture.setRGB(3, 4, 0x3366CC);
        assertTrue(ImageIO.write(picture, "jpg", jpeg));
        // A gallery app's Uri (Robolectric serves content://media itself, from an empty store)
        Uri picked = Uri.parse("content://gallery.app/images/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{jpeg.getPath()}});

        Activity activity = Robolectric.buildActivity(UploadPhotoActivity.class).setup().get();
        // The cursor is registered after the activity exists because it goes on that activity's
        // own content resolver.
        shadowOf(activity.getContentResolver()).setCursor(picked, cursor);
        click(activity, R.id.upload_btn);
        // Pressing upload before choosing a photo must only warn, and getJSONObject(0) below
        // relies on this press having stored nothing.
        waitForToast("请先选择照片");

        click(activity, R.id.photo_btn);
        ListView choices = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        choices.performItemClick(null, 0, 0); // 相册上传
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // The test plays the gallery's part by feeding the pick result back itself, and the delete
        // icon turning visible shows that the picked photo was accepted.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.delete_photo_iv).getVisibility());

        click(activity, R.id.upload_btn);
        // The upload completes asynchronously, so the test polls until the screen finishes.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("path");
        JSONObject stored = server.table("photos").getJSONObject(0);
        assertEquals(path, stored.getString("url"));
        byte[] sent = Files.readAllBytes(jpeg.toPath());
        assertEquals(sent.length, stored.getInt("fileSize"));
        // The returned path is appended to the static address under /image to fetch the stored
        // bytes back.
        byte[] served = new URL(AppConfig2.getStaticUrl() + "/image" + path).openStream().readAllBytes();
        assertArrayEquals(sent, served);
    }
}
