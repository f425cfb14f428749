/*
 * Takes the settings screen through three jobs in one test: switches that survive a restart, a
 * cache-size figure that clearing resets, and logout. The test seeds a signed-in session with a
 * user and a 1 MiB cached image. It flips the news switch and the vibrate option, then builds a
 * second screen to prove both were stored. A last screen is built after the cache folders are
 * replaced by plain files, and its size must show zero.
 */
package com.product.yiqianzhuang.activity.personalcenter;

import android.os.Environment;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.personalcenter.setting.SettingActivity;
import com.product.yiqianzhuang.model.UserSession;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingTest extends AppTest {

    @Test
    public void switchesAreKeptCacheIsClearedAndLogoutEndsTheSession() throws Exception {
        signIn();
        UserSession session = UserSession.getInstance(RuntimeEnvironment.getApplication());
        session.setUser(new JSONObject().put("id", 1).put("mobile", "13800000000"));
        // The cookie is saved before logout so that the server can be asked afterwards whether
        // this session is still accepted.
        String cookie = session.getCookie();
        File cached = new File(Environment.getExternalStorageDirectory(), "myImage/a.jpg");
        cached.getParentFile().mkdirs();
        // 1024 * 1024 bytes is exactly 1 MiB, which the screen shows as 1.00M.
        Files.write(cached.toPath(), new byte[1024 * 1024]);

        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        screen.findViewById(R.id.cb_setting_news).performClick();
        screen.findViewById(R.id.vibrate_setting_rb).performClick();
        // A new activity reads the switches from storage, so its states show what the first screen
        // saved: news off, message still on and vibrate checked.
        SettingActivity restarted = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((CheckBox) restarted.findViewById(R.id.cb_setting_news)).isChecked());
        assertTrue(((CheckBox) restarted.findViewById(R.id.cb_setting_msg)).isChecked());
        assertEquals(R.id.vibrate_setting_rb, ((RadioGroup) restarted.findViewById(R.id.notification_setting_rg)).getCheckedRadioButtonId());

        TextView size = (TextView) restarted.findViewById(R.id.tv_setting_cachesize);
        assertEquals("1.00M", size.getText().toString());
        click(restarted, R.id.layout_setting_clean);
        // button1 is the dialog's positive button, which confirms the clearing. The size label is
        // then polled until it reads 0.00M.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> size.getText().toString().equals("0.00M"));
        assertFalse(cached.exists());

        click(restarted, R.id.tv_logout);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitForToast("已退出登录");
        assertFalse(session.isLoggedIn());
        assertTrue(restarted.isFinishing());
        // With the saved cookie, the personal-info endpoint now answers resultCode 2, so logout
        // ended the session on the server as well.
        assertEquals(2, post("/do/salesman/personal/query-personal-info2", cookie).getInt("resultCode"));

        // cache folders that cannot be listed (here a file stands in each one's place) count nothing
        assertTrue(cached.getParentFile().delete());
        Files.write(cached.getParentFile().toPath(), new byte[10]);
        // A plain file named eqianzhuangcrash sits where the other cache folder would be, so
        // neither folder can be listed.
        Files.write(new File(Environment.getExternalStorageDirectory(), "eqianzhuangcrash").toPath(), new byte[10]);
        SettingActivity unlisted = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("0.00M", ((TextView) unlisted.findViewById(R.id.tv_setting_cachesize)).getText().toString());
    }

    /**
     * Sends an empty POST with the given cookie and parses the reply body as UTF-8 JSON. Closing
     * the output stream without writing sends the request with no body.
     */
    private JSONObject post(String path, String cookie) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + path).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Cookie", cookie);
        conn.getOutputStream().close();
        return new JSONObject(new String(conn.getInputStream().readAllBytes(), "UTF-8"));
    }
}
