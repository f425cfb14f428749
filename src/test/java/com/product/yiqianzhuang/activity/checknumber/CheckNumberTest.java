/*
 * Covers the check flow in three tests. The first builds a check from a customer name and ID card,
 * chooses institutions with a type filter and submits. The second lists checks on the two pager
 * pages and reloads after a new check is built. The third searches checks by customer and
 * institutions by name. Pull-down lists wrap their adapter in a HeaderViewListAdapter, so rows and
 * text unwrap it to read the data rows as JSONObjects. Loading is asynchronous, so list assertions
 * wait until the wrapper is present and the counts reach what the server's tables hold.
 */
package com.product.yiqianzhuang.activity.checknumber;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.utility.AppConfig2;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckNumberTest extends AppTest {

    /** The rows a pull-down list shows (without its header and footer). */
    static ListAdapter rows(ListView list) {
        // The cast throws ClassCastException while the list has no wrapper yet, so callers wait
        // for the wrapper first.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static String text(ListView list, int row, String field) {
        // optString returns an empty string for a missing field instead of throwing.
        return ((JSONObject) rows(list).getItem(row)).optString(field);
    }

    @Test
    public void buildsACheckForTheChosenInstitutions() throws Exception {
        signIn();
        BuildCheckActivity build = Robolectric.buildActivity(BuildCheckActivity.class).setup().get();
        type(build, R.id.build_customer_name_tv, "陈明");
        // This number differs from the accepted one below only in its last digit, and the screen
        // rejects it with the format toast.
        type(build, R.id.bulid_check_identification_tv, "440104198501011230");
        click(build, R.id.bulid_check_submit);
        assertEquals("身份证号格式错误", ShadowToast.getTextOfLatestToast());
        // A null result shows the format check stopped the submit before the institution choice
        // was started.
        assertNull(shadowOf(build).getNextStartedActivityForResult());

        type(build, R.id.bulid_check_identification_tv, "440104198501011234");
        click(build, R.id.bulid_check_submit);
        ShadowActivity.IntentForResult choice = shadowOf(build).getNextStartedActivityForResult();
        assertEquals(105, choice.requestCode);
        // filterData is cleared so that the wait below can tell when the new screen has loaded its
        // filter classes again.
        AppConfig2.filterData = null;
        ChoiceInstituionActivity screen;
        // Both the screen's setup and the early filter tap happen inside the block, so neither can
        // see an answer.
        synchronized (server) { // the stand-in answers nothing while its lock is held: a filter tapped before the classes are in shows nothing
            screen = Robolectric.buildActivity(ChoiceInstituionActivity.class, choice.intent).setup().get();
            screen.filterViews[0].performClick();
            assertEquals(View.GONE, screen.filterBg.getVisibility());
        }
        ListView list = screen.findViewById(R.id.pull_down_list);
        // The wait needs three conditions at once: the list is wrapped, its seven institutions are
        // in, and the filter data is back.
        waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter && rows(list).getCount() == 7
                && AppConfig2.filterData != null);
        // Clicking row 0 selects 招商银行, which must stay selected through the filter change.
        rows(list).getView(0, null, list).performClick();

        // 机构类型筛选选小贷公司：已选的招商银行仍然选着
        click(screen, R.id.filter_product_type);
        ListView filter = screen.findViewById(R.id.filter_listview);
        assertEquals("小贷公司", ((JSONObject) filter.getItemAtPosition(2)).optString("name"));
        // Position 2 is 小贷公司, as asserted above; filtering by it leaves two rows, with 平安普惠 at
        // index 1.
        filter.performItemClick(null, 2, 2);
        waitFor(() -> rows(list).getCount() == 2);
        assertEquals("小贷公司", screen.filterViews[0].getText().toString());
        assertEquals("平安普惠", text(list, 1, "name"));
        rows(list).getView(1, null, list).performClick();

        click(screen, R.id.base_title_btn_right);
        waitForToast("提交成功");
        JSONObject stored = server.find("checkNumbers", "idCard", "440104198501011234");
        assertEquals("陈明", stored.getString("customerName"));
        // The stored array holds both picks in the order they were made, each with result 1, and
        // the whole string is compared, so the order matters.
        assertEquals("[{\"companyId\":201,\"companyName\":\"招商银行\",\"result\":1},{\"companyId\":204,\"companyName\":\"平安普惠\",\"result\":1}]",
                stored.getJSONArray("companies").toString());
        // Submitting finishes both the choice screen and the build screen, and the build screen
        // returns code 120.
        assertTrue(screen.isFinishing() && build.isFinishing());
        assertEquals(120, shadowOf(build).getResultCode());
    }

    @Test
    public void listsTheChecksThatMayApplyAndAllChecks() throws Exception {
        signIn();
        CheckNumberActivity screen = Robolectric.buildActivity(CheckNumberActivity.class).setup().get();
        // The ordering list should show one check and the ordered list two, with 王五 before 张三.
        waitFor(() -> rows(screen.orderingListView).getCount() == 1 && rows(screen.orderedListView).getCount() == 2);
        assertEquals("张三", text(screen.orderingListView, 0, "customerName"));
        assertEquals("王五", text(screen.orderedListView, 0, "customerName"));
        assertEquals("张三", text(screen.orderedListView, 1, "customerName"));

        click(screen, R.id.tv_check_all);
        // Tapping the all tab moves the pager to page 1.
        assertEquals(1, screen.viewPager.getCurrentItem());
        // 新建的查号提交后回到这里（结果码120）：全部页重新加载
        click(screen, R.id.new_build_check_middle);
        ShadowActivity.IntentForResult build = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BuildCheckActivity.class.getName(), build.intent.getComponent().getClassName());
        // Record 9000 goes into the table before the result arrives, so the reload that code 120
        // triggers has a third row to show, and that row comes first.
        server.table("checkNumbers").put(new JSONObject().put("id", 9000).put("salesmanId", 1)
                .put("customerName", "陈明").put("idCard", "440104198501011234").put("result", 2));
        shadowOf(screen).receiveResult(build.intent, 120, null);
        waitFor(() -> rows(screen.orderedListView).getCount() == 3);
        assertEquals("陈明", text(screen.orderedListView, 0, "customerName"));
        // The other list still holds one row after the reload.
        assertEquals(1, rows(screen.orderingListView).getCount());
    }

    @Test
    public void searchesChecksByCustomerAndCompaniesByName() throws Exception {
        signIn();
        SearchOfCheckNumberActivity customers = Robolectric.buildActivity(SearchOfCheckNumberActivity.class,
                new Intent().putExtra("currentTab", 1)).setup().get();
        AutoCompleteTextView search = customers.findViewById(R.id.check_num_search);
        // currentTab 1 opens the customer search, whose hint reads 客户姓名/身份证号.
        assertEquals("客户姓名/身份证号", search.getHint().toString());
        search.setText("1101");
        // The search runs on the keyboard's search action; setting the text alone does not run it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> customers.listView.getAdapter() instanceof HeaderViewListAdapter && rows(customers.listView).getCount() == 1);
        assertEquals("张三", text(customers.listView, 0, "customerName"));

        SearchOfCheckNumberActivity companies = Robolectric.buildActivity(SearchOfCheckNumberActivity.class,
                new Intent().putExtra("currentTab", 0)).setup().get();
        // currentTab 0 searches institutions by name, and 银行 matches two of them, in the order
        // asserted below.
        type(companies, R.id.check_num_search, "银行");
        ((AutoCompleteTextView) companies.findViewById(R.id.check_num_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> companies.listView.getAdapter() instanceof HeaderViewListAdapter && rows(companies.listView).getCount() == 2);
        assertEquals("招商银行", text(companies.listView, 0, "name"));
        assertEquals("中国建设银行", text(companies.listView, 1, "name"));
    }
}
