/*
 * Covers a customer's screens: the order list with its follow-up records, the info form with its
 * edit mode and loan amount checks, and the contacts list that hands changes back as a result.
 * openInfo builds the info screen for customer 501 and waits until its name is loaded. text reads
 * any TextView and is package-visible so OrdersTest can reuse it. Results between screens are
 * passed by hand. The test takes the intent the first screen started, builds the second screen
 * from it, then feeds the result code and intent back through receiveResult.
 */
package com.product.yiqianzhuang.activity.mypublish;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.model.Contact;
import com.product.yiqianzhuang.model.Customer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomerOrdersTest extends AppTest {

    /**
     * A wrong id, or a view that is not a TextView, fails here with a null or cast exception
     * rather than a false assertion.
     */
    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the controller rather than the activity, so a caller can drive the screen's
     * lifecycle later, as editsTheContactsAndHandsThemBack does.
     */
    static ActivityController<CustomerInfoActivity> openInfo() throws Exception {
        ActivityController<CustomerInfoActivity> opened = Robolectric.buildActivity(CustomerInfoActivity.class,
                new Intent().putExtra("customerId", 501L)).setup();
        // The name is filled only after the server answers, so callers get a screen whose fields
        // are already loaded.
        waitFor(() -> text(opened.get(), R.id.customer_info_name).equals("张三"));
        return opened;
    }

    @Test
    public void listsACustomersOrdersAndAddsAFollowUp() throws Exception {
        signIn();
        // A hand-built customer passed as the intent extra; id 501 matches the server's customers
        // row that the other tests read and write.
        Customer customer = new Customer();
        customer.setId(501);
        customer.setName("张三");
        customer.setIdCard("11010519491231002X");
        PersonalAllOrderActivity screen = Robolectric.buildActivity(PersonalAllOrderActivity.class,
                new Intent().putExtra("customer", customer)).setup().get();
        // Customer 501 has two orders, and the checks on items 0 and 1 fix the order in which the
        // adapter holds them.
        waitFor(() -> screen.orderAdapter.getCount() == 2);
        assertEquals("工薪信用贷", ((Customer) screen.orderAdapter.getItem(0)).getProductName());
        assertEquals(5101, ((Customer) screen.orderAdapter.getItem(1)).getOrderId());

        click(screen, R.id.personal_call_back);
        // Opening the follow-up panel loads one existing record; after submit the new record sits
        // at position 0, so the list puts the newest first.
        waitFor(() -> screen.feedbackAdapter.getCount() == 1);
        click(screen, R.id.submit_feedback);
        type(screen, R.id.et_feedback_content, "客户同意周五前补充户口本");
        click(screen, R.id.tv_order_detail_feedback_sure);
        waitForToast("提交成功");
        waitFor(() -> screen.feedbackAdapter.getCount() == 2);
        assertEquals("客户同意周五前补充户口本", ((JSONObject) screen.feedbackAdapter.getItem(0)).getString("remark"));
        // The stored track is found by its remark and must carry the customer's id, which ties it
        // to the customer rather than to an order.
        assertEquals(501, server.find("tracks", "remark", "客户同意周五前补充户口本").getInt("customerId"));
    }

    @Test
    public void editsACustomersInfoOnceTheAmountIsRight() throws Exception {
        signIn();
        CustomerInfoActivity screen = openInfo().get();
        assertEquals("已婚", text(screen, R.id.marital_status));
        // The form opens read-only. The right title button first switches it to edit mode, and in
        // edit mode the same button saves.
        assertFalse(screen.phoneEdit.isEnabled());

        click(screen, R.id.base_title_btn_right);
        assertTrue(screen.phoneEdit.isEnabled());
        click(screen, R.id.widowed);
        // A lone dot is not a number in the 0.1 to 999.9 range, so the range toast shows. 12.55 is
        // in range but has two decimals, so the one-decimal rule refuses it. Neither attempt adds
        // an amount to the server row.
        type(screen, R.id.loan_count_et, ".");
        click(screen, R.id.base_title_btn_right);
        waitForToast("贷款金额请输入0.1-999.9之间");
        type(screen, R.id.loan_count_et, "12.55");
        click(screen, R.id.base_title_btn_right);
        waitForToast("贷款金额小数点后不能超过1位");
        assertFalse(server.find("customers", "id", 501).has("amount"));

        type(screen, R.id.loan_count_et, "12.5");
        click(screen, R.id.base_title_btn_right);
        waitForToast("保存成功");
        JSONObject row = server.find("customers", "id", 501);
        assertEquals(12.5, row.getDouble("amount"), 0);
        // Picking the widowed option is stored as maritalStatus 3 and shown with its label. After
        // saving, the right button shows the edit label again.
        assertEquals(3, row.getInt("maritalStatus"));
        assertEquals("丧偶", text(screen, R.id.marital_status));
        assertEquals("编辑", text(screen, R.id.base_title_btn_right));
    }

    @Test
    public void editsTheContactsAndHandsThemBack() throws Exception {
        signIn();
        ActivityController<CustomerInfoActivity> opened = openInfo();
        CustomerInfoActivity info = opened.get();
        // The count label reflects the two contacts held on the customer record.
        assertEquals("2人", text(info, R.id.contacts_count_tv));
        click(info, R.id.contacts_info_rl);
        // The info screen starts the contacts list for a result. Building the list from that same
        // intent gives it what the info screen put in.
        ShadowActivity.IntentForResult open = shadowOf(info).getNextStartedActivityForResult();
        ContacteListActivity screen = Robolectric.buildActivity(ContacteListActivity.class, open.intent).setup().get();
        ListView rows = screen.findViewById(R.id.contact_listview);
        // Idling the main looper lets the ListView lay out its rows, so getChildAt(0) is not null.
        shadowOf(Looper.getMainLooper()).idle();
        TextView mobile = rows.getChildAt(0).findViewById(R.id.contact_mobile_et);
        assertEquals("13811112222", mobile.getText().toString());
        assertFalse(mobile.isEnabled());

        click(screen, R.id.base_title_btn_right);
        // Switching to edit mode redraws the rows, so the mobile field is looked up again after
        // idling instead of reusing the old view.
        shadowOf(Looper.getMainLooper()).idle();
        mobile = rows.getChildAt(0).findViewById(R.id.contact_mobile_et);
        assertTrue(mobile.isEnabled());
        mobile.setText("13800001111");
        // The second right-button press leaves edit mode. The left button then goes back and sets
        // result code 116, which the info screen receives next.
        click(screen, R.id.base_title_btn_right);
        click(screen, R.id.base_title_btn_left);
        assertEquals(116, shadowOf(screen).getResultCode());

        // The result is delivered by hand. Afterwards the info screen's contacts list holds the
        // edited mobile.
        shadowOf(info).receiveResult(open.intent, 116, shadowOf(screen).getResultIntent());
        assertEquals("13800001111", ((Contact) info.contacts.get(0)).getMobile());
        // back on the customer's info once the customer's orders screen is gone
        Robolectric.buildActivity(PersonalAllOrderActivity.class, new Intent().putExtra("customer", new Customer())).setup().destroy();
        // After the order screen is destroyed, the info screen is run through pause, stop, restart
        // and resume, and it must stay open rather than finish.
        opened.pause().stop().restart().start().resume();
        assertFalse(info.isFinishing());
    }
}
