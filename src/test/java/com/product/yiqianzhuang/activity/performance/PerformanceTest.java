/*
 * Checks the performance screen and the income detail list it opens. After sign-in the test waits
 * for the order count to read 18, then checks total income and bank-card state. A tap on the top
 * area starts the detail screen with the isShowIncom flag. The detail screen is built from that
 * intent and paged with the load-more control until the server has no more rows.
 */
package com.product.yiqianzhuang.activity.performance;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PerformanceTest extends AppTest {

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int rows(ListView list) {
        // Counts only data rows. The HeaderViewListAdapter's wrapped adapter leaves out header and
        // footer views. A list with no adapter yet counts as 0, so waitFor can poll before loading
        // ends.
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void performanceFiguresAndIncomeDetailPageByPage() throws Exception {
        signIn();
        PerformanceActivity screen = Robolectric.buildActivity(PerformanceActivity.class).setup().get();
        waitFor(() -> text(screen, R.id.tv_performance_ordernums).equals("18"));
        assertEquals("23940.0", text(screen, R.id.tv_performance_totalIncome));
        assertEquals("未绑定", text(screen, R.id.tv_bankcard_hasbank));

        click(screen, R.id.layout_performancetop);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("isShowIncom", false));
        InComeDetailActivity detail = Robolectric.buildActivity(InComeDetailActivity.class, open).setup().get();
        assertEquals("收益明细", text(detail, R.id.base_title_btn_mid));
        ListView list = (ListView) detail.findViewById(R.id.pull_down_list);
        // The first page brings 15 rows and the next brings the other 3, for 18. A third request
        // adds none, shows a toast and leaves the count at 18.
        waitFor(() -> rows(list) == 15);
        click(detail, R.id.pull_down_more);
        waitFor(() -> rows(list) == 18);
        click(detail, R.id.pull_down_more);
        waitForToast("没有可显示的信息");
        assertEquals(18, rows(list));
    }
}
