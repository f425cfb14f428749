/*
 * Follows peer exchange from publishing to reading back. A cooperation or recruitment form is
 * filled, checked and published, then found in the public list for its message type and in the
 * agent's own publications, each opened to its detail. The entry screen maps its two rows to the
 * two lists with msgType 1 and 2. The forms start filled with the agent's details and the city
 * located by the main screen. Screens opened by another are built from the intent that screen
 * queued, through started, and the city picker's answer is handed back by pickCity.
 */
package com.product.yiqianzhuang.activity.peer;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.main.MainActivity;
import com.product.yiqianzhuang.model.CityModel;
import com.product.yiqianzhuang.model.MessageItem;
import com.product.yiqianzhuang.utility.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PeerExchangeTest extends AppTest {

    @Test
    public void cooperationIsPublishedAndFoundInItsListsAndDetails() throws Exception {
        signIn();
        CooperationActivity form = Robolectric.buildActivity(CooperationActivity.class).setup().get();
        Spinner loanType = (Spinner) form.findViewById(R.id.job_type_spinner);
        // The spinner's listener is called directly with position 1. The form stores this as
        // cooperationType 1, and the detail shows it with its loan type label.
        loanType.getOnItemSelectedListener().onItemSelected(loanType, null, 1, 1);
        type(form, R.id.rack_back_et, "返佣1.5%");
        type(form, R.id.require_et, "有房产证");
        type(form, R.id.contact_et, "张三");
        // Ten digits is one short, so the mobile length check refuses the form and the toast is
        // there at once.
        type(form, R.id.mobile_et, "1380000000");
        type(form, R.id.company_name_et, "平安普惠");
        pickCity(form, "11901", "广州市");
        click(form, R.id.hand_up_btn);
        assertEquals("手机号位数有误，请重新输入", ShadowToast.getTextOfLatestToast());

        type(form, R.id.mobile_et, "13800000000");
        click(form, R.id.hand_up_btn);
        // Publishing reports the day's count for this message type and finishes the form.
        waitForToast("发布成功，今天已发布1条求合作");
        assertTrue(form.isFinishing());
        // The newly published message is the last row of the messages table.
        JSONObject stored = server.table("messages").getJSONObject(server.table("messages").length() - 1);
        assertEquals(1, stored.getInt("cooperationType"));
        assertEquals("11901", stored.getString("cityId"));

        CooperationListActivity list = Robolectric.buildActivity(CooperationListActivity.class,
                new Intent().putExtra("msgType", 1)).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.pull_down_list);
        // The count leaves out the load-more footer. Row 0 carries the company name entered in the
        // form.
        waitFor(() -> items(rows) == 3);
        assertEquals("平安普惠", ((MessageItem) rows.getItemAtPosition(0)).title);
        Activity detail = openFirst(list, rows);
        waitFor(() -> text(detail, R.id.co_rebate_tv).equals("返佣1.5%"));
        assertEquals("抵押贷款", text(detail, R.id.co_type_tv));

        // The agent's own list holds only the new message, and its detail shows the published
        // status label.
        MyPublishCooperationActivity mine = Robolectric.buildActivity(MyPublishCooperationActivity.class).setup().get();
        ListView myRows = (ListView) mine.findViewById(R.id.pull_down_list);
        waitFor(() -> items(myRows) == 1);
        Activity myDetail = openFirst(mine, myRows);
        assertEquals("返佣1.5%", text(myDetail, R.id.cooperation_rack_back_tv));
        assertEquals("已发布", text(myDetail, R.id.cooperation_status_tv));
    }

    @Test
    public void recruitmentIsPublishedAndFoundInItsListsAndDetails() throws Exception {
        signIn();
        RecruitmentActivity form = Robolectric.buildActivity(RecruitmentActivity.class).setup().get();
        type(form, R.id.job_title_et, "业务员");
        type(form, R.id.count_et, "5");
        type(form, R.id.require_et, "有驾照");
        type(form, R.id.salary_et, "底薪3000");
        type(form, R.id.contact_et, "张三");
        type(form, R.id.mobile_et, "13800000000");
        type(form, R.id.company_name_et, "平安普惠");
        click(form, R.id.hand_up_btn);
        // Every other field is filled, so the missing city alone triggers the empty work place
        // toast.
        assertEquals("工作地点不能为空", ShadowToast.getTextOfLatestToast());

        // pickCity answers with result code 101 and a CityModel. The form stores both the id and
        // the name.
        pickCity(form, "10101", "北京市");
        click(form, R.id.hand_up_btn);
        waitForToast("发布成功，今天已发布1条招聘");
        JSONObject stored = server.table("messages").getJSONObject(server.table("messages").length() - 1);
        assertEquals(5, stored.getInt("count"));
        assertEquals("北京市", stored.getString("cityName"));

        RecruitmentListActivity list = Robolectric.buildActivity(RecruitmentListActivity.class,
                new Intent().putExtra("msgType", 2)).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.pull_down_list);
        waitFor(() -> items(rows) == 3);
        Activity detail = openFirst(list, rows);
        waitFor(() -> text(detail, R.id.jb_title_tv).equals("业务员"));
        // The detail's title label confirms that the recruitment detail screen opened, not the
        // cooperation one.
        assertEquals("招聘详情", text(detail, R.id.title_tv));

        MyPublishApplication mine = Robolectric.buildActivity(MyPublishApplication.class).setup().get();
        ListView myRows = (ListView) mine.findViewById(R.id.pull_down_list);
        waitFor(() -> items(myRows) == 1);
        Activity myDetail = openFirst(mine, myRows);
        assertEquals("5", text(myDetail, R.id.job_count_tv));
        assertEquals("北京市", text(myDetail, R.id.job_city_name_tv));
    }

    @Test
    public void entryScreenOpensTheCooperationAndRecruitmentLists() throws Exception {
        // No signIn here, since only the entry screen's intents are checked.
        PeerCommunicationActivity entry = Robolectric.buildActivity(PeerCommunicationActivity.class).setup().get();
        click(entry, R.id.layout_cooperate);
        Intent cooperation = shadowOf(entry).getNextStartedActivity();
        assertEquals(CooperationListActivity.class.getName(), cooperation.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check instead of passing by accident.
        assertEquals(1, cooperation.getIntExtra("msgType", -1));
        click(entry, R.id.layout_recruitment);
        Intent recruitment = shadowOf(entry).getNextStartedActivity();
        assertEquals(RecruitmentListActivity.class.getName(), recruitment.getComponent().getClassName());
        assertEquals(2, recruitment.getIntExtra("msgType", -1));
    }

    @Test
    public void publishFormsStartWithTheAgentAndTheLocatedCity() throws Exception {
        signIn();
        // The main screen is built only so that AppConfig.cityName gets filled. The test waits for
        // it because the forms read it as their starting city.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> AppConfig.cityName != null);
        PeerCommunicationActivity entry = Robolectric.buildActivity(PeerCommunicationActivity.class).setup().get();
        // Both rows get the same checks: each opens its list, whose release button opens a form
        // prefilled with the agent's name, mobile, company and city.
        for (int entryRow : new int[] {R.id.layout_cooperate, R.id.layout_recruitment}) {
            click(entry, entryRow);
            Activity list = started(entry);
            click(list, R.id.tv_release);
            Activity form = started(list);
            assertEquals("演示经纪人", text(form, R.id.contact_et));
            assertEquals("13800000000", text(form, R.id.mobile_et));
            assertEquals("演示机构", text(form, R.id.company_name_et));
            assertEquals("广州市", text(form, R.id.cityname_tv));
        }
    }

    /** Opens the city picker from the form and hands back the city as the picker does. */
    private static void pickCity(Activity form, String id, String name) {
        click(form, R.id.cityname_layout);
        // The picker is never built. Its answer goes straight back through receiveResult, so the
        // form's result handling runs with the picker's code 101 and the cityModel extra.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(pick, 101, new Intent().putExtra("cityModel", new CityModel(id, name)));
    }

    /** Rows shown, without the list's "load more" footer. */
    private static int items(ListView rows) {
        // getCount includes footer views, so an empty list with only its footer gives zero here.
        return rows.getCount() - rows.getFooterViewsCount();
    }

    /** Clicks the first row and starts the screen it opens. */
    private static Activity openFirst(Activity screen, ListView rows) throws Exception {
        // The view argument is null; the list's item click listener is still called for position
        // 0.
        rows.performItemClick(null, 0, 0);
        return started(screen);
    }

    /** Starts the screen that this screen last opened. */
    private static Activity started(Activity screen) throws Exception {
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The class comes from the intent's component, so the helper works for any screen;
        // asSubclass fails early if the class is not an Activity.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, so the returned screen has its views and has begun
        // any loads.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
