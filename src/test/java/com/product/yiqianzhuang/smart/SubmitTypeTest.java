/*
 * Covers turning matched products into an order and the submit-type screen that mails or shows the
 * order's material list. The first test picks two products from one company and gets the
 * one-product-per-institution toast. It then unpicks one, confirms, checks the stored order and
 * follows the started intent into the submit-type screen. There an address is typed into the mail
 * dialog twice: a malformed one must send nothing, and a valid one produces exactly one mail. The
 * dialog after that leads to the product-detail screen in list mode. The second test checks the
 * back guard.
 */
package com.product.yiqianzhuang.smart;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.model.LenderInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SubmitTypeTest extends AppTest {

    /** Types the address into the mail dialog and confirms it. */
    private static void mailTo(SubmitTypeActivity screen, String address) {
        // The submit button opens the address dialog. getLatestDialog can only pick it up after
        // the click.
        click(screen, R.id.submit);
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(android.R.id.edit)).setText(address);
        // button1 is the positive button; the address is checked on this click.
        input.findViewById(android.R.id.button1).performClick();
    }

    /** One product per institution is ordered; the order's material list is mailed once the address is right, then shown. */
    @Test
    public void submitsTheOrderAndMailsItsMaterialList() throws Exception {
        signIn();
        ArrayList lenders = new ArrayList();
        // Both lenders share companyId 301, so choosing both breaks the
        // one-product-per-institution rule.
        lenders.add(new LenderInfo(new JSONObject().put("lenderId", 7).put("companyId", 301).put("lenderName", "平安普惠")));
        lenders.add(new LenderInfo(new JSONObject().put("lenderId", 3).put("companyId", 301).put("lenderName", "平安普惠")));
        Intent start = TagsTest.customer(3, 7).putExtra("data", lenders);
        ProductSmartListActivity list = Robolectric.buildActivity(ProductSmartListActivity.class, start).setup().get();
        ListView rows = list.findViewById(R.id.pull_down_list);
        // Each click toggles a row. The looper is idled so the selection has settled before
        // confirm.
        rows.getAdapter().getView(0, null, rows).performClick();
        rows.getAdapter().getView(1, null, rows).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(list, R.id.product_list_ok);
        waitForToast("同一机构只能选择一个产品");
        // Clicking row 1 again unpicks it, which leaves lender 7 as the only choice.
        rows.getAdapter().getView(1, null, rows).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(list, R.id.product_list_ok);
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        // The newest order is the last row of the orders table.
        JSONObject order = server.table("orders").getJSONObject(server.table("orders").length() - 1);
        assertEquals(501, order.getInt("customerId"));
        assertEquals("保单贷", order.getString("productName"));
        // An amount extra of 200000.0 is stored as 20.0, that is, divided by 10000.
        assertEquals(20.0, order.getDouble("loanAmount"), 0);

        SubmitTypeActivity screen = Robolectric.buildActivity(SubmitTypeActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        mailTo(screen, "agent@mail");
        // agent@mail has no dot in its domain. It is refused with the bad-format toast, and
        // sentMails staying empty shows that no mail went out.
        waitForToast("邮箱格式不正确");
        assertEquals(0, server.table("sentMails").length());
        mailTo(screen, "agent@mail.example");
        waitFor(() -> server.table("sentMails").length() == 1);
        JSONObject mail = server.table("sentMails").getJSONObject(0);
        assertEquals("agent@mail.example", mail.getString("mailAddr"));
        // The materials go out as a JSON array of names, in order.
        assertEquals("[\"身份证\",\"户口本\"]", mail.getJSONArray("materials").toString());

        // A dialog follows the send. Waiting until its positive button is shown avoids taking the
        // address dialog by mistake.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).isShown());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // flag 4 is the material-list mode that ProductDetailTest checks.
        assertEquals(4, detail.getIntExtra("flag", 0));
        assertEquals(501, detail.getLongExtra("customerId", 0));
    }

    /** Back asks before the order is given up and the screen stays; giving up closes it, whichever screens led here. */
    @Test
    public void backAsksBeforeGivingUp() throws Exception {
        // The static field lives on across tests, so it is reset here to keep the outcome
        // independent of tests that ran earlier.
        ApplicantQualificationActivity.instance = null; // came by 待提交产品, not by the qualification screen
        SubmitTypeActivity screen = Robolectric.buildActivity(SubmitTypeActivity.class, TagsTest.customer(7)).setup().get();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling lets the back handling show its dialog before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick(); // 确定
        assertTrue(screen.isFinishing());
    }
}
