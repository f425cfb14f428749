/*
 * Exercises the app's main shell. It covers the splash screen and first-run guide, the bottom tabs
 * and their fragments, the home cells and notice, and the my-info panel's sign-in state. It also
 * covers locating the city at start, paging in the message centre, and a push message turned into
 * a notification. Tests that need an account call signIn before building screens; the rest run
 * signed out. Async work is awaited with waitFor or waitForToast, timed UI with the main looper's
 * idle calls, and static config fields carry state such as the located city between screens.
 */
package com.product.yiqianzhuang.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.customermanager.CustomerManagerActivity;
import com.product.yiqianzhuang.activity.login.LoginActivity;
import com.product.yiqianzhuang.activity.login.SplashActivity;
import com.product.yiqianzhuang.activity.mypublish.InstitutionGuideActivity;
import com.product.yiqianzhuang.activity.mypublish.OrderManagerActivity;
import com.product.yiqianzhuang.activity.personalcenter.setting.SettingActivity;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.utility.AppConfig;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.push.PushReceiver;

import cn.jpush.android.api.JPushInterface;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

    @Test
    public void firstStartShowsGuideThenLaterStartOpensMain() throws Exception {
        // First start: the splash image shows, and after three seconds the six-page guide replaces
        // it.
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.splash_iv).getVisibility());
        // Advances the main looper's clock three seconds, running the delayed step that follows
        // the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ViewPager pager = (ViewPager) first.findViewById(R.id.viewpager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(6, pager.getAdapter().getCount());
        // The start button is on the last page, index 5.
        pager.setCurrentItem(5);
        shadowOf(Looper.getMainLooper()).idle();
        click(first, R.id.splash_btn_start);
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // Second start in the same test: the first run is already recorded, so the delay leads
        // straight to the main screen and the splash finishes.
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void tabsSwitchAndOrderListsLoad() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.homeFragment.isVisible());
        click(main, R.id.main_tab_order);
        assertTrue(main.orderFragment.isVisible() && !main.homeFragment.isVisible());
        // Both order lists load from the server after the tab is shown, so the test waits for both
        // flags.
        waitFor(() -> main.orderFragment.orderingLoaded && main.orderFragment.orderedLoaded);
        click(main, R.id.main_tab_check);
        assertTrue(main.searchNumberFragment.isVisible());
        click(main, R.id.main_tab_mine);
        assertTrue(main.myinfoFragment.isVisible());
        // The exit button shows because the user signed in first.
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_fragment_exit_bt).getVisibility());
    }

    @Test
    public void homeCellsOpenTheirScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.layout_home_company);
        assertEquals(OrderManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        android.widget.GridView cells = (android.widget.GridView) main.findViewById(R.id.fragment_home_nine_gv);
        // Cell positions used here: 0 opens the product guide, 1 the customer manager, 2 the
        // performance page.
        cells.performItemClick(null, 1, 1);
        assertEquals(CustomerManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // No second start is queued, so the click opens the screen once.
        assertEquals(null, shadowOf(main).getNextStartedActivity()); // opened once
        cells.performItemClick(null, 2, 2);
        Intent performance = shadowOf(main).getNextStartedActivity();
        // The performance cell passes its title as an extra.
        assertEquals("我的业绩", performance.getStringExtra("title"));
    }

    /** The home page's rolling notice has the text size its layout gives (14sp), on a dense screen too. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void homeNoticeKeepsItsTextSize() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.widget.TextSwitcher notice = main.findViewById(R.id.fragment_home_nine_tv_cut);
        // 14sp at xhdpi's density of 2 is 28 pixels; the 0.5 tolerance allows for rounding.
        assertEquals(28f, ((android.widget.TextView) notice.getCurrentView()).getTextSize(), 0.5f);
    }

    @Test
    public void myInfoLogsOut() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_tab_mine);
        click(main, R.id.mine_fragment_exit_bt);
        // Confirms logout with the dialog's positive button.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Logout completes asynchronously: first the session ends, then the panel switches to its
        // signed-out view.
        waitFor(() -> !UserSession.getInstance(main).isLoggedIn());
        waitFor(() -> main.findViewById(R.id.mine_fragment_unlogin_rl).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.mine_fragment_exit_bt).getVisibility());
    }

    @Test
    public void myInfoShowsTheSignInStateWhenMainComesBack() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main, R.id.main_tab_mine);
        click(main, R.id.mine_fragment_login_bt);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        type(login, R.id.userName_et, "13800000000");
        type(login, R.id.password_et, "123456");
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        // Takes the same main activity through stop and restart so the panel refreshes after the
        // login screen closed; no new activity is built.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_fragment_exit_bt).getVisibility());
        assertEquals("13800000000", ((android.widget.TextView) main.findViewById(R.id.mine_fragment_tel_number)).getText().toString());

        click(main, R.id.mine_fragment_setting_rl);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        click(setting, R.id.tv_logout);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(setting::isFinishing);
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_fragment_unlogin_rl).getVisibility());
        // Logging out from settings also clears the static contact name.
        assertEquals(null, AppConfig2.contactName);
    }

    @Test
    public void startLocatesTheCityForTheProductList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits on AppConfig2.cityId but checks AppConfig.cityId; locating the city sets both.
        waitFor(() -> AppConfig2.cityId != null);
        assertEquals("11901", AppConfig.cityId);
        ((android.widget.GridView) main.findViewById(R.id.fragment_home_nine_gv)).performItemClick(null, 0, 0);
        assertEquals(InstitutionGuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageCentreShowsStoredMessages() throws Exception {
        signIn();
        SystemMessageActivity messages = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        // The adapter count includes footer views, so they are subtracted to count messages.
        waitFor(() -> messages.messageList.getAdapter() != null && messages.messageList.getAdapter().getCount() - messages.messageList.getFooterViewsCount() == 3);
        assertEquals("补充材料", ((org.json.JSONObject) messages.messageList.getAdapter().getItem(0)).optString("title"));
    }

    @Test
    public void pushMessageNotifiesAndOpensItsScreen() throws Exception {
        signIn();
        Context app = RuntimeEnvironment.getApplication();
        // The extra JSON carries type, sid and msgId; sid 7 becomes the opened screen's id extra,
        // and msgId 603 identifies the stored message.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_TITLE, "订单进度")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "您的客户订单已审核通过")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"1\",\"sid\":\"7\",\"title\":\"订单进度\",\"msgId\":603}");
        new PushReceiver().onReceive(app, push);
        // Receipt marks the stored message with status 1 on the server.
        waitFor(() -> server.find("pushMessages", "id", 603).optInt("status") == 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        // Reads the intent wrapped in the notification's PendingIntent and starts main with it;
        // main forwards to the order screen.
        Intent opened = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        Intent target = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderManagerActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(7L, target.getLongExtra("id", 0));
    }

    @Test
    public void messageCentreLoadsTheNextPageAgainAfterARefresh() throws Exception {
        signIn();
        SystemMessageActivity messages = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        waitFor(() -> messages.messageList.getAdapter() != null && messages.messageList.getAdapter().getCount() - messages.messageList.getFooterViewsCount() == 3);
        // Loading more after the first page finds nothing and shows a toast.
        click(messages, R.id.pull_down_more);
        waitForToast("没有可显示的信息");
        for (int i = 0; i < 15; i++) {
            // Fifteen new messages with ids 700 to 714, and seconds 10 to 24 in their create
            // times.
            server.table("pushMessages").put(new org.json.JSONObject().put("id", 700 + i).put("salesmanId", 1)
                    .put("title", "新消息").put("createDate", "2026-08-01 10:00:" + (10 + i)));
        }
        // A refresh replaces the list with its first page, 15 of the 18 messages now stored.
        messages.pullDownView.beginRefresh();
        waitFor(() -> messages.messageList.getAdapter().getCount() - messages.messageList.getFooterViewsCount() == 15);
        click(messages, R.id.pull_down_more);
        // Load-more works again after the refresh and adds the remaining 3.
        waitFor(() -> messages.messageList.getAdapter().getCount() - messages.messageList.getFooterViewsCount() == 18);
    }
}
