/*
 * Drives the applicant-qualification screen through a customer pick, form checks and submission,
 * then checks what was stored and what was recommended. The screen asks the customer manager for a
 * result; the test answers it with a chosen customer and waits until the form has been filled. It
 * then trips two submit checks in turn, fixing each one before it submits again. The next started
 * intent is built into the recommendation screen, and its loaded list is checked together with the
 * customer row read back from the server. Sign-in happens first, through AppTest's helpers.
 */
package com.product.yiqianzhuang.smart;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.customermanager.CustomerManagerActivity;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ApplicantQualificationTest extends AppTest {

    /**
     * Reads a TextView's current text by id. A view of another kind fails the cast, and an id that
     * is not found makes findViewById return null, so the call throws NullPointerException.
     */
    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The customer's form filled from the chosen customer, completed and sent: the qualifications are stored on the customer and products recommended by them. */
    @Test
    public void setsAChosenCustomersQualifications() throws Exception {
        signIn();
        ApplicantQualificationActivity screen = Robolectric.buildActivity(ApplicantQualificationActivity.class).setup().get();
        click(screen, R.id.add_customer);
        // getNextStartedActivityForResult takes the pending request off the queue, so the
        // receiveResult below answers that same request.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CustomerManagerActivity.class.getName(), pick.intent.getComponent().getClassName());
        CustomerInfo zhang = new CustomerInfo("张三", "13812345678", 1, 1, "501", "11010519491231002X");
        // The reply uses request code 110 and carries the chosen customer in the "model" extra.
        // The marriage, wage and loan values checked next are not among the constructor's
        // arguments, so they come from what the screen loads for customer 501.
        shadowOf(screen).receiveResult(pick.intent, 110, new Intent().putExtra("model", zhang));
        // The form fills after the result arrives, so the test waits for the loan field to read
        // 200000 before it checks the other fields.
        waitFor(() -> text(screen, R.id.wish_loan).equals("200000"));
        assertEquals("已婚", text(screen, R.id.tv_customer_marriage));
        assertEquals("12000", text(screen, R.id.add_monthly_pay));
        // Whitespace alone must count as no amount: submitting it has to bring up the prompt for
        // the expected loan amount.
        type(screen, R.id.wish_loan, "  ");
        click(screen, R.id.applicant_qualification_submit);
        waitForToast("请输入期望贷款金额");
        type(screen, R.id.wish_loan, "200000");

        // With the amount back in place, the next check to fail is the one for a missing
        // occupation.
        click(screen, R.id.applicant_qualification_submit);
        waitForToast("请选择职业");
        // Tapping the row opens a list dialog. Clicking position 1 sets 个体户, and that choice
        // reaches the server as occupation 1.
        click(screen, R.id.layout_work);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        assertEquals("个体户", text(screen, R.id.tv_work));
        // This estate choice is the one expected to be stored as ownHousing 2.
        click(screen, R.id.tv_estate_no_exist_new);
        click(screen, R.id.applicant_qualification_submit);

        // The screen is built from the very intent that submit started, so it receives the form's
        // values; its list loads later, which is why the test waits for the adapter.
        RecommendProductActivity recommend = Robolectric.buildActivity(RecommendProductActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        waitFor(() -> recommend.adapter != null);
        assertEquals(2, recommend.productList.size());
        assertEquals("保单贷", ((com.product.yiqianzhuang.model.LenderInfo) recommend.productList.get(0)).getProductName());
        // The server's customer row must now hold the form's values: marriage 1, wage 12000,
        // occupation 1 and ownHousing 2.
        JSONObject stored = server.find("customers", "id", 501);
        assertEquals(2, stored.getInt("ownHousing"));
        assertEquals(1, stored.getInt("occupation"));
        assertEquals(1, stored.getInt("maritalStatus"));
        assertEquals(12000, stored.getInt("wage"));
        assertEquals(501, recommend.customerId);
    }
}
