/*
 * Drives the pending-order screen against the test server. One test shows that orders chosen
 * across two customers are refused, while two orders of one customer are submitted and open the
 * customer-info form for a result. The other shows paging: "more" stops at the end of the data,
 * and works again once a pull-down refresh finds new orders. Both read the list's size through
 * rows(), which leaves out the footer.
 */
package com.product.yiqianzhuang.activity.productchoose;

import com.product.yiqianzhuang.widget.PullDownView;
import org.json.JSONObject;
import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PendingOrderTest extends AppTest {

    /** The orders the list shows (without its footer). */
    static int rows(ListView list) {
        // The cast assumes the list wraps its adapter in a HeaderViewListAdapter, so the wrapped
        // count excludes the footer row. Before the first load there is no adapter, and the -1
        // keeps every waitFor condition false until then.
        return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The agent's pending orders are listed; orders of two customers are refused together, two of one customer are submitted and the customer-info form opens. */
    @Test
    public void submitsTheChosenOrdersOfOneCustomerTogether() throws Exception {
        signIn();
        PendingOrderActivity screen = Robolectric.buildActivity(PendingOrderActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.pull_down_list);
        // The server's seeded data gives this signed-in agent three pending orders.
        waitFor(() -> rows(list) == 3);

        // Positions double as ids. Rows 0 and 2 belong to different customers, so the next step
        // must refuse them.
        list.performItemClick(null, 0, 0); // 张三 恒信薪易贷
        list.performItemClick(null, 2, 2); // 李四 恒信车主贷
        click(screen, R.id.btn_next);
        waitForToast("一次只能提交同一客户的订单");
        // The refused attempt changes nothing on the server: order 803's state stays 0.
        assertEquals(0, server.find("elecApplies", "id", 803).getInt("state"));

        // Clicking row 2 again clears 李四's order, leaving only 张三's two orders chosen.
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 1, 1); // 张三 融通消费贷
        click(screen, R.id.btn_next);
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult form = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1001, form.requestCode);
        assertEquals(MoreCustomerInfoActivity.class.getName(), form.intent.getComponent().getClassName());
        // The three extras are joined so one assertion checks all of them. The ids arrive as
        // "802,801", and that order is part of what is checked.
        assertEquals("802,801 张三 501", form.intent.getStringExtra("applyIds") + " " + form.intent.getStringExtra("customerName")
                + " " + form.intent.getLongExtra("customerId", 0));
        assertTrue(form.intent.getStringExtra("url").startsWith(server.url() + "/salesman/elecapply/customer-info.html"));
        // Submitting moved both chosen orders to state 1 before the form opened.
        assertEquals(1, server.find("elecApplies", "id", 801).getInt("state"));
        assertEquals(1, server.find("elecApplies", "id", 802).getInt("state"));

        // Answering the form with RESULT_OK makes the screen reload, and only one of the three
        // orders is still pending.
        shadowOf(screen).receiveResult(form.intent, Activity.RESULT_OK, null);
        waitFor(() -> rows(list) == 1);
    }

    /** Past the last page nothing more loads; once a refresh finds more orders, their next page loads. */
    @Test
    public void loadsTheNextPageAgainAfterARefresh() throws Exception {
        signIn();
        PendingOrderActivity screen = Robolectric.buildActivity(PendingOrderActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.pull_down_list);
        waitFor(() -> rows(list) == 3);
        // The first page already held all three orders, so asking for more reports nothing to
        // show.
        click(screen, R.id.pull_down_more);
        waitForToast("没有可显示的信息");
        for (int i = 0; i < 8; i++) {
            // Eight more pending orders for salesman 1 bring the total to eleven.
            server.table("elecApplies").put(new JSONObject().put("id", 810 + i).put("salesmanId", 1)
                    .put("customerName", "王五").put("state", 0).put("createTime", "2016-03-02 10:00:00"));
        }
        ((PullDownView) screen.findViewById(R.id.pendingorder_pull_down_view)).beginRefresh();
        // The refresh shows ten of the eleven orders, and the next "more" adds the eleventh.
        // Paging resumes after the earlier end-of-data.
        waitFor(() -> rows(list) == 10);
        click(screen, R.id.pull_down_more);
        waitFor(() -> rows(list) == 11);
    }
}
