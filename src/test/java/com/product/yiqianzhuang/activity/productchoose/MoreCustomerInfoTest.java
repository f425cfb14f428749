/*
 * Tests the extra-customer-info web form screen. One test opens the form page for applications 801
 * and 802 and calls the web view client directly with two URLs. A help page is left to the web
 * view, while the form's submission URL is taken over by the screen, which saves the fields on
 * both applications and closes. The other test sends a back key down and up and checks that the
 * screen closes only after the dialog's negative button.
 */
package com.product.yiqianzhuang.activity.productchoose;

import org.robolectric.shadows.ShadowDialog;
import android.view.KeyEvent;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreCustomerInfoTest extends AppTest {

    /** The form page opens under its title; its submission is saved on the applications with the agent's session and the screen closes. */
    @Test
    public void savesTheFormOnTheApplications() throws Exception {
        signIn();
        String url = server.url() + "/salesman/elecapply/customer-info.html?applyIds=801,802";
        Intent start = new Intent().putExtra("title", "补充客户信息").putExtra("url", url).putExtra("customerId", 501L)
                .putExtra("customerName", "张三").putExtra("idCard", "11010519491231002X").putExtra("applyIds", "801,802");
        MoreCustomerInfoActivity screen = Robolectric.buildActivity(MoreCustomerInfoActivity.class, start).setup().get();
        WebView web = screen.findViewById(R.id.wb);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("补充客户信息", ((Button) screen.findViewById(R.id.base_title_btn_mid)).getText().toString());

        // shouldOverrideUrlLoading returns false for an ordinary page, so the web view loads that
        // page itself.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "/help/app/data.html"));
        // The submission URL carries the form fields in its query. Returning true means the screen
        // handles the submission instead of loading the URL.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, server.url()
                + "/do/salesman/elecapply/customer-info?applyIds=801,802&mobile=13912345678&amount=30&companyAdd=%E5%B9%BF%E5%B7%9E"));
        waitForToast("客户信息已补充完善");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        for (int id : new int[]{801, 802}) {
            JSONObject info = server.find("elecApplies", "id", id).getJSONObject("customerInfo");
            // Each application named in applyIds must hold the same customerInfo values.
            assertEquals("13912345678 30 广州", info.getString("mobile") + " " + info.getString("amount") + " " + info.getString("companyAdd"));
        }
    }

    /** Back on the form's first page asks first: the screen stays until the user gives the form up. */
    @Test
    public void backAsksBeforeLeavingTheForm() throws Exception {
        MoreCustomerInfoActivity screen = Robolectric.buildActivity(MoreCustomerInfoActivity.class, new Intent()
                .putExtra("title", "补充客户信息").putExtra("url", server.url() + "/salesman/elecapply/customer-info.html")).setup().get();
        // A full back press, down then up, leaves the screen open behind a dialog. button2 is that
        // dialog's negative button.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick(); // 放弃
        assertTrue(screen.isFinishing());
    }
}
