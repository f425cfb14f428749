package com.product.yiqianzhuang;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.product.yiqianzhuang.utility.AppConfig2;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screen tests: the stand-in server runs on a free port and the app's server setting points at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        AppConfig2.serverUrl = server.url();
        // Each test starts as the app does: no city located yet.
        AppConfig2.locatedCityId = AppConfig2.locatedCityName = AppConfig2.cityId = AppConfig2.cityName = null;
        com.product.yiqianzhuang.utility.AppConfig.cityId = com.product.yiqianzhuang.utility.AppConfig.cityName = null;
    }

    @After
    public void stopServer() throws Exception {
        // Requests still under way finish within this test, not in the next one.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Signs the demo agent in, as the sign-in screen would: the app's requests carry the session and the agent is kept. */
    protected void signIn() throws Exception {
        java.net.HttpURLConnection login = (java.net.HttpURLConnection) new java.net.URL(server.url() + "/do/salesman/personal/login").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write("mobile=13800000000&password=123456".getBytes("UTF-8"));
        com.product.yiqianzhuang.model.UserSession session = com.product.yiqianzhuang.model.UserSession.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        session.setCookie(login.getHeaderField("Set-Cookie").split(";")[0]);
        session.setUser(new org.json.JSONObject(new String(login.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("datas"));
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    /** Runs the main looper until the check holds (requests to the server run on other threads). */
    protected static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.ok()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits until a toast shows this text. */
    protected static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
