/*
 * Exercises the customer-info screen, which receives two chosen products as a parcelable list. An
 * ID number the screen rejects gives a toast and writes nothing. A valid number creates the
 * customer and one pending application per product, then a notice dialog leads to the
 * pending-order list. Two helpers build the product models and pick one customer's rows out of the
 * server's elecApplies table.
 */
package com.product.yiqianzhuang.activity.productchoose;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SubmitCustomerInfoTest extends AppTest {

    /**
     * Only the company and lender ids are set, which is all the submission is checked against.
     */
    static ChooseProductModel product(String companyId, String lenderId) {
        ChooseProductModel model = new ChooseProductModel();
        model.setCompanyId(companyId);
        model.setLenderId(lenderId);
        return model;
    }

    /** The customer's applications the server holds. */
    static java.util.List<JSONObject> appliesOf(JSONArray rows, String customerName) throws Exception {
        // Scans every row in table order and keeps exact name matches. An empty result means the
        // server holds no application for that name.
        java.util.List<JSONObject> found = new java.util.ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            if (customerName.equals(rows.getJSONObject(i).optString("customerName"))) {
                found.add(rows.getJSONObject(i));
            }
        }
        return found;
    }

    /** A wrong ID card number is refused on the screen; then both chosen products are added as pending orders and 去提交 opens them. */
    @Test
    public void addsTheChosenProductsForTheCustomerOnceTheIdCardIsRight() throws Exception {
        signIn();
        // Only product 1/11 gets institution and lender rows, so only the first application's
        // resolved names are checked. The second is checked by its lenderId alone.
        server.table("institutions").put(new JSONObject().put("id", 1).put("name", "招商银行"));
        server.table("lenders").put(new JSONObject().put("id", 11).put("name", "闪电贷").put("companyId", 1).put("productName", "信用贷"));
        ArrayList<ChooseProductModel> chosen = new ArrayList<>();
        chosen.add(product("1", "11"));
        chosen.add(product("2", "21"));
        SubmitCustomerInfoActivity screen = Robolectric.buildActivity(SubmitCustomerInfoActivity.class,
                new Intent().putParcelableArrayListExtra("applyInfo", chosen)).setup().get();

        type(screen, R.id.build_customer_name_tv, "陈小明");
        type(screen, R.id.bulid_check_identification_tv, "440106199001011234");
        click(screen, R.id.base_title_btn_right);
        // The refusal is read at once without waitFor, so the check happens on the screen before
        // any request; the next line confirms nothing reached the server.
        assertEquals("请填写正确的客户身份证号", ShadowToast.getTextOfLatestToast());
        assertTrue(appliesOf(server.table("elecApplies"), "陈小明").isEmpty());

        // This number differs from the refused one only in its last character.
        type(screen, R.id.bulid_check_identification_tv, "440106199001011235");
        click(screen, R.id.base_title_btn_right);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.product.yiqianzhuang.widget.dialog.MessageDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("交单时同一客户信息只需提交一次即可,还可同时申请多家机构产品.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button. Confirming starts the pending-order list and
        // finishes this screen.
        dialog.findViewById(android.R.id.button1).performClick();
        assertEquals(PendingOrderActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        java.util.List<JSONObject> added = appliesOf(server.table("elecApplies"), "陈小明");
        assertEquals(2, added.size());
        // The server fills companyName from institution 1 and lenderName and productName from
        // lender 11; state 0 marks a new pending order.
        assertEquals("招商银行 闪电贷 信用贷 0", added.get(0).getString("companyName") + " " + added.get(0).getString("lenderName")
                + " " + added.get(0).getString("productName") + " " + added.get(0).getInt("state"));
        assertEquals("21", added.get(1).getString("lenderId"));
        JSONObject customer = server.find("customers", "idCard", "440106199001011235");
        assertEquals("陈小明", customer.getString("name"));
        // Both applications point at the one customer record created from the ID number.
        assertEquals(customer.getString("id"), added.get(1).getString("customerId"));
    }
}
