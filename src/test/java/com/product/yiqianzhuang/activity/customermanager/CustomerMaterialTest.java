/*
 * Robolectric tests of customer material files: choosing stored files to attach to an order,
 * uploading a newly picked file into a material group, paging through a group's files, and listing
 * and re-ticking what a customer can provide. Customer files are seeded straight into the server's
 * customerFile table with file, and the tests read the resulting orderFiles, customerFile and
 * local material_file rows to check what each screen stored. Screens are opened with the customer
 * id 501, and the picker and name dialogs are driven by hand, with receiveResult standing in for
 * the file picker.
 */
package com.product.yiqianzhuang.activity.customermanager;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.ExpandableListAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.product.yiqianzhuang.AppTest;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.customermanager.db.MaterialFileDb;
import com.product.yiqianzhuang.activity.customermanager.model.MaterialFile;
import com.product.yiqianzhuang.activity.customermanager.model.MaterialGroup;
import com.product.yiqianzhuang.dialog.InputDialog;
import com.product.yiqianzhuang.smart.NewSetTagActivity;
import com.product.yiqianzhuang.smart.SecondLableActivity;
import com.product.yiqianzhuang.smart.TagsTest;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomerMaterialTest extends AppTest {

    /** A file of customer 501 of that kind, as an upload stores it (a larger id is newer). */
    private void file(long id, int type, String name) throws Exception {
        // customerId and fileType are both stored as strings.
        server.table("customerFile").put(new JSONObject().put("id", id).put("customerId", "501").put("fileName", name)
                .put("fileType", String.valueOf(type)).put("fileSize", 1000).put("createTime", id));
    }

    /** The customer's files attached to orders (files uploaded to an order itself have no customer file). */
    private JSONArray attached() throws Exception {
        JSONArray attached = new JSONArray();
        JSONArray all = server.table("orderFiles");
        for (int i = 0; i < all.length(); i++) {
            // optLong gives 0 when the key is absent, so rows without a customerFileId are
            // skipped.
            if (all.getJSONObject(i).optLong("customerFileId") > 0) {
                attached.put(all.getJSONObject(i));
            }
        }
        return attached;
    }

    private static int rows(ListView list) {
        // Once an adapter is set it is assumed to be header-wrapped; before that the count is
        // taken as 0.
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static ChooserMaterialActivity openChooser() {
        // The orderId and orderFileTypeId extras reappear in every orderFiles row the chooser
        // writes.
        return Robolectric.buildActivity(ChooserMaterialActivity.class, new Intent().putExtra("customerId", "501")
                .putExtra("orderId", 5101).putExtra("orderFileTypeId", 2)).setup().get();
    }

    private static UpdateMaterialActivity openMaterials() throws Exception {
        // customerDetail true is recorded as fromCustomerDetail 1 in the local upload queue, as
        // checked in the upload test.
        UpdateMaterialActivity screen = Robolectric.buildActivity(UpdateMaterialActivity.class,
                new Intent().putExtra("customerId", "501").putExtra("customerDetail", true)).setup().get();
        // The adapter is only set once the groups have loaded.
        waitFor(() -> screen.expandableListView.getExpandableListAdapter() != null);
        return screen;
    }

    @Test
    public void choosesFilesOfTwoKindsForAnOrder() throws Exception {
        signIn();
        file(9001, 1, "身份证正面.jpg");
        file(9002, 1, "身份证反面.jpg");
        file(9003, 2, "工资单.pdf");
        ChooserMaterialActivity screen = openChooser();
        // Only the two files of type 1 appear in this list, newest first, so 9002 is at position
        // 0.
        waitFor(() -> rows(screen.examineListView) == 2);
        assertEquals("身份证反面.jpg", ((JSONObject) screen.examineAdapter.getItem(0)).getString("fileName"));
        // Position 1 is the older file, 9001.
        screen.examineListView.performItemClick(null, 1, 1);
        click(screen, R.id.tv_unuse);
        // The other tab lists the single file of type 2, 9003.
        waitFor(() -> rows(screen.unuseListView) == 1);
        screen.unuseListView.performItemClick(null, 0, 0);

        click(screen, R.id.base_title_btn_right);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("材料添加成功", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        JSONArray attached = attached();
        assertEquals(2, attached.length());
        assertEquals(9001, attached.getJSONObject(0).getLong("customerFileId"));
        // Choices from both lists are attached in order, 9001 then 9003, each as its own
        // orderFiles row.
        assertEquals(9003, attached.getJSONObject(1).getLong("customerFileId"));
        assertEquals(5101, attached.getJSONObject(1).getLong("orderId"));
        assertEquals(2, attached.getJSONObject(1).getInt("orderFileTypeId"));
        dialog.findViewById(android.R.id.button1).performClick();
        // Confirming the success dialog closes the chooser.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void choosingNothingAttachesNothing() throws Exception {
        signIn();
        file(9001, 1, "身份证正面.jpg");
        ChooserMaterialActivity screen = openChooser();
        waitFor(() -> rows(screen.examineListView) == 1);
        click(screen, R.id.base_title_btn_right);
        // With nothing selected, submitting only shows a toast and writes no orderFiles row.
        waitForToast("请选择材料");
        assertEquals(0, attached().length());
    }

    @Test
    public void uploadsAPickedFileAddedToAGroup() throws Exception {
        signIn();
        // The picker flow runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        file(9001, 0, "身份证正面.jpg");
        UpdateMaterialActivity screen = openMaterials();
        ExpandableListAdapter groups = screen.expandableListView.getExpandableListAdapter();
        // There are six material groups, and the file of type 0 sits in the first one.
        assertEquals(6, groups.getGroupCount());
        assertEquals("身份证明", ((MaterialGroup) groups.getGroup(0)).getName());
        assertEquals("身份证正面.jpg", ((MaterialFile) groups.getChild(0, 0)).getFileName());

        // Child 1 is the add entry right after the single stored file; with an empty group it is
        // child 0, as in the last test.
        groups.getChildView(0, 1, true, null, screen.expandableListView).performClick(); // ＋ 添加材料
        ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, 1, 1); // 文件
        // Row 1 of the source dialog starts a file picker with request code 2.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(2, pick.requestCode);
        File picked = File.createTempFile("scan", ".jpg");
        Files.write(picked.toPath(), new byte[3000]);
        // The 3000-byte temp file comes back as a file Uri, and its size is checked again on the
        // server after the upload.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked file opens a name dialog; its text becomes the input name, with the picked
        // file's suffix appended.
        InputDialog name = (InputDialog) ShadowDialog.getLatestDialog();
        name.getEditText().setText("户口本");
        name.findViewById(android.R.id.button1).performClick();

        MaterialFile added = (MaterialFile) groups.getChild(0, 1);
        assertEquals("户口本.jpg", added.getInputName());
        assertEquals(8, added.getState());
        // The new file is inserted before the add entry, so the group now has three children.
        assertEquals(3, groups.getChildrenCount(0));
        try (Cursor queued = MaterialFileDb.getInstance(screen).getReadableDatabase()
                .rawQuery("SELECT customerId, groupId, inputName, fromCustomerDetail FROM material_file", null)) {
            // The queued row ties the upload to customer 501, group index 0 and its input name,
            // and marks it as started from customer detail.
            assertTrue(queued.moveToFirst());
            assertEquals("501", queued.getString(0));
            assertEquals(0, queued.getInt(1));
            assertEquals("户口本.jpg", queued.getString(2));
            assertEquals(1, queued.getInt(3));
        }

        // uploaded, the file is read back from the server into its group
        waitFor(() -> "户口本.jpg".equals(((MaterialFile) screen.expandableListView.getExpandableListAdapter().getChild(0, 1)).getFileName()));
        JSONObject stored = server.find("customerFile", "fileName", "户口本.jpg");
        // Group index 0 is stored as fileType 0, and the stored path holds all 3000 bytes.
        assertEquals("0", stored.getString("fileType"));
        assertEquals(3000, Files.readAllBytes(new File(stored.getString("path")).toPath()).length);
    }

    @Test
    public void pagesThroughAllFilesOfAGroupFromMore() throws Exception {
        signIn();
        file(9000, 0, "身份证正面.jpg");
        for (int i = 1; i <= 12; i++) {
            // One file of type 0 plus twelve of type 3, which fall in group index 3.
            file(9000 + i, 3, "流水" + i + ".pdf");
        }
        UpdateMaterialActivity materials = openMaterials();
        ExpandableListAdapter groups = materials.expandableListView.getExpandableListAdapter();
        assertEquals("收入证明", ((MaterialGroup) groups.getGroup(3)).getName());
        assertEquals(10, groups.getChildrenCount(3)); // 8 files, 查看更多, ＋ 添加材料
        // Child 8 is the view-more entry right after the eight shown files, and clicking it starts
        // the full list for the group.
        groups.getChildView(3, 8, false, null, materials.expandableListView).performClick();

        CustomerExamineMaterialActivity screen = Robolectric.buildActivity(CustomerExamineMaterialActivity.class,
                shadowOf(materials).getNextStartedActivity()).setup().get();
        // The full list loads ten rows newest first, so 流水12 leads; asking for more adds the last
        // two, ending with 流水1 at position 11.
        waitFor(() -> rows(screen.listView) == 10);
        assertEquals("流水12.pdf", ((JSONObject) screen.listView.getItemAtPosition(0)).getString("fileName"));
        click(screen, R.id.pull_down_more);
        waitFor(() -> rows(screen.listView) == 12);
        assertEquals("流水1.pdf", ((JSONObject) screen.listView.getItemAtPosition(11)).getString("fileName"));
    }

    @Test
    public void listsWhatACustomerCanProvide() throws Exception {
        signIn();
        CanProvideMaterialActivity screen = Robolectric.buildActivity(CanProvideMaterialActivity.class,
                new Intent().putExtra("customerId", 501L)).setup().get();
        // Each entry reads as the material's title, a colon, and the customer's answer.
        waitFor(() -> rows(screen.listView) == 3);
        assertEquals("身份证：有", screen.listView.getItemAtPosition(0));
        assertEquals("银行流水：近6个月", screen.listView.getItemAtPosition(2));

        // 编辑: the customer's materials are ticked again, confirmed, and the list shows them.
        click(screen, R.id.base_title_btn_right);
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        NewSetTagActivity tags = Robolectric.buildActivity(NewSetTagActivity.class, edit.intent).setup().get();
        waitFor(() -> tags.personalTagChoices.size() == 3);
        // The decor view holds every page of the tags screen, so a choice can be ticked wherever
        // it sits.
        TagsTest.tick(tags.getWindow().getDecorView(), "户口本");
        click(tags, R.id.settag_submit);
        SecondLableActivity details = Robolectric.buildActivity(SecondLableActivity.class,
                shadowOf(tags).getNextStartedActivity()).setup().get();
        // Submitting the tags opens a details screen, and submitting that too finishes the tags
        // screen with a result.
        click(details, R.id.settag_submit);
        waitFor(tags::isFinishing);
        // The tags screen's own result code is relayed to the list, which then reloads to four
        // entries.
        shadowOf(screen).receiveResult(edit.intent, shadowOf(tags).getResultCode(), null);
        waitFor(() -> rows(screen.listView) == 4);
        // After re-ticking the answers are empty, so each entry ends at the colon, and the added
        // material comes last.
        assertEquals("身份证：", screen.listView.getItemAtPosition(0));
        assertEquals("户口本：", screen.listView.getItemAtPosition(3));
    }

    /** A picked file keeps the suffix after its last dot, whatever dots its name holds. */
    @Test
    public void keepsThePickedFilesLastSuffix() throws Exception {
        signIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UpdateMaterialActivity screen = openMaterials();
        ExpandableListAdapter groups = screen.expandableListView.getExpandableListAdapter();
        groups.getChildView(0, 0, true, null, screen.expandableListView).performClick(); // ＋ 添加材料
        ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, 1, 1); // 文件
        // createTempFile puts random digits before the suffix, giving a name like scan.v2 followed
        // by digits and .pdf, so only the text after the last dot may be kept.
        File picked = File.createTempFile("scan.v2", ".pdf");
        Files.write(picked.toPath(), new byte[100]);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        InputDialog name = (InputDialog) ShadowDialog.getLatestDialog();
        name.getEditText().setText("流水");
        name.findViewById(android.R.id.button1).performClick();
        // With no stored files in group 0, the new file is child 0.
        assertEquals("流水.pdf", ((MaterialFile) groups.getChild(0, 0)).getInputName());
    }
}
