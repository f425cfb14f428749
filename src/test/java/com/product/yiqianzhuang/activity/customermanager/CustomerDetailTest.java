/*
 * Robolectric tests of the customer detail screen and its remark editor. One test checks how a
 * stored company customer's fields and company-only sections are shown. The others drive the
 * remark editor, either started from the detail screen or opened directly with a flag of 1. Each
 * test signs in first and opens the detail through openDetail and reads fields through text, both
 * imported from CustomerEditTest. Saved remarks are checked both on screen and in the server's
 * customers table, so a change must reach storage as well as the display.
 */
package com.product.yiqianzhuang.activity.customermanager;

import android.content.Intent;
import android.view.View;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static com.product.yiqianzhuang.activity.customermanager.CustomerEditTest.openDetail;
import static com.product.yiqianzhuang.activity.customermanager.CustomerEditTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CustomerDetailTest extends AppTest {

    @Test
    public void showsACompanyCustomersDetail() throws Exception {
        signIn();
        // Customer 502 is shown as a company customer, so the assertions below expect the company
        // section and not the personal one.
        CustomerDetailActivity screen = openDetail("502");
        assertEquals("李四", text(screen, R.id.et_customer_input_name_new));
        assertEquals("13987654321", text(screen, R.id.et_customer_input_phone_new));
        // The id-number field reads "--" for this customer rather than staying empty.
        assertEquals("--", text(screen, R.id.applicant_input_id_new));
        assertEquals("企业", text(screen, R.id.clientType_text));
        assertEquals("交单未录单", text(screen, R.id.tv_group_new));
        assertEquals("未婚", text(screen, R.id.tv_customer_marriage));
        assertEquals("无", text(screen, R.id.ownHousing_text));
        assertEquals("有", text(screen, R.id.ownCar_text));
        assertEquals("500000.0", text(screen, R.id.wish_loan));
        // Both sections are checked because their visibility is switched against each other for
        // this client type.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.company_extra).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.personal_extra).getVisibility());
        assertEquals("3", text(screen, R.id.add_business_licence_new));
        assertEquals("服务业", text(screen, R.id.tv_service_new));
        assertEquals("300000.0", text(screen, R.id.add_monthly_new));
        // Customer 502 has no remark, as the editor opened for it below starts empty, so the add
        // prompt shows and the remark text is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.add_info).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.save_info).getVisibility());
    }

    @Test
    public void changesACustomersNote() throws Exception {
        signIn();
        CustomerDetailActivity detail = openDetail("501");
        assertEquals("想贷款买车", text(detail, R.id.save_info));
        // modify_iv starts the editor for a result; the captured intent is later handed back to
        // receiveResult so the result matches this request.
        click(detail, R.id.modify_iv);
        ShadowActivity.IntentForResult note = shadowOf(detail).getNextStartedActivityForResult();
        AddCustomerInfoActivity screen = Robolectric.buildActivity(AddCustomerInfoActivity.class, note.intent).setup().get();

        type(screen, R.id.edit_info, "下周三来签合同");
        click(screen, R.id.base_title_btn_right);
        // Saving runs asynchronously, so the result code and the server row are only checked once
        // the editor is finishing.
        waitFor(screen::isFinishing);
        assertEquals(121, shadowOf(screen).getResultCode());
        assertEquals("下周三来签合同", server.find("customers", "id", 501).getString("remark"));

        // Robolectric does not deliver results by itself, so the editor's code and result intent
        // are passed back by hand for the detail to show the new remark.
        shadowOf(detail).receiveResult(note.intent, 121, shadowOf(screen).getResultIntent());
        assertEquals("下周三来签合同", text(detail, R.id.save_info));
        // A freshly opened detail reloads from the server, which proves the remark was stored and
        // not only displayed.
        assertEquals("下周三来签合同", openDetail("501").customerDetail.getInfo());
    }

    /** Opened to change a remark (flag 1): the customer's remark is shown, or none, and saved for that customer. */
    @Test
    public void changesTheRemarkItIsOpenedWith() throws Exception {
        signIn();
        AddCustomerInfoActivity none = Robolectric.buildActivity(AddCustomerInfoActivity.class,
                new Intent().putExtra("flag", 1).putExtra("customerId", 502L)).setup().get();
        // Without an info extra the text field starts empty even though a customer id is given.
        assertEquals("", text(none, R.id.edit_info));

        AddCustomerInfoActivity screen = Robolectric.buildActivity(AddCustomerInfoActivity.class,
                new Intent().putExtra("flag", 1).putExtra("customerId", 501L).putExtra("info", "想贷款买车")).setup().get();
        assertEquals("想贷款买车", text(screen, R.id.edit_info));
        // The prefilled text is replaced, and the save must target the customer named by the long
        // customerId extra.
        type(screen, R.id.edit_info, "想贷款买房");
        click(screen, R.id.base_title_btn_right);
        waitFor(screen::isFinishing);
        assertEquals("想贷款买房", server.find("customers", "id", 501).getString("remark"));
    }
}
