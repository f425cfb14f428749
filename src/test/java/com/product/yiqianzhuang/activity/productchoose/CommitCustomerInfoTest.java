/*
 * Tests the customer-submission form. A reflective helper builds a Customer2 from name and value
 * pairs, so the form can be opened as a caller would open it. One test fills the form, is refused
 * while the company type is chosen, then succeeds with the personal type and checks the new record
 * on the server. The other test opens the form with no customer and checks that it asks for a
 * product before it opens the product picker.
 */
package com.product.yiqianzhuang.activity.productchoose;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.model.Customer2;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CommitCustomerInfoTest extends AppTest {

    /** A customer as the caller hands it over: the fields named, pairwise. */
    static Customer2 customer(Object... fields) throws Exception {
        Customer2 customer = new Customer2();
        // Pairs are read two at a time, name then value. An odd count throws on the last name, an
        // unknown name throws NoSuchFieldException, and a value of the wrong type makes Field.set
        // throw IllegalArgumentException. setAccessible lets private fields be written.
        for (int i = 0; i < fields.length; i += 2) {
            java.lang.reflect.Field field = Customer2.class.getDeclaredField((String) fields[i]);
            field.setAccessible(true);
            field.set(customer, fields[i + 1]);
        }
        return customer;
    }

    /** A product for personal customers is refused for a company; for a personal customer it is added as a pending order. */
    @Test
    public void submitsTheCustomerForTheProductWhenTheTypeFits() throws Exception {
        signIn();
        // The product label joins lenderName with the client type in brackets, which gives 闪电贷(个人)
        // for clientType 1.
        Customer2 customer = customer("companyId", 1, "companyName", "招商银行", "cityId", 11901,
                "lenderId", 11, "lenderName", "闪电贷", "clientType", 1);
        CommitCustomerInfoActivity screen = Robolectric.buildActivity(CommitCustomerInfoActivity.class,
                new Intent().putExtra("customer", customer)).setup().get();
        assertEquals("闪电贷(个人)", ((TextView) screen.findViewById(R.id.tv_commitcustomerinfo_producttype)).getText().toString());

        type(screen, R.id.et_commitcustomerinfo_customername, "陈小明");
        type(screen, R.id.et_commitcustomerinfo_id, "440106199001011235");
        type(screen, R.id.et_commitcustomerinfo_tel, "13911112222");
        type(screen, R.id.et_commitcustomerinfo_amount, "50");
        click(screen, R.id.loan_customer_company);
        click(screen, R.id.commit_customer_info_submit);
        // The refusal shows at once as a toast, before anything reaches the server.
        assertEquals("所选产品不适合企业客户", ShadowToast.getTextOfLatestToast());

        click(screen, R.id.loan_customer_personal);
        click(screen, R.id.commit_customer_info_submit);
        waitForToast("提交成功，已加入待提交订单");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JSONObject row = server.find("elecApplies", "customerName", "陈小明");
        // The six fields are joined into one string, so a single assertion shows them all: lender
        // 11, company 1, mobile, amount 50, client type 1 and state 0.
        assertEquals("11 1 13911112222 50 1 0", row.getString("lenderId") + " " + row.getString("companyId") + " "
                + row.getString("mobile") + " " + row.getString("loanAmount") + " " + row.getString("clientType") + " " + row.getInt("state"));
    }

    /** Opened without a customer, the form is empty and asks for a product, which has none to offer. */
    @Test
    public void opensAnEmptyFormWithoutACustomer() throws Exception {
        CommitCustomerInfoActivity screen = Robolectric.buildActivity(CommitCustomerInfoActivity.class).setup().get();
        assertEquals("", ((TextView) screen.findViewById(R.id.et_commitcustomerinfo_customername)).getText().toString());
        click(screen, R.id.commit_customer_info_submit);
        assertEquals("请选择产品", ShadowToast.getTextOfLatestToast());
        click(screen, R.id.tv_commitcustomerinfo_producttype);
        // Building the product chooser from the started intent checks only that it opens from that
        // intent without error.
        Robolectric.buildActivity(ProductChooseActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup();
    }
}
