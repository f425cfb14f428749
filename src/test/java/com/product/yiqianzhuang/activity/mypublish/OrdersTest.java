/*
 * Exercises the order screens. These are the manager's pending and paid lists, the detail screen
 * with its tracks, credit check and cancel, and the signing details. They also include the credit
 * fee payment, the customer modify form, and the institution guide and search. openDetail builds
 * the detail for order 5201 with status 4 and waits for both its track list and its company name,
 * since both arrive from the server after setup. Screens started for a result are built from the
 * captured intent, and their result is handed back through receiveResult so the caller's reaction
 * can be checked.
 */
package com.product.yiqianzhuang.activity.mypublish;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.model.Customer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.product.yiqianzhuang.activity.mypublish.CustomerOrdersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends AppTest {

    /**
     * The order id and status go in as extras. The checks in addsATrackAndConfirmsTheCreditCheck
     * rely on status 4 showing the signing button and the cancel row.
     */
    static OrderDetailActivity openDetail() throws Exception {
        OrderDetailActivity screen = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("orderid", 5201).putExtra("status", 4)).setup().get();
        // trackAdapter stays null until the tracks load, so the null check keeps the poll from
        // throwing a NullPointerException.
        waitFor(() -> screen.trackAdapter != null && screen.trackAdapter.getCount() == 1
                && text(screen, R.id.top_order_detail_company_name).equals("平安普惠"));
        return screen;
    }

    @Test
    public void listsOrdersNotYetAndAlreadyPaidOut() throws Exception {
        signIn();
        OrderManagerActivity screen = Robolectric.buildActivity(OrderManagerActivity.class).setup().get();
        // The server holds 9 pending and 15 paid orders for this agent; the last paid one has
        // status 6.
        waitFor(() -> screen.pendingAdapter.getCount() == 9 && screen.paidAdapter.getCount() == 15);
        assertEquals(5201, ((Customer) screen.pendingAdapter.getItem(0)).getOrderId());
        assertEquals(6, ((Customer) screen.paidAdapter.getItem(14)).getStatus());
        // Tapping the second tab header moves the pager to page 1.
        click(screen, R.id.tv_ordered_manager);
        assertEquals(1, ((android.support.v4.view.ViewPager) screen.findViewById(R.id.order_manager_pager)).getCurrentItem());
    }

    @Test
    public void aTappedOrderOpensItsDetailAndComesBackCancelled() throws Exception {
        signIn();
        OrderManagerActivity screen = Robolectric.buildActivity(OrderManagerActivity.class).setup().get();
        waitFor(() -> screen.pendingAdapter.getCount() == 9);
        // performClick returns true only when a click listener is set, so the assert also proves
        // the row's own view handles the tap.
        assertTrue(screen.pendingAdapter.getView(0, null, screen.pendingList).performClick());
        // The detail is started after an asynchronous step, so the test polls until an intent is
        // queued.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(screen).getNextStartedActivityForResult();
        // Request code 100 is what the manager uses to match the detail's result when it comes
        // back.
        assertEquals(100, open.requestCode);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, open.intent).setup().get();
        waitFor(() -> text(detail, R.id.top_order_detail_company_name).equals("平安普惠")
                && text(detail, R.id.top_order_detail_customer_name).equals("王五"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.top_order_detail_customer_info_rl).getVisibility());

        // The left button asks to cancel and button1 confirms in the dialog. The detail's result
        // is then handed back, and the manager shows the first pending order with status 0.
        click(detail, R.id.tv_left_button);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(screen).receiveResult(open.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(0, ((Customer) screen.pendingAdapter.getItem(0)).getStatus());
    }

    @Test
    public void addsATrackAndConfirmsTheCreditCheck() throws Exception {
        signIn();
        OrderDetailActivity screen = openDetail();
        // With status 4, the right button carries the signing label and the cancel row is visible.
        assertEquals("签约事项", text(screen, R.id.tv_right_button));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.order_detail_cancel).getVisibility());

        click(screen, R.id.order_detail_feedback);
        type(screen, R.id.et_feedback_content, "客户约周五签约");
        click(screen, R.id.tv_order_detail_feedback_sure);
        // The new track is added at the front, so the count becomes 2 and the track is item 0.
        waitFor(() -> screen.trackAdapter.getCount() == 2);
        assertEquals("客户约周五签约", ((JSONObject) screen.trackAdapter.getItem(0)).getString("remark"));
        // The track is stored against the order's id here, whereas CustomerOrdersTest stores it
        // against the customer's.
        assertEquals(5201, server.find("tracks", "remark", "客户约周五签约").getInt("orderId"));

        // Confirming the self credit check hides its button and sets payType 2 on the server's
        // order row.
        click(screen, R.id.order_detail_self_credit);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitForToast("征信确认成功");
        assertEquals(View.GONE, screen.selfCreditButton.getVisibility());
        assertEquals(2, server.find("orders", "id", 5201).getInt("payType"));
    }

    @Test
    public void showsTheSigningDetails() throws Exception {
        signIn();
        OrderDetailActivity detail = openDetail();
        click(detail, R.id.order_detail_handling);
        // The handling button starts the signing screen without a result, and that intent is
        // reused to build it.
        Intent open = shadowOf(detail).getNextStartedActivity();
        SignDataActivity screen = Robolectric.buildActivity(SignDataActivity.class, open).setup().get();
        // Address and time come from the server after setup, so the test waits on the address
        // before reading the time.
        waitFor(() -> text(screen, R.id.sign_adress_tv).equals("广州市天河区体育西路1号平安大厦"));
        assertEquals("2016-08-20 10:00", text(screen, R.id.sign_data_tv));
    }

    @Test
    public void showsTheCreditFeeAndItsPayments() throws Exception {
        // No signIn is needed here: the fee comes from the intent extra and is shown as given.
        PayCreditActivity screen = Robolectric.buildActivity(PayCreditActivity.class,
                new Intent().putExtra("orderId", 5201).putExtra("creditFee", 30)).setup().get();
        assertEquals("30", text(screen, R.id.credit_cost_count_et));
        click(screen, R.id.pay_credit);
        // Online payment answers with a not-available toast, while the offline option opens a
        // dialog.
        waitForToast("未支付：在线支付暂不可用");
        click(screen, R.id.pay_credit_offline);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void modifiesAnOrdersCustomerInfo() throws Exception {
        signIn();
        Customer customer = new Customer();
        customer.setId(501);
        customer.setName("张三");
        customer.setIdCard("11010519491231002X");
        customer.setTel("13812345678");
        customer.setAmount("20");
        customer.setType(1);
        ModifyCustomerInfoActivity screen = Robolectric.buildActivity(ModifyCustomerInfoActivity.class,
                new Intent().putExtra("customer", customer)).setup().get();
        // Customer type 1 is shown with the personal label.
        assertEquals("个人", text(screen, R.id.tv_modifycustomerinfo_type));
        type(screen, R.id.et_modifycustomerinfo_amount, "1200");
        // Typing 1200 leaves 999 in the field, so the amount is capped as it is typed rather than
        // at submit.
        assertEquals("999", text(screen, R.id.et_modifycustomerinfo_amount));
        type(screen, R.id.et_modifycustomerinfo_amount, "30");
        type(screen, R.id.et_modifycustomerinfo_tel, "13900001111");
        click(screen, R.id.base_title_btn_right);
        waitForToast("提交成功");
        JSONObject row = server.find("customers", "id", 501);
        assertEquals(30, row.getDouble("amount"), 0);
        assertEquals("13900001111", row.getString("mobile"));
        // The caller gets result code 120 and an amount extra that is a string, not a number.
        assertEquals(120, shadowOf(screen).getResultCode());
        assertEquals("30", shadowOf(screen).getResultIntent().getStringExtra("amount"));
    }

    @Test
    public void guideLeadsToThePartnerInstitutions() throws Exception {
        signIn();
        InstitutionGuideActivity guide = Robolectric.buildActivity(InstitutionGuideActivity.class).setup().get();
        // The guide's experience button starts the institution list, and the queued intent is used
        // to build it.
        click(guide, R.id.institution_guide_experience);
        InstitutionOrderActivity screen = Robolectric.buildActivity(InstitutionOrderActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup().get();
        // partnerAdapter exists only after the first load, so it is null-checked while polling.
        // Seven partners load, matching the count label.
        waitFor(() -> screen.partnerAdapter != null && screen.partnerAdapter.getCount() == 7);
        assertEquals("共7家机构期待与您合作", screen.partnerCountText.getText().toString());
        assertEquals("招商银行", ((JSONObject) screen.partnerAdapter.getItem(0)).getString("name"));
    }

    @Test
    public void searchesInstitutionsByName() throws Exception {
        signIn();
        InstitutionOrderActivity screen = Robolectric.buildActivity(InstitutionOrderActivity.class).setup().get();
        waitFor(() -> screen.partnerAdapter != null && screen.partnerAdapter.getCount() == 7);
        // The first list row holds the search bar. Clicking it opens the search popup and hides
        // the title bar.
        assertTrue(screen.listView.getAdapter().getView(0, null, screen.listView).performClick());
        assertTrue(screen.searchPopup.isShowing());
        assertEquals(View.GONE, screen.getTitleLayout().getVisibility());
        screen.searchInput.setText("招商");
        // Calling onEditorAction with the search action runs the search as the keyboard's search
        // key would. After the filtered load the popup is closed and the title bar is back.
        screen.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> screen.partnerAdapter.getCount() == 1);
        assertEquals("招商银行", ((JSONObject) screen.partnerAdapter.getItem(0)).getString("name"));
        assertTrue(!screen.searchPopup.isShowing());
        assertEquals(View.VISIBLE, screen.getTitleLayout().getVisibility());
        // the back key on the popup closes it, and the title comes back as well
        screen.listView.getAdapter().getView(0, null, screen.listView).performClick();
        // The popup's root view gets keys only once it is attached to a window, so the test waits
        // for that before sending back.
        View popup = screen.searchPopup.getContentView().getRootView();
        waitFor(popup::isAttachedToWindow);
        // A full down and up pair is sent, as a real key press would send.
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(!screen.searchPopup.isShowing());
        assertEquals(View.VISIBLE, screen.getTitleLayout().getVisibility());

        // the search's name and close icon stay with its list; the close icon brings back every institution
        assertEquals("招商", screen.searchResultText.getText().toString());
        // The close icon lives in the first row. Tapping it clears the search text and reloads all
        // seven institutions.
        screen.listView.getAdapter().getView(0, null, screen.listView).findViewById(R.id.serach_close_imv).performClick();
        waitFor(() -> screen.partnerAdapter.getCount() == 7);
        assertEquals("", screen.searchResultText.getText().toString());

        // a keyboard's keys reach the input, and its enter searches
        screen.searchInput.setText("招商x");
        // The cursor goes after the third character, so DEL removes the trailing x and leaves the
        // two-character query. ENTER then runs the search with it.
        screen.searchInput.setSelection(3);
        for (int key : new int[] {KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_ENTER}) {
            screen.searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            screen.searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        waitFor(() -> screen.partnerAdapter.getCount() == 1);
        assertEquals("招商", screen.searchResultText.getText().toString());
    }
}
