/*
 * Covers choosing a head picture. One test fakes a gallery pick by serving a cursor for a content
 * URI that points at a real temporary JPEG. It passes the pick on to the crop screen, confirms the
 * crop, uploads the result and compares the stored file with what the server serves back. The
 * other test drives the crop circle view directly with synthetic touches to check that dragging
 * keeps the circle inside a 320 by 470 picture. Activity results are fed back by hand with
 * receiveResult, so each step must follow the start it answers.
 */
package com.product.yiqianzhuang.activity.personinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.CropCircleCanvas;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HeadPhotoTest extends AppTest {

    /** A gallery picture is cropped to a circle, uploaded, stored as the user's head picture and read back. */
    @Test
    public void croppedPictureBecomesTheHeadPhoto() throws Exception {
        signIn();
        File jpeg = File.createTempFile("gallery", ".jpg");
        // ImageIO writes a real 640 by 480 JPEG, so the path the cursor returns points at a file
        // that can be decoded.
        assertTrue(ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", jpeg));
        Uri picked = Uri.parse("content://gallery.app/images/3");
        RoboCursor cursor = new RoboCursor();
        // The cursor has one DATA column, and its single row holds the temporary file's path. It
        // is registered for the picked URI, so a query on that URI returns it.
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{jpeg.getPath()}});

        HeadPhotoActivity head = Robolectric.buildActivity(HeadPhotoActivity.class).setup().get();
        shadowOf(head.getContentResolver()).setCursor(picked, cursor);
        click(head, R.id.headphoto_imv);
        ListView choices = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        choices.performItemClick(null, 0, 0); // 相册上传
        ShadowActivity.IntentForResult album = shadowOf(head).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // The gallery's answer carries the picked URI as its data. The head screen then starts the
        // crop screen for a result.
        shadowOf(head).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult toCrop = shadowOf(head).getNextStartedActivityForResult();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop.intent).setup().get();
        // the screen draws the crop view once, which places the circle on the picture
        crop.findViewById(R.id.cropcircle_view).draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        click(crop, R.id.base_title_btn_right); // 确定
        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop result is passed back by hand with null data. The head view then shows a bitmap
        // 141 pixels wide.
        shadowOf(head).receiveResult(toCrop.intent, Activity.RESULT_OK, null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) head.findViewById(R.id.headphoto_imv)).getDrawable()).getBitmap();
        assertEquals(141, shown.getWidth());

        click(head, R.id.base_title_btn_right); // 上传
        waitForToast("上传成功");
        JSONObject user = server.find("users", "mobile", "13800000000");
        // The stored headpicUrl is a path. Prefixing the static base URL and /image gives the
        // address the session must hold and the server must serve.
        String headUrl = AppConfig2.getStaticUrl() + "/image" + user.getString("headpicUrl");
        assertEquals(headUrl, UserSession.getInstance(head).getHeadImageUrl());
        // The cropped file written under photoDir must match, byte for byte, what the server
        // returns for the head URL.
        byte[] cropped = Files.readAllBytes(new File(AppConfig2.photoDir + "eqianzhuanghead.jpg").toPath());
        assertArrayEquals(cropped, new URL(headUrl).openStream().readAllBytes());
        // The back key closes the screen with result code 123.
        head.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(123, shadowOf(head).getResultCode());
    }

    /** Drags a finger on the crop view from (x, y) by (dx, dy). */
    private static void drag(CropCircleCanvas view, int x, int y, int dx, int dy) {
        // All three events share time 0 and meta state 0, and only the coordinates change. The
        // view sees one press, one move by (dx, dy) and one release.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** After a crop the circle comes back within the same bounds; enlarged and pushed into the picture's corner, it is to be moved rather than cut past the edge. */
    @Test
    public void cropCircleStaysOnThePicture() {
        CropCircleCanvas view = new CropCircleCanvas(RuntimeEnvironment.getApplication());
        view.setBitmap(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // The view is drawn before any check, since drawing places the circle, and a subset bitmap
        // exists once it is placed.
        view.draw(screen);
        assertNotNull(view.getSubsetBitmap());
        view.draw(screen);
        // A drag far past the top-left stops the circle with its left edge at 20.
        drag(view, 150, 150, -1000, -1000);
        assertEquals(20, view.getChooseArea().left, 0);
        drag(view, 120, 120, 50, 50); // the bottom-right corner
        // Dragging from (100, 100) by 1000 each way pushes the circle to the bottom-right. There
        // its right edge must stop at 300, 20 short of the 320-pixel width, just as the left edge
        // stopped 20 from the left. The subset is then null.
        drag(view, 100, 100, 1000, 1000);
        assertEquals(300, view.getChooseArea().right, 0);
        assertNull(view.getSubsetBitmap());
    }
}
