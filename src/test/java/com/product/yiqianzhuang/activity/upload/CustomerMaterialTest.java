/*
 * Covers the customer-material screens. Picking and naming a file starts an upload followed in
 * CustomerUploadListActivity and stored in the server's customerFile table; returning refreshes
 * the list. The commit screen opens a material group and submits the files not yet submitted.
 * Paging fetches the rest of a group, and destroying the screen removes it from
 * UploadCustomerState's listeners. A file name with several dots keeps only its last suffix. The
 * dialog and upload helpers come from OrderMaterialTest.
 */
package com.product.yiqianzhuang.activity.upload;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.upload.state.UploadCustomerState;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.product.yiqianzhuang.activity.upload.OrderMaterialTest.chooseFile;
import static com.product.yiqianzhuang.activity.upload.OrderMaterialTest.pickRow;
import static com.product.yiqianzhuang.activity.upload.OrderMaterialTest.uploadStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomerMaterialTest extends AppTest {

    @Test
    public void uploadsACustomersMaterialInPartsAndWatchesTheUploadList() throws Exception {
        signIn();
        // Set before the screen is built, so storage already reads as mounted when it starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CustomerMaterialActivity screen = Robolectric.buildActivity(CustomerMaterialActivity.class, new Intent()
                .putExtra("customerId", "501").putExtra("type", 3).putExtra("title", "收入证明")).setup().get();
        // The empty-state view appears once the first load finds no type-3 files for customer 501.
        waitFor(() -> screen.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        click(screen, R.id.btn_add);
        pickRow(0); // 文件
        // The 5003-byte size is checked later as fileSize. The typed name has no suffix; the
        // picked file's ".pdf" is appended to it.
        chooseFile(screen, ".pdf", 5003, "近6个月流水");

        // Robolectric only records started activities, so the recorded upload intent is used to
        // build the upload list screen by hand.
        Intent upload = shadowOf(screen).getNextStartedActivityForResult().intent;
        CustomerUploadListActivity progress = Robolectric.buildActivity(CustomerUploadListActivity.class, upload).setup().get();
        ListView rows = progress.findViewById(R.id.lv_uploadlist);
        waitFor(() -> "上传完成".equals(uploadStatus(rows, "近6个月流水.pdf")));
        JSONObject stored = server.find("customerFile", "fileName", "近6个月流水.pdf");
        assertEquals("501", stored.getString("customerId"));
        // The integer "type" extra 3 is stored as the string "3".
        assertEquals("3", stored.getString("fileType"));
        assertEquals(5003, stored.getInt("fileSize"));

        // The result is RESULT_CANCELED, yet the list reloads and shows the new file, so the
        // screen refreshes on any return.
        shadowOf(screen).receiveResult(upload, Activity.RESULT_CANCELED, null);
        waitFor(() -> screen.materialAdapter.getCount() == 1);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_nodata).getVisibility());
    }

    @Test
    public void showsACustomersMaterialsAndSubmitsTheNewOnes() throws Exception {
        signIn();
        // File 1 is already submitted and file 2 is not; committing must flag file 2.
        server.table("customerFile")
                .put(new JSONObject().put("id", 1).put("customerId", "501").put("fileName", "身份证.jpg").put("fileType", "0").put("submitted", true))
                .put(new JSONObject().put("id", 2).put("customerId", "501").put("fileName", "户口本.jpg").put("fileType", "0"));
        CommitCustomerMaterialActivity screen = Robolectric.buildActivity(CommitCustomerMaterialActivity.class, new Intent()
                .putExtra("customerId", "501").putExtra("customerName", "张三").putExtra("idCard", "11010519491231002X")
                .putExtra("fileStatus", 2).putExtra("position", 3)).setup().get();
        assertEquals("张三", ((TextView) screen.findViewById(R.id.item_customer_has_submit_name)).getText().toString());
        // With fileStatus 2 in the intent, the status row is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.file_status_rl).getVisibility());
        // The commit button only appears after the screen's own load finishes.
        waitFor(() -> screen.findViewById(R.id.btn_commit).getVisibility() == View.VISIBLE);

        click(screen, R.id.tv_id);
        Intent open = shadowOf(screen).getNextStartedActivity();
        // The ID group opens the material screen with type 0, which matches both seeded files,
        // hence two rows below.
        assertEquals(0, open.getIntExtra("type", -1));
        CustomerMaterialActivity files = Robolectric.buildActivity(CustomerMaterialActivity.class, open).setup().get();
        waitFor(() -> files.materialAdapter != null && files.materialAdapter.getCount() == 2);
        assertEquals("身份证明", ((TextView) files.findViewById(R.id.btn_middle_title)).getText().toString());

        click(screen, R.id.btn_commit);
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && "提交审核材料成功".equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        });
        assertEquals(2, server.find("customers", "id", 501).getInt("fileStatus"));
        assertTrue(server.find("customerFile", "id", 2).getBoolean("submitted"));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(screen.isFinishing());
        // The result code 115 carries the "position" extra (3) back, so the caller can update that
        // row.
        assertEquals(115, shadowOf(screen).getResultCode());
        assertEquals(3, shadowOf(screen).getResultIntent().getIntExtra("position", -1));
    }

    @Test
    public void pagesThroughACustomersMaterialsAndLetsGoWhenClosed() throws Exception {
        signIn();
        // Ten type-3 files for customer 501.
        for (int i = 0; i < 10; i++) {
            server.table("customerFile").put(new JSONObject().put("id", 9300 + i).put("customerId", "501").put("fileName", "流水" + i + ".jpg")
                    .put("fileType", "3").put("fileSize", 2048).put("createTime", System.currentTimeMillis()));
        }
        ActivityController<CustomerMaterialActivity> open = Robolectric.buildActivity(CustomerMaterialActivity.class, new Intent()
                .putExtra("customerId", "501").putExtra("type", 3).putExtra("title", "收入证明")).setup();
        CustomerMaterialActivity screen = open.get();
        // The first page shows nine. The tenth arrives with "more", and since it found a row, no
        // nothing-to-show toast appears.
        waitFor(() -> screen.materialAdapter != null && screen.materialAdapter.getCount() == 9);
        click(screen, R.id.pull_refresh_more);
        waitFor(() -> screen.materialAdapter.getCount() == 10);
        assertFalse(ShadowToast.showedToast("没有可显示的信息"));

        // After the full teardown, listens() checks by reflection that the shared state no longer
        // holds the screen.
        open.pause().stop().destroy();
        assertFalse(OrderMaterialTest.listens(UploadCustomerState.getInstance(), screen));
    }

    @Test
    public void aPickedFileNamedWithSeveralDotsKeepsItsLastSuffix() throws Exception {
        signIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CustomerMaterialActivity screen = Robolectric.buildActivity(CustomerMaterialActivity.class, new Intent()
                .putExtra("customerId", "501").putExtra("type", 3).putExtra("title", "收入证明")).setup().get();
        click(screen, R.id.btn_add);
        pickRow(0); // 文件
        // The temp file ends in ".2016.pdf". Only the last suffix is appended to the typed name,
        // so 流水 becomes 流水.pdf.
        chooseFile(screen, ".2016.pdf", 100, "流水");
        assertEquals("流水.pdf", shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("materialName"));
    }
}
