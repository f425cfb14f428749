/*
 * Robolectric tests of the order screens reached from a customer's detail: the history of
 * submitted orders, the products still waiting to be submitted, and the material list built from
 * those waiting products. Each test opens the detail, clicks its entry, and builds the next screen
 * from the intent the detail started, then waits for the screen's loaded list field to become
 * non-null before checking it. The recursive ticked helper collects checked row texts from every
 * list on the tags screen, so an assertion covers all of its pages at once.
 */
package com.product.yiqianzhuang.activity.customermanager;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.bean.LenderInfo2;
import com.product.yiqianzhuang.smart.NewSetTagActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.product.yiqianzhuang.activity.customermanager.CustomerEditTest.openDetail;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CustomerOrdersTest extends AppTest {

    @Test
    public void showsACustomersSubmittedOrdersNewestFirst() throws Exception {
        signIn();
        // Customer 503 has three submitted orders in the fixtures.
        CustomerDetailActivity detail = openDetail("503");
        click(detail, R.id.layout_customer_submithistory);
        SubmitOrderHistory screen = Robolectric.buildActivity(SubmitOrderHistory.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // orders stays null until the history has loaded.
        waitFor(() -> screen.orders != null);
        assertEquals(3, screen.orders.size());
        // Orders are listed newest first, so the three product names are checked in that order.
        assertEquals("房屋抵押贷", ((JSONObject) screen.orders.get(0)).getString("productName"));
        assertEquals("工薪信用贷", ((JSONObject) screen.orders.get(1)).getString("productName"));
        assertEquals("车辆抵押贷", ((JSONObject) screen.orders.get(2)).getString("productName"));
        assertEquals(View.GONE, screen.findViewById(R.id.nodata_view).getVisibility());
    }

    @Test
    public void showsOnlyProductsStillWaitingToBeSubmitted() throws Exception {
        signIn();
        // Two applications for customer 503 are seeded, one with state 0 and one with state 1;
        // only the state 0 one is expected on screen.
        server.table("elecApplies")
                .put(new JSONObject("{\"id\": 7001, \"salesmanId\": 1, \"customerId\": 503, \"customerName\": \"王五\", \"lenderId\": 7, \"lenderName\": \"平安银行\", \"productName\": \"新一贷\", \"state\": 0, \"createTime\": \"2016-08-10\"}"))
                .put(new JSONObject("{\"id\": 7002, \"salesmanId\": 1, \"customerId\": 503, \"customerName\": \"王五\", \"lenderId\": 32, \"lenderName\": \"招商银行\", \"productName\": \"闪电贷\", \"state\": 1, \"createTime\": \"2016-08-12\"}"));
        CustomerDetailActivity detail = openDetail("503");
        click(detail, R.id.wait_to_submit);
        WaitToSubmitProductActivity screen = Robolectric.buildActivity(WaitToSubmitProductActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        waitFor(() -> screen.products != null);
        assertEquals(1, screen.products.size());
        // Each product is a LenderInfo2, whose getName gives the lender and getProductName the
        // product.
        LenderInfo2 product = (LenderInfo2) screen.products.get(0);
        assertEquals("新一贷", product.getProductName());
        assertEquals("平安银行", product.getName());
        assertEquals(1, screen.adapter.getCount());
    }

    /** 材料清单 lists what the lenders of the customer's waiting products ask for, ticked where he can provide it. */
    @Test
    public void materialListAsksWhatTheWaitingProductsLendersNeed() throws Exception {
        signIn();
        CustomerDetailActivity detail = openDetail("501");
        click(detail, R.id.wait_to_submit);
        WaitToSubmitProductActivity screen = Robolectric.buildActivity(WaitToSubmitProductActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        waitFor(() -> screen.products != null);
        click(screen, R.id.wait_tosubmit_materiallist);
        // The material list is assembled asynchronously, so the test waits until the next activity
        // has been started before taking its intent.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent matched = shadowOf(screen).getNextStartedActivity();
        // The started intent carries the matched choice ids 403 and 406 as an integer list.
        assertEquals(Arrays.asList(403, 406), matched.getIntegerArrayListExtra("choiceIds"));
        NewSetTagActivity tags = Robolectric.buildActivity(NewSetTagActivity.class, matched).setup().get();
        waitFor(() -> tags.personalTagChoices.size() == 1);
        // Only one personal choice loads, and two in total across the five categories.
        assertEquals(2, tags.personalTagChoices.size() + tags.workTagChoices.size() + tags.addressTagChoices.size()
                + tags.incomeTagChoices.size() + tags.otherTagChoices.size());
        assertEquals(Arrays.asList("身份证", "银行流水"), ticked(tags.getWindow().getDecorView()));
    }

    /** The texts of the ticked rows on every page of the tags screen. */
    private static List<String> ticked(View view) {
        List<String> texts = new ArrayList<String>();
        // Adapter views are read through their adapters, so rows that are not laid out still
        // count; any other view group is searched recursively.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            // The adapter is rechecked on every pass, so an adapter view without one adds nothing.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Each row view must be a CheckedTextView, otherwise the cast throws.
                CheckedTextView row = (CheckedTextView) list.getAdapter().getView(i, null, (ViewGroup) list);
                if (row.isChecked()) {
                    texts.add(row.getText().toString());
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(ticked(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
