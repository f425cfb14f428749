/*
 * Robolectric tests of the customer list and the name search screen. The list is opened through
 * openList, which waits until the expected number of customers has loaded; rows and name read
 * customers through the adapter the list wraps. The tests check sorting by pinyin initial, the
 * status filter in the title popup, and a text search that applies on top of that filter. The last
 * test follows the search screen from a typed name to the detail intent it starts.
 */
package com.product.yiqianzhuang.activity.customermanager;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomerListTest extends AppTest {

    /** The customers a list shows (without its header and footer rows). */
    static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter once headers or footers exist;
        // unwrapping keeps row indexes aligned with customers.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static String name(ListView list, int row) {
        // Rows are expected to hold CustomerInfo items, and any other type throws
        // ClassCastException.
        return ((CustomerInfo) rows(list).getItem(row)).getName();
    }

    static CustomerManagerActivity openList(int count) throws Exception {
        CustomerManagerActivity screen = Robolectric.buildActivity(CustomerManagerActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.customer_manger_listview);
        // Waits for both an adapter and the exact count, so a caller passing the wrong count keeps
        // waiting.
        waitFor(() -> list.getAdapter() != null && rows(list).getCount() == count);
        return screen;
    }

    @Test
    public void listsTheAgentsCustomersByFirstLetterAndFiltersByStatus() throws Exception {
        signIn();
        CustomerManagerActivity screen = openList(3);
        ListView list = screen.findViewById(R.id.customer_manger_listview);
        // The header label joins the filter name with the count, so three customers give 全部客户3.
        assertEquals("全部客户3", ((TextView) screen.findViewById(R.id.customer_manger_type)).getText().toString());
        // Rows are ordered by pinyin initial, here L, W, Z.
        assertEquals("李四", name(list, 0));
        assertEquals("王五", name(list, 1));
        assertEquals("张三", name(list, 2));

        click(screen, R.id.base_title_btn_mid);
        assertTrue(screen.popupWindow.isShowing());
        // Choosing follow status 2 leaves one customer and renames the middle title button to that
        // status.
        screen.popupWindow.getContentView().findViewById(R.id.tv_filter_followStatus_2).performClick();
        assertEquals("交单未录单", screen.getMidButton().getText().toString());
        assertEquals(1, rows(list).getCount());
        assertEquals("李四", name(list, 0));

        // The search applies on top of the status filter: only customer 502 remains, and its
        // number starts with 139, so 139 keeps one row while 138 matches none even though customer
        // 501's number starts with 138.
        type(screen, R.id.customer_list_serach, "139");
        assertEquals(1, rows(list).getCount());
        type(screen, R.id.customer_list_serach, "138");
        assertEquals(0, rows(list).getCount());
    }

    /** Each name is grouped under its pinyin's initial, whichever name came before it. */
    @Test
    public void groupsNamesUnderTheirPinyinInitial() throws Exception {
        signIn();
        // Extra customers are put straight into the server table before the list opens, so they
        // load with the fixtures.
        server.table("customers").put(new org.json.JSONObject().put("id", 504).put("salesmanId", 1).put("name", "贾六")
                .put("mobile", "13700002222").put("clientType", 1).put("groupId", 1));
        server.table("customers").put(new org.json.JSONObject().put("id", 505).put("salesmanId", 1).put("name", "单七")
                .put("mobile", "13700003333").put("clientType", 1).put("groupId", 1));
        ListView list = openList(5).findViewById(R.id.customer_manger_listview);
        // Each row's first letter is checked with its name: 单 must map to D and sort before 贾
        // under J, and both precede the L, W and Z fixtures.
        assertEquals("单七 D", name(list, 0) + " " + ((CustomerInfo) rows(list).getItem(0)).getFirstLetter());
        assertEquals("贾六 J", name(list, 1) + " " + ((CustomerInfo) rows(list).getItem(1)).getFirstLetter());
    }

    @Test
    public void searchesTheStoredCustomersByName() throws Exception {
        signIn();
        CustomerManagerActivity manager = openList(3);
        click(manager, R.id.base_title_btn_right);
        ShadowActivity.IntentForResult search = shadowOf(manager).getNextStartedActivityForResult();
        // The search screen is started for a result with request code 105.
        assertEquals(105, search.requestCode);

        SearchCustomerNameActivity screen = Robolectric.buildActivity(SearchCustomerNameActivity.class, search.intent).setup().get();
        ListView list = screen.findViewById(R.id.pull_down_list);
        // All three stored customers load before any text is typed.
        waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 3);
        type(screen, R.id.check_num_search, "王");
        assertEquals(1, rows(list).getCount());
        assertEquals("王五", name(list, 0));

        // Building the row view through getView and clicking it fires the row's own listener,
        // which starts the detail with the customer id as a String.
        rows(list).getView(0, null, list).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("503", detail.getStringExtra("customerId"));
    }
}
