/*
 * Robolectric tests of adding, editing and deleting customers, together with small static helpers
 * that the other customer tests import for reading fields, choosing list-dialog rows, confirming
 * message dialogs and opening a loaded detail screen. Each flow types into a screen, submits,
 * confirms the dialog that follows, and then checks the result code and the stored row in the
 * server's tables. Where a calling screen exists, its captured intent and the result are passed
 * back with receiveResult to check that the caller refreshes or closes.
 */
package com.product.yiqianzhuang.activity.customermanager;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomerEditTest extends AppTest {

    /**
     * Casts to TextView, so the id must name a TextView or a subclass such as EditText; an id
     * missing from the layout gives a NullPointerException.
     */
    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks row N of the open list dialog. */
    static void pick(int row) {
        // Only works while a list dialog is the newest dialog, since it searches that dialog for
        // the framework list id.
        ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // A null view with position and id both set to the row fires the list's item-click
        // listener as a tap would.
        list.performItemClick(null, row, row);
    }

    /** Waits for the message dialog saying this, then presses its confirm button. */
    static void confirm(String message) throws Exception {
        // Polls until the newest dialog is showing with exactly this text, so an older or
        // differently worded dialog keeps it waiting.
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && message.equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        });
        // button1 is the framework id of a dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    static CustomerDetailActivity openDetail(String id) throws Exception {
        // The detail screen takes the customer id as a String extra.
        CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class,
                new Intent().putExtra("customerId", id)).setup().get();
        // customerDetail stays null until the data has loaded, so returning earlier would let
        // callers read blank fields.
        waitFor(() -> detail.customerDetail != null);
        return detail;
    }

    @Test
    public void addsACustomerOnceTheNameIsRightAndListsIt() throws Exception {
        signIn();
        // The signed-in salesman starts with three customers.
        CustomerManagerActivity list = CustomerListTest.openList(3);
        click(list, R.id.add_customer_info_tv);
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        AddCustomerActivity screen = Robolectric.buildActivity(AddCustomerActivity.class, add.intent).setup().get();

        click(screen, R.id.tv_customertype_personal_new);
        type(screen, R.id.et_customer_input_name_new, "Tom");
        type(screen, R.id.et_customer_input_phone_new, "13511112222");
        click(screen, R.id.layout_group_new);
        // Row 0 of the group dialog is later stored as groupId 1.
        pick(0);
        click(screen, R.id.addinfo_submit);
        // A Latin name fails validation with a toast, and nothing is written for that phone
        // number.
        assertEquals("客户姓名只能为2~5个中文字符", ShadowToast.getTextOfLatestToast());
        assertNull(server.find("customers", "mobile", "13511112222"));

        // Only the name is corrected; the type, phone and group entered earlier are kept.
        type(screen, R.id.et_customer_input_name_new, "陈小明");
        click(screen, R.id.tv_estate_exist_new);
        click(screen, R.id.tv_car_exist_new);
        click(screen, R.id.addinfo_submit);
        confirm("客户添加成功");
        assertEquals(114, shadowOf(screen).getResultCode());
        JSONObject row = server.find("customers", "mobile", "13511112222");
        assertEquals("陈小明", row.getString("name"));
        // The personal type and the tapped estate and car options are each stored as 1, and the
        // customer belongs to salesman 1.
        assertEquals(1, row.getInt("clientType"));
        assertEquals(1, row.getInt("groupId"));
        assertEquals(1, row.getInt("ownHousing"));
        assertEquals(1, row.getInt("ownCar"));
        assertEquals(1, row.getInt("salesmanId"));

        // Passing the result back makes the list reload, going from three rows to four.
        shadowOf(list).receiveResult(add.intent, 114, null);
        ListView rows = list.findViewById(R.id.customer_manger_listview);
        waitFor(() -> CustomerListTest.rows(rows).getCount() == 4);
        // The new customer sorts first because the pinyin initial of 陈 is C, ahead of the L, W and
        // Z of the others.
        assertEquals("陈小明", CustomerListTest.name(rows, 0));
    }

    @Test
    public void editsACustomerAndItsOwnQualifications() throws Exception {
        signIn();
        // The whole model is passed in the intent, so the screen starts from these values rather
        // than loading by id.
        CustomerInfo customer = new CustomerInfo("张三", "13812345678", 1, 1, "501", "11010519491231002X");
        EditCustomerActivity screen = Robolectric.buildActivity(EditCustomerActivity.class,
                new Intent().putExtra("model", customer)).setup().get();
        assertEquals("意向客户", text(screen, R.id.tv_grouptag));

        type(screen, R.id.et_customer_input_phone, "13812349999");
        click(screen, R.id.tv_grouptag);
        // Row 1 of the group list is stored as groupId 2, one above the row index as in the add
        // test.
        pick(1);
        click(screen, R.id.btn_add_assets);
        // The add-assets button opens an input dialog; its text becomes the new field's title and
        // the positive button adds one row to the assets list.
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(android.R.id.edit)).setText("公积金");
        input.findViewById(android.R.id.button1).performClick();
        ListView assets = screen.findViewById(R.id.layout_assets_allitem);
        assertEquals(1, assets.getAdapter().getCount());
        // The main looper must idle so the list lays out its rows; before that getChildAt(0) has
        // no view to return.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) assets.getChildAt(0).findViewById(R.id.field_input_et)).setText("每月3000");

        click(screen, R.id.base_title_btn_right);
        confirm("客户编辑成功");
        assertEquals(110, shadowOf(screen).getResultCode());
        JSONObject row = server.find("customers", "id", 501);
        assertEquals("13812349999", row.getString("mobile"));
        assertEquals(2, row.getInt("groupId"));
        // The new field is stored in customerField under its title, with crType recording that it
        // belongs to assets.
        JSONObject field = server.find("customerField", "title", "公积金");
        assertEquals("每月3000", field.getString("mappingValue"));
        assertEquals("assets", field.getString("crType"));
    }

    @Test
    public void editsACustomerFromItsDetailAndShowsItAgain() throws Exception {
        signIn();
        CustomerDetailActivity detail = openDetail("501");
        // On the detail screen the right title button starts NewEditCustomerActivity for a result.
        click(detail, R.id.base_title_btn_right);
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        NewEditCustomerActivity screen = Robolectric.buildActivity(NewEditCustomerActivity.class, edit.intent).setup().get();
        assertEquals("13812345678", text(screen, R.id.et_customer_input_phone_new));
        assertEquals("国企", text(screen, R.id.tv_work));

        type(screen, R.id.et_customer_input_phone_new, "13812340000");
        type(screen, R.id.add_monthly_pay, "15000");
        click(screen, R.id.layout_customer_marriage);
        // Marriage row 2 is stored as maritalStatus 2 and shown on the detail as 离异.
        pick(2);
        click(screen, R.id.base_title_btn_right);
        confirm("客户编辑成功");
        assertEquals(100, shadowOf(screen).getResultCode());
        JSONObject row = server.find("customers", "id", 501);
        assertEquals("13812340000", row.getString("mobile"));
        assertEquals(15000, row.getInt("wage"));
        assertEquals(2, row.getInt("maritalStatus"));

        shadowOf(detail).receiveResult(edit.intent, 100, null);
        // The detail reloads from the server asynchronously, so the test waits for the new phone
        // before reading other fields.
        waitFor(() -> text(detail, R.id.et_customer_input_phone_new).equals("13812340000"));
        assertEquals("离异", text(detail, R.id.tv_customer_marriage));
        // The wage stored as 15000 is displayed with a decimal as 15000.0.
        assertEquals("15000.0", text(detail, R.id.add_monthly_pay));
    }

    @Test
    public void deletesACustomerAndClosesItsDetail() throws Exception {
        signIn();
        CustomerDetailActivity detail = openDetail("502");
        click(detail, R.id.base_title_btn_right);
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        NewEditCustomerActivity screen = Robolectric.buildActivity(NewEditCustomerActivity.class, edit.intent).setup().get();

        // On this screen addinfo_submit deletes, and two dialogs follow in turn: a question to
        // confirm, then the success message.
        click(screen, R.id.addinfo_submit);
        confirm("确定删除客户");
        confirm("客户数删除成功");
        assertEquals(114, shadowOf(screen).getResultCode());
        assertNull(server.find("customers", "id", 502));

        // When the editor returns 114 the detail finishes itself and passes the same code on to
        // its own caller.
        shadowOf(detail).receiveResult(edit.intent, 114, null);
        assertTrue(detail.isFinishing());
        assertEquals(114, shadowOf(detail).getResultCode());
    }
}
