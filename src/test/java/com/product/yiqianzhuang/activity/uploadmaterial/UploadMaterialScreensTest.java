/*
 * Tests the upload-material screens of this package directly. It covers committing an order's
 * materials by group, with a suggested file name taken from the customer. It also covers keeping
 * only a picked file's last suffix, adding earlier uploads from a chosen time period, browsing
 * files by review status, and mailing a lender's template. count() measures pull-down lists
 * without their footer.
 */
package com.product.yiqianzhuang.activity.uploadmaterial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UploadMaterialScreensTest extends AppTest {

    @Before
    public void signInMounted() throws Exception {
        signIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static String dialogText(int id) {
        // Reads a text view from the last dialog shown; callers must open that dialog first.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Rows of a pull-down list (its adapter counts the "more" footer too); -1 before it has one. */
    private static int count(ListView list) {
        // The adapter's count includes the "more" footer, so footers are subtracted; -1 before an
        // adapter exists keeps waits false.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void commitsAnOrdersMaterialsByGroupWithAFileNamedForTheCustomer() throws Exception {
        CommitMaterialActivity screen = Robolectric.buildActivity(CommitMaterialActivity.class,
                new Intent().putExtra("orderid", 5101).putExtra("customerName", "张三 ")).setup().get();
        ExpandableListView groups = screen.findViewById(R.id.elv_material);
        // The screen is loaded once its adapter shows six material groups.
        waitFor(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 6);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        assertEquals("平安银行", ((TextView) screen.findViewById(R.id.tv_companyname)).getText().toString());
        // The first argument prints the header view if the assertion fails; the header must start
        // with 授权书.
        assertTrue(adapter.getGroupView(0, true, null, groups).toString(), ((TextView) adapter.getGroupView(0, true, null, groups)).getText().toString().startsWith("授权书"));
        // The last child of group 0 is its add row.
        View add = adapter.getChildView(0, adapter.getChildrenCount(0) - 1, true, null, groups);
        assertEquals("＋ 添加材料", ((TextView) add).getText().toString());
        add.performClick();

        File file = File.createTempFile("material", ".jpg");
        Files.write(file.toPath(), new byte[2048]);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        String name = dialogText(android.R.id.edit);
        // The suggested name is the trimmed customer name followed by digits. The suffix is shown
        // apart, in text2.
        assertTrue(name, name.matches("张三\\d+"));
        assertEquals(".jpg", dialogText(android.R.id.text2));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Confirming the name uploads straight from this screen; the file is stored with fileTag 6
        // and fileType 1.
        waitFor(() -> server.find("orderFiles", "fileName", name + ".jpg") != null);
        JSONObject stored = server.find("orderFiles", "fileName", name + ".jpg");
        assertEquals(6, stored.getInt("fileTag"));
        assertEquals(1, stored.getInt("fileType"));

        click(screen, R.id.btn_commit);
        Dialog amount = ShadowDialog.getLatestDialog();
        ((TextView) amount.findViewById(android.R.id.edit)).setText("30");
        amount.findViewById(android.R.id.button1).performClick();
        // With the amount 30 entered, the commit succeeds and sets fileStatus 1 and loanAmount
        // 30.0.
        waitFor(() -> "系统将第一时间反馈机构交单初审结果".equals(dialogText(android.R.id.message)));
        JSONObject order = server.find("orders", "id", 5101);
        assertEquals(1, order.getInt("fileStatus"));
        assertEquals(30.0, order.getDouble("loanAmount"), 0);
        assertEquals(2, stored.getInt("status"));
    }

    @Test
    public void aFileNamedWithSeveralDotsKeepsItsLastSuffix() throws Exception {
        CommitMaterialActivity screen = Robolectric.buildActivity(CommitMaterialActivity.class,
                new Intent().putExtra("orderid", 5101).putExtra("customerName", "张三")).setup().get();
        ExpandableListView groups = screen.findViewById(R.id.elv_material);
        waitFor(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 6);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        adapter.getChildView(0, adapter.getChildrenCount(0) - 1, true, null, groups).performClick();
        File file = File.createTempFile("material", ".2016.pdf");
        Files.write(file.toPath(), new byte[100]);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(".pdf", dialogText(android.R.id.text2));
    }

    @Test
    public void addsFilesFromTheUploadHistoryOfThePeriodChosen() throws Exception {
        // Two weeks old at minute precision: outside the screen's starting period but inside 一月内.
        String twoWeeksAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 14 * 86400000L));
        // This file belongs to order 5102 with fileType 5, matching the orderFileTypeId extra 5.
        // It is the one to be copied to order 5101.
        server.table("orderFiles").put(new JSONObject().put("id", 9901).put("orderId", 5102).put("customerFileId", 0)
                .put("fileName", "近期流水.pdf").put("fileType", 5).put("fileTag", 3).put("status", 2).put("createTime", twoWeeksAgo));
        // the customer's own files, of the kinds 0 身份证明 and 3 收入证明, uploaded now
        long now = System.currentTimeMillis();
        server.table("customerFile").put(new JSONObject().put("id", 9902).put("customerId", "501").put("fileName", "身份证.jpg")
                .put("fileType", "0").put("fileSize", 2048).put("createTime", now));
        server.table("customerFile").put(new JSONObject().put("id", 9903).put("customerId", "501").put("fileName", "工资单.jpg")
                .put("fileType", "3").put("fileSize", 2048).put("createTime", now));
        CommitHistoryActivity screen = Robolectric.buildActivity(CommitHistoryActivity.class, new Intent()
                .putExtra("orderId", 5101).putExtra("orderFileTypeId", 5).putExtra("customerName", "张三")
                .putExtra("identityCard", "11010519491231002X")).setup().get();
        click(screen, R.id.tv_id);
        // The ID tab lists only the customer's type-0 file.
        waitFor(() -> screen.idAdapter != null && screen.idAdapter.getCount() == 1);
        assertEquals("身份证.jpg", ((JSONObject) screen.idAdapter.getItem(0)).getString("fileName"));
        click(screen, R.id.tv_income);
        waitFor(() -> screen.incomeAdapter != null && screen.incomeAdapter.getCount() == 1);
        // The info line is the creation time, two spaces, then the size; 2048 bytes shows as "2.0
        // kB".
        assertEquals(DateFormat.format("yyyy-MM-dd HH:mm", now) + "  2.0 kB", ((TextView) screen.incomeAdapter
                .getView(0, null, screen.incomeListView).findViewById(R.id.item_info)).getText().toString());

        screen.getRightButton().performClick();
        ((ListView) screen.chooserPopup.getContentView()).performItemClick(null, 1, 1); // 一月内
        // Choosing 一月内 from the popup brings in the two-week-old file, so the income list grows
        // from one row to two.
        waitFor(() -> screen.incomeAdapter.getCount() == 2);
        assertEquals("一月内", screen.getRightButton().getText().toString());
        screen.incomeListView.performItemClick(null, 1, 1);
        // Selecting one row sets the chosen count to 1.
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_choosernumber)).getText().toString());
        click(screen, R.id.btn_enterchooser);
        waitFor(screen::isFinishing);
        JSONObject added = null;
        JSONArray files = server.table("orderFiles");
        // Keeps the last row of order 5101 named 近期流水.pdf; if none exists, added stays null and
        // the next line throws.
        for (int i = 0; i < files.length(); i++) {
            if (files.getJSONObject(i).getInt("orderId") == 5101 && files.getJSONObject(i).getString("fileName").equals("近期流水.pdf")) {
                added = files.getJSONObject(i);
            }
        }
        // The copy keeps fileType 5 and starts at status 1.
        assertEquals(5, added.getInt("fileType"));
        assertEquals(1, added.getInt("status"));
    }

    @Test
    public void looksThroughAnOrdersFilesByReviewStatus() throws Exception {
        ExamineMaterialActivity screen = Robolectric.buildActivity(ExamineMaterialActivity.class,
                new Intent().putExtra("orderid", 5101).putExtra("orderfiletypid", 1)).setup().get();
        // The all tab holds three files; the examine and unused tabs then hold one each.
        waitFor(() -> count(screen.allListView) == 3);
        click(screen, R.id.tv_examine);
        waitFor(() -> count(screen.examineListView) == 1);
        assertEquals("户口本.pdf", ((JSONObject) screen.examineListView.getAdapter().getItem(0)).getString("fileName"));
        click(screen, R.id.tv_unuse);
        waitFor(() -> count(screen.unusedListView) == 1);
        assertEquals("身份证反面.jpg", ((JSONObject) screen.unusedListView.getAdapter().getItem(0)).getString("fileName"));
        click(screen, R.id.tv_used);
        // Waits only until the used list has an adapter, then checks that it is empty.
        waitFor(() -> count(screen.usedListView) >= 0);
        assertEquals(0, count(screen.usedListView));
    }

    @Test
    public void sendsALendersTemplateToTheAddressGiven() throws Exception {
        GetTemplateActivity screen = Robolectric.buildActivity(GetTemplateActivity.class, new Intent().putExtra("orderid", 5101)).setup().get();
        ListView templates = screen.findViewById(R.id.lv_template);
        // The order has two templates.
        waitFor(() -> templates.getAdapter() != null && templates.getAdapter().getCount() == 2);
        templates.performItemClick(null, 0, 0);
        // An address without a dot after @ is refused with a toast before anything is sent.
        type(screen, R.id.et_gettemplate, "agent@example");
        screen.getRightButton().performClick();
        waitForToast("邮箱格式不正确或者为空.");
        assertEquals(0, server.table("sentMails").length());

        type(screen, R.id.et_gettemplate, "agent@example.com");
        screen.getRightButton().performClick();
        waitFor(() -> server.table("sentMails").length() == 1);
        JSONObject mail = server.table("sentMails").getJSONObject(0);
        assertEquals("agent@example.com", mail.getString("email"));
        // The mail lists only the template picked in row 0.
        assertEquals("[\"恒信薪易贷借款申请表.doc\"]", mail.getJSONArray("templates").toString());
        waitFor(() -> dialogText(android.R.id.message).startsWith("你选择的模板"));
    }
}
