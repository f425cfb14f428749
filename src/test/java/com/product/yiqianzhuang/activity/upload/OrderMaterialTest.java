/*
 * Tests the order-material screens and supplies dialog and upload helpers that
 * CustomerMaterialTest reuses. Paths go from the order's submit screen (CommitMaterialActivity)
 * into a group's MaterialListActivity, where a type is picked from a dialog each time a tab loads.
 * That covers uploading through UploadListActivity, per-status tabs, paging, and detaching from
 * UploadMaterialState on destroy. Committing is refused while required material is missing and
 * otherwise records the entered loan amount and flags the files.
 */
package com.product.yiqianzhuang.activity.upload;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.upload.internal.UploadTask;
import com.product.yiqianzhuang.activity.upload.state.UploadMaterialState;
import com.product.yiqianzhuang.activity.upload.state.UploadState;
import com.product.yiqianzhuang.vo.FileInfoVO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderMaterialTest extends AppTest {

    /**
     * Runs before each test, so every screen starts signed in with storage mounted.
     */
    @Before
    public void signInWithCard() throws Exception {
        signIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks row N of the open list dialog (a choice list or an action sheet). */
    public static void pickRow(int row) {
        // Reads the list inside whatever dialog was shown last; callers must open the dialog
        // first.
        ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // The row position is passed as its id as well.
        list.performItemClick(null, row, row);
    }

    /** Answers the screen's file chooser with a new file of this many bytes, then names it in the dialog that opens. */
    public static File chooseFile(Activity screen, String suffix, int size, String name) throws Exception {
        // The file gets a generated name with this prefix and suffix; it holds size zero bytes, so
        // the server's stored size can be compared with size.
        File file = File.createTempFile("material", suffix);
        Files.write(file.toPath(), new byte[size]);
        // Takes the next recorded start-for-result, which must be the system chooser, or the
        // assertion fails.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Dialog naming = ShadowDialog.getLatestDialog();
        ((TextView) naming.findViewById(android.R.id.edit)).setText(name);
        naming.findViewById(android.R.id.button1).performClick();
        return file;
    }

    /** The shown status of the upload list's task for this file name. */
    public static String uploadStatus(ListView rows, String materialName) {
        // Scans every task in the upload list and matches on material name. The row view is built
        // fresh with a null convertView to read its status text. It returns null when no task
        // matches, which keeps a waitFor using equals false.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (materialName.equals(((UploadTask) rows.getAdapter().getItem(i)).getMaterialName())) {
                View row = rows.getAdapter().getView(i, null, rows);
                return ((TextView) row.findViewById(R.id.item_status)).getText().toString();
            }
        }
        return null;
    }

    static CommitMaterialActivity openOrder(int orderId) throws Exception {
        CommitMaterialActivity screen = Robolectric.buildActivity(CommitMaterialActivity.class,
                new Intent().putExtra("orderid", orderId).putExtra("customerName", "张三")).setup().get();
        // A non-empty company name is the sign that the order's details have loaded.
        waitFor(() -> !text(screen, R.id.tv_companyname).isEmpty());
        return screen;
    }

    /** Opens the order's 身份证明 group from its submit screen. */
    static MaterialListActivity openIdGroup(int orderId) throws Exception {
        CommitMaterialActivity order = openOrder(orderId);
        click(order, R.id.tv_id);
        // The order screen's recorded start is replayed as the group's list screen; its type
        // dialog is left open for the caller.
        return Robolectric.buildActivity(MaterialListActivity.class, shadowOf(order).getNextStartedActivity()).setup().get();
    }

    /** Whether the shared upload state still calls this screen back. */
    static boolean listens(UploadState state, Object screen) throws Exception {
        // Reads UploadState's private "listeners" field by reflection. getDeclaredField throws
        // NoSuchFieldException if the field is renamed or moved.
        java.lang.reflect.Field listeners = UploadState.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return ((java.util.List<?>) listeners.get(state)).contains(screen);
    }

    static String firstName(MaterialGridAdapter adapter) {
        // The first grid item, cast to FileInfoVO.
        return ((FileInfoVO) adapter.getItem(0)).getFileName();
    }

    @Test
    public void uploadsAFileForAnOrderAndWatchesTheUploadList() throws Exception {
        MaterialListActivity screen = openIdGroup(5101);
        // Answers the type dialog that opens with the group; row 0 is 身份证.
        pickRow(0); // 身份证
        click(screen, R.id.btn_add);
        pickRow(0); // 文件
        chooseFile(screen, ".jpg", 4096, "身份证复印件");

        Intent upload = shadowOf(screen).getNextStartedActivityForResult().intent;
        UploadListActivity progress = Robolectric.buildActivity(UploadListActivity.class, upload).setup().get();
        ListView rows = progress.findViewById(R.id.lv_uploadlist);
        waitFor(() -> "上传完成".equals(uploadStatus(rows, "身份证复印件.jpg")));
        JSONObject stored = server.find("orderFiles", "fileName", "身份证复印件.jpg");
        assertEquals(5101, stored.getInt("orderId"));
        // The upload was stored for order 5101 with fileType 2, fileTag 1 and status 1.
        assertEquals(2, stored.getInt("fileType"));
        assertEquals(1, stored.getInt("fileTag"));
        assertEquals(1, stored.getInt("status"));

        shadowOf(screen).receiveResult(upload, Activity.RESULT_CANCELED, null);
        // Returning reopens the type dialog, which must be answered before the grid reloads. The
        // new file is listed ahead of the seeded one.
        pickRow(0);
        waitFor(() -> screen.uploadedAdapter.getCount() == 2);
        assertEquals("身份证复印件.jpg", firstName(screen.uploadedAdapter));
    }

    @Test
    public void listsAnOrdersMaterialsByStatusTab() throws Exception {
        MaterialListActivity screen = openIdGroup(5101);
        pickRow(1); // 户口本
        // Picking 户口本, row 1, sets orderFileTypeId to 3.
        waitFor(() -> screen.uploadedAdapter.getCount() == 1);
        assertEquals("身份证正面.jpg", firstName(screen.uploadedAdapter));
        assertEquals(3, screen.orderFileTypeId);

        click(screen, R.id.tv_examine);
        // Each tab switch asks for the type again.
        pickRow(0);
        waitFor(() -> screen.examineAdapter.getCount() == 1);
        assertEquals("户口本.pdf", firstName(screen.examineAdapter));

        click(screen, R.id.tv_all);
        pickRow(0);
        waitFor(() -> screen.allAdapter.getCount() == 3);
        // the grid fills the page; the web view of the shared layout is not shown
        assertEquals(View.GONE, screen.findViewById(R.id.material_webview).getVisibility());
        // The all-files grid must be laid out taller than the add button, showing it fills the
        // page.
        assertTrue(screen.allGrid.getHeight() > screen.findViewById(R.id.btn_add).getHeight());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.viewtab_all).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.viewtab_examine).getVisibility());
    }

    @Test
    public void pagesThroughATabEndsEveryLoadAndLetsGoWhenClosed() throws Exception {
        // Seventeen more uploaded files join the seeded one for order 5101 and type 2, making
        // eighteen: two pages of nine.
        for (int i = 0; i < 17; i++) {
            server.table("orderFiles").put(new JSONObject().put("id", 9200 + i).put("orderId", 5101).put("customerFileId", 0)
                    .put("fileName", "证" + i + ".jpg").put("fileType", 2).put("fileTag", 1).put("status", 1).put("createTime", "2016-08-02 10:00"));
        }
        CommitMaterialActivity order = openOrder(5101);
        click(order, R.id.tv_id);
        ActivityController<MaterialListActivity> open = Robolectric.buildActivity(MaterialListActivity.class, shadowOf(order).getNextStartedActivity()).setup();
        MaterialListActivity screen = open.get();
        pickRow(0);
        waitFor(() -> screen.uploadedAdapter.getCount() == 9);
        TextView more = screen.uploadedGrid.findViewById(R.id.pull_refresh_more);
        more.performClick();
        waitFor(() -> screen.uploadedAdapter.getCount() == 18);
        assertFalse(ShadowToast.showedToast("没有可显示的信息"));
        // Page 3 is empty, so the footer text returns to 点击加载更多. Only the next click reports
        // nothing to show.
        more.performClick(); // page 3 is empty: the load ends
        waitFor(() -> "点击加载更多".equals(more.getText().toString()));
        more.performClick();
        waitForToast("没有可显示的信息");

        // Cleared so the used-tab check below cannot be met by the earlier toast.
        ShadowToast.reset();
        click(screen, R.id.tv_used);
        pickRow(0);
        screen.usedGrid.beginRefresh(); // pulled down: the tab has no files
        View usedMore = screen.usedGrid.findViewById(R.id.pull_refresh_more);
        // The condition clicks "more" on each check. It holds once the click reaches a listener
        // (performClick returns true) and the nothing-to-show toast has appeared.
        waitFor(() -> usedMore.performClick() && ShadowToast.showedToast("没有可显示的信息"));

        open.pause().stop().destroy();
        assertFalse(listens(UploadMaterialState.getInstance(), screen));
    }

    @Test
    public void submitsAnOrdersMaterialsForReviewOnlyWithTheRequiredOnes() throws Exception {
        CommitMaterialActivity missing = openOrder(5101);
        // The red point marks a required material still missing for order 5101.
        assertEquals(View.VISIBLE, missing.findViewById(R.id.redpoint_id).getVisibility());
        click(missing, R.id.btn_commit);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.edit)).setText("25");
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The commit is refused with a toast, and the order's fileStatus stays 0.
        waitForToast("请上传征信授权书");
        assertEquals(0, server.find("orders", "id", 5101).getInt("fileStatus"));

        CommitMaterialActivity screen = openOrder(5102);
        // Order 5102 has a replenish reason, so the button reads 提交补充材料.
        assertEquals("银行流水不清晰，请补充近6个月的流水", text(screen, R.id.tv_replenishreason));
        assertEquals("提交补充材料", text(screen, R.id.btn_commit));
        click(screen, R.id.btn_commit);
        TextView amount = ShadowDialog.getLatestDialog().findViewById(android.R.id.edit);
        // The amount dialog opens with 5.0 already filled in; it is replaced with 8.
        assertEquals("5.0", amount.getText().toString());
        amount.setText("8");
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> "系统将第一时间反馈机构交单初审结果".equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString()));
        JSONObject order = server.find("orders", "id", 5102);
        assertEquals(1, order.getInt("fileStatus"));
        assertEquals(8.0, order.getDouble("loanAmount"), 0);
        // Committing moved the order to fileStatus 1, stored the amount as 8.0 and set file 9013's
        // status to 2.
        assertEquals(2, server.find("orderFiles", "id", 9013).getInt("status"));

        // button2 of the result dialog closes the submit screen.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        assertTrue(screen.isFinishing());
    }
}
