/*
 * Shows an order's material categories as an expandable list, lets the user add files to a
 * category, queues those files for upload, and submits the order for review. onCreate reads the
 * intent extras, builds the header and requests the categories; FileTypeListTask wraps the
 * response in an OrderDetail, and FileTypeCallback passes it to loadOrderDetail, which fills the
 * header and builds each MaterialGroup's item list. Expanding a group collapses the others and
 * fetches that group's server files, which GroupFilesCallback merges with files kept in
 * LocalFileStore. A picked file comes back through onActivityResult to a naming dialog, whose
 * confirm copies the file into the materials directory, lists it and adds an UploadTask to the
 * shared UploadMaterialState. Group item lists are kept ending with an "add" entry, and
 * hasUnsavedChanges makes leaving before a submit ask for confirmation first.
 */
package com.product.yiqianzhuang.activity.uploadmaterial;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.upload.internal.UploadTask;
import com.product.yiqianzhuang.activity.upload.state.UploadMaterialState;
import com.product.yiqianzhuang.dialog.InputDialog;
import com.product.yiqianzhuang.data.LocalFileStore;
import com.product.yiqianzhuang.filechoose.FilePathResolver;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.FileTypeUtil;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.ShareHelper;
import com.product.yiqianzhuang.widget.dialog.LoadingDialog;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommitMaterialActivity extends BaseActivity {
    private final int requestCode = 100;
    /**
     * MaterialGroup objects in server order; the list stays null until the category response
     * arrives, which is why CommitClickListener ignores taps until then.
     */
    ArrayList materialGroups;
    /**
     * Read from the "orderid" extra, with -1 when it is absent, and sent with every request this
     * screen makes.
     */
    int orderId;
    /**
     * A value of 2 selects supplementary mode: the commit button is relabelled, and
     * submitMaterials posts to the file-status endpoint instead of asking for an amount.
     */
    private int status;
    /**
     * Index of the group last expanded; setupGroups re-expands it when the categories are reloaded
     * in onResume.
     */
    int expandIndex = 0;
    /**
     * File name used for an odd request code, so setPendingFileName must be called before starting
     * such a request; onActivityResult URI-encodes it under AppConfig2.localStoragePath.
     */
    private String pendingFileName;
    /**
     * Start of the default name offered in the new-file dialog; setFileNamePrefix keeps only
     * letters, underscores and CJK characters.
     */
    private String fileNamePrefix = "";
    private String customerName = "";
    private String logoUrl;
    private String companyName;
    private String productName;
    private String orderCode = "";
    private ImageView logoView;
    private TextView companyNameView;
    private TextView productNameView;
    private TextView customerNameView;
    private TextView tipsView;
    private Button sampleButton;
    protected LoadingDialog progressDialog;
    /**
     * Taken from the order detail, then replaced by whatever the amount dialog parses; it is sent
     * to update-check only when not in supplementary mode.
     */
    double amount;
    private DisplayImageOptions imageOptions;
    OrderDetail orderDetail;
    MaterialGroupAdapter adapter;
    ExpandableListView materialList;
    /**
     * Set by markChanged after a file is queued, and cleared by a successful submit or a confirmed
     * leave; while it is true, back opens a confirmation dialog.
     */
    boolean hasUnsavedChanges = false;
    private ImageView tipsIconView;
    private Button commitButton;
    /**
     * Computed in submitMaterials and read by SubmitCallback to choose which success dialog to
     * show.
     */
    boolean hasMultiFileGroup;
    private ResultCallback submitCallback = new SubmitCallback(this);
    private ResultCallback fileTypeCallback = new FileTypeCallback(this);
    /**
     * Row index passed in by the caller, or -1; finishWithResult returns it only when it is set.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inflateContent(R.layout.commitmaterial_activity);
        this.readIntentExtras();
        this.initHeaderViews();
        this.initImageOptions();
        this.initPage();
        this.bindListeners();
    }

    private void bindListeners() {
        this.materialList.setOnGroupExpandListener(new GroupExpandListener(this));
        this.sampleButton.setOnClickListener(new SampleClickListener(this));
        this.commitButton.setOnClickListener(new CommitClickListener(this));
        this.getRightButton().setOnClickListener(new RightButtonClickListener(this));
        this.getLeftButton().setOnClickListener(new LeftButtonClickListener(this));
        this.tipsIconView.setOnClickListener(new TipsClickListener(this));
    }

    private void initPage() {
        this.setupTitleBar();
    }

    private void setupTitleBar() {
        this.initBackButton();
        this.setTitleText("提交申请材料");
        this.setRightBackground(R.drawable.icon_share);
    }

    private void readIntentExtras() {
        // Each extra has a default (-1, null, -1 and 0), so a missing extra gives a normal,
        // non-supplementary screen with no result position.
        this.orderId = this.getIntent().getIntExtra("orderid", -1);
        this.customerName = this.getIntent().getStringExtra("customerName");
        this.position = this.getIntent().getIntExtra("position", -1);
        this.status = this.getIntent().getIntExtra("status", 0);
    }

    private void initHeaderViews() {
        // The header layout is inflated on its own and added as a list header, so it scrolls with
        // the groups; the commit button and the list come from the activity layout.
        View topView = View.inflate(this, R.layout.material_topview, null);
        this.commitButton = ((Button) this.findViewById(R.id.btn_commit));
        this.logoView = ((ImageView) topView.findViewById(R.id.imv_logo));
        this.tipsIconView = ((ImageView) topView.findViewById(R.id.imv_tips));
        this.companyNameView = ((TextView) topView.findViewById(R.id.tv_companyname));
        this.tipsView = ((TextView) topView.findViewById(R.id.tv_materiallisttips));
        this.productNameView = ((TextView) topView.findViewById(R.id.tv_productname));
        this.customerNameView = ((TextView) topView.findViewById(R.id.tv_customername));
        this.sampleButton = ((Button) topView.findViewById(R.id.btn_getsample));
        this.materialList = ((ExpandableListView) this.findViewById(R.id.elv_material));
        this.materialList.addHeaderView(topView);
        this.customerNameView.setText(this.customerName);
        // In supplementary mode the button reads "submit supplementary materials" instead of the
        // layout's default label.
        if (this.status == 2) {
            this.commitButton.setText("提交补充材料");
        }

    }

    private void initImageOptions() {
        // The category request starts here, before the image options are built below; bindHeader
        // reads imageOptions only once the response is handled.
        this.loadFileTypes();
        // One placeholder image covers loading, an empty URI and failure, and both memory and disk
        // caching are turned on for the company logo.
        this.imageOptions = (new Builder())
                .showImageOnLoading(R.drawable.upload_material_picture)
                .showImageForEmptyUri(R.drawable.upload_material_picture)
                .showImageOnFail(R.drawable.upload_material_picture)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    public void loadFileTypes() {
//获取资料类别列表
        HashMap goodMap = new HashMap();
        goodMap.put("orderId", this.orderId);
        FileTypeListTask task = new FileTypeListTask(this, goodMap, true, this.fileTypeCallback);
        task.execute(AppConfig2.getBaseUrl() + "/do/salesman/orderFile/list-fileType");
    }

    final void loadGroupFiles(int groupIndex) {
        // The group's tag selects the category on the server; the JSONArray that comes back is
        // merged into that group by a GroupFilesCallback bound to groupIndex.
        HashMap goodMap = new HashMap();
        goodMap.put("tag", ((MaterialGroup) this.materialGroups.get(groupIndex)).getTag());
        goodMap.put("orderId", this.orderId);
        HttpPostTask task = new HttpPostTask(this, goodMap, true, new GroupFilesCallback(this, groupIndex));
        task.execute(AppConfig2.getBaseUrl() + "/do/salesman/orderFile/listByFileTag");
    }

    private void setupGroups(OrderDetail orderDetail) {
        // The groups come fresh from the OrderDetail, so each file list starts empty before the
        // "add" entry is appended below.
        this.materialGroups = orderDetail.getMaterialGroups();

        for (int i = 0; i < this.materialGroups.size(); ++i) {
            // Item type 2 is drawn as the "add material" row; sort order -1 marks it as a footer,
            // where listed files use 8.
            MaterialFile file = new MaterialFile(0);
            file.setItemType(2);
            file.setSortOrder(-1);
            ((MaterialGroup) this.materialGroups.get(i)).getFiles().add(file);
            this.trimToEightItems(i);
        }

        // Files stored locally for each tag are appended after the footer; ensureFooter then moves
        // the "add" entry back to the end.
        this.loadAttachments();
        this.adapter = new MaterialGroupAdapter(this, this.materialGroups, this.orderId);
        this.materialList.setAdapter(this.adapter);
        // With no groups there is nothing to expand; expandGroup fires the listener bound in
        // bindListeners, which collapses the other groups and requests this group's files.
        if (this.materialGroups.size() > 0) {
            this.materialList.setDividerHeight(1);
            this.materialList.expandGroup(this.expandIndex);
            this.materialList.setGroupIndicator(null);
        }

    }

    /**
     * Caps a group at 8 listed items and then appends a "more" entry (type 1) and a new "add"
     * entry (type 2). For example, 11 items shrink to 8 and end as 10 children; lists of 8 or
     * fewer items are left untouched.
     */
    private void trimToEightItems(int i) {
        ArrayList files = ((MaterialGroup) this.materialGroups.get(i)).getFiles();
        if (files.size() > 8) {
            int extra = files.size() - 8;
            for (int j = 0; j < extra; ++j) {
                // Removing index 8 repeatedly drops the tail, including any footer already at the
                // end, which is why a new "add" entry is appended afterwards.
                files.remove(8);
            }

            MaterialFile footFile = new MaterialFile(0);
            footFile.setItemType(1);
            footFile.setSortOrder(-1);
            files.add(footFile);
            MaterialFile bottomFile = new MaterialFile(0);
            bottomFile.setSortOrder(-1);
            bottomFile.setItemType(2);
            files.add(bottomFile);
        }

    }

    private void loadOrderDetail(OrderDetail orderDetail) {
        // applyOrderInfo must run first because bindHeader reads the fields it sets; setupGroups
        // runs last and replaces the list's adapter.
        this.applyOrderInfo(orderDetail);
        this.bindHeader(orderDetail);
        this.setupGroups(orderDetail);
    }

    private void bindHeader(OrderDetail orderDetail) {
        ImageLoader.getInstance().displayImage(this.logoUrl, this.logoView, this.imageOptions);
        this.companyNameView.setText(this.companyName);
        // An empty or missing product name clears the label instead of showing the prefix alone.
        if (this.productName != null && !this.productName.equals("")) {
            this.productNameView.setText("产品名称: " + this.productName);
        } else {
            this.productNameView.setText("");
        }

        // The category summary is HTML from the "materialTips" key and is rendered as styled text.
        this.tipsView.setText(Html.fromHtml(orderDetail.getSummaryHtml()));
    }

    private void applyOrderInfo(OrderDetail orderDetail) {
        this.amount = orderDetail.getAmount();
        this.logoUrl = orderDetail.getLogoUrl();
        this.companyName = orderDetail.getCompanyName();
        this.productName = orderDetail.getProductName();
        this.orderCode = orderDetail.getOrderCode();
    }

    /**
     * Shared by the back key and the title bar's left button; with unsaved changes the user must
     * confirm, otherwise the screen closes at once.
     */
    final void handleBack() {
        if (this.hasUnsavedChanges) {
            MessageDialog alarmDialog = new MessageDialog(this);
            alarmDialog.show();
            alarmDialog.setDialogTitle("提示");
            alarmDialog.setDialogMessage("当前已上传了新材料，尚未提交审核，是否确认离开?");
            alarmDialog.setPositiveButton(new LeaveDialogConfirmListener(this, alarmDialog));
            alarmDialog.setNegativeButton(new LeaveDialogCancelListener(this, alarmDialog));
        } else {
            this.finishWithResult();
        }

    }

    final void finishWithResult() {
        // Result code 115 together with the caller's row position is sent back only when a
        // position was passed in; otherwise the screen finishes with no result set.
        if (this.position != -1) {
            Intent intent = new Intent();
            intent.putExtra("position", this.position);
            this.setResult(115, intent);
        }

        this.finish();
    }

    private void loadAttachments() {
        LocalFileStore store = LocalFileStore.getInstance(this);

        for (int i = 0; i < this.materialGroups.size(); ++i) {
            // Files saved by addUploadedFile are keyed by tag and order id, so they reappear here
            // after the screen is reopened.
            ArrayList files = store.loadFiles(((MaterialGroup) this.materialGroups.get(i)).getTag(), this.orderId);
            ((MaterialGroup) this.materialGroups.get(i)).getFiles().addAll(files);
            this.ensureFooter(((MaterialGroup) this.materialGroups.get(i)).getFiles());
        }

    }

    private void addUploadedFile(int groupIndex, File savedFile, String absolutePath) {
        // A file whose name is already listed in the group is refused with a toast, and nothing is
        // saved.
        if (this.hasFileNamed(groupIndex, savedFile.getName())) {
            Toast.makeText(this, "该文件已上传或正在上传", Toast.LENGTH_SHORT).show();
        } else {
            MaterialFile newFile = new MaterialFile(5);
            newFile.setFile(savedFile);
            newFile.setFileName(savedFile.getName());
            newFile.setSourcePath(absolutePath);
            newFile.setTitle(savedFile.getName());
            // The local and thumbnail URLs are the same file URI, built from the path of the copy
            // in the materials directory.
            newFile.setLocalUrl("file:///" + savedFile.getPath());
            newFile.setThumbUrl("file:///" + savedFile.getPath());
            // Sort order 8 matches the entries built from server files in GroupFilesCallback;
            // footers use -1.
            newFile.setSortOrder(8);
            newFile.setTag(((MaterialGroup) this.materialGroups.get(groupIndex)).getTag());
            newFile.setOrderId(this.orderId);
            newFile.setGroupName(((MaterialGroup) this.materialGroups.get(groupIndex)).getName());
            newFile.setCreateTime(System.currentTimeMillis());
            int tailIndex = savedFile.getName().lastIndexOf(".");
            // A name with no dot has no extension to classify, so the file is rejected after the
            // MaterialFile has already been built.
            if (tailIndex < 0) {
                Toast.makeText(this, "暂不支持该类型文件", Toast.LENGTH_SHORT).show();
            } else {
                String suffix = savedFile.getName().substring(tailIndex, savedFile.getName().length()).toLowerCase();
                // The lowercased extension picks the item type: gif, bmp, jpeg, jpg and png give
                // 0; doc and docx give 3; pdf gives 4; tar, zip, gtar, gz and rar give 5; anything
                // else gives 6.
                if (!suffix.equalsIgnoreCase(".gif") && !suffix.equalsIgnoreCase(".bmp") && !suffix.equalsIgnoreCase(".jpeg") && !suffix.equalsIgnoreCase(".jpg") && !suffix.equalsIgnoreCase(".png")) {
                    if (!suffix.equalsIgnoreCase(".doc") && !suffix.equalsIgnoreCase(".docx")) {
                        if (suffix.equalsIgnoreCase(".pdf")) {
                            newFile.setItemType(4);
                        } else if (!suffix.equalsIgnoreCase(".tar") && !suffix.equalsIgnoreCase(".zip") && !suffix.equalsIgnoreCase(".gtar") && !suffix.equalsIgnoreCase(".gz") && !suffix.equalsIgnoreCase(".rar")) {
                            newFile.setItemType(6);
                        } else {
                            newFile.setItemType(5);
                        }
                    } else {
                        newFile.setItemType(3);
                    }
                } else {
                    newFile.setItemType(0);
                }

                // The entry is persisted before it is listed, so loadAttachments and
                // GroupFilesCallback can find it again for this tag and order.
                LocalFileStore localStorage = LocalFileStore.getInstance(this);
                localStorage.saveFile(newFile);
                ((MaterialGroup) this.materialGroups.get(groupIndex)).getFiles().add(newFile);
                // Appending the new file put it after the "add" entry, so the footer is moved back
                // to the end before the list is redrawn.
                this.ensureFooter(((MaterialGroup) this.materialGroups.get(groupIndex)).getFiles());
                this.refreshAdapter();
            }
        }

    }

    private boolean hasFileNamed(int groupIndex, String fileName) {
        // Checks every item in the group, footers included; items with a null name never match.
        ArrayList files = ((MaterialGroup) this.materialGroups.get(groupIndex)).getFiles();
        boolean exists = false;

        for (int i = 0; i < files.size(); ++i) {
            if (((MaterialFile) files.get(i)).getFileName() != null && ((MaterialFile) files.get(i)).getFileName().equals(fileName)) {
                exists = true;
            }
        }

        return exists;
    }

    final void showTipsDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.show();
        dialog.setDialogTitle("特别提醒");
        // The message is passed as HTML paragraphs, each one a separate tip about naming, the
        // "other" category and the supported formats.
        dialog.setDialogMessage("<p>1.分类上传客户资料,并为上传的材料准确命名,机构就能更快的完成审核;</p>\n<p>2.如果所有材料在一个pdf或压缩文件里,请上传至\"其他\";</p><p>3.支持图片(jpg/bmp)、文档(pdf/doc)、压缩包(rar/zip)格式的材料上传;</p>");
        dialog.setSingleButton();
        dialog.setPositiveButton(new TipsDialogConfirmListener(this, dialog));
    }

    /**
     * Shown after a successful submit when no group held anything besides its "add" entry; its
     * button also closes the screen.
     */
    final void showNoMaterialDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.show();
        dialog.setDialogTitle("提交审核成功");
        dialog.setDialogMessage("由于您没有上传任何材料，为了顺利促成您的单，稍后小易客服会联系您，请保持手机通畅。");
        dialog.setSingleButton();
        dialog.setPositiveButton("知道了", new NoMaterialDialogCallback(this, dialog));
    }

    /**
     * Shown after a successful submit when at least one group had a listed file; its button closes
     * the screen.
     */
    final void showAuditSuccessDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.show();
        dialog.setDialogTitle("提交审核成功");
        dialog.setDialogMessage("系统将第一时间反馈机构交单初审结果");
        dialog.setSingleButton();
        dialog.setPositiveButton("知道了", new AuditDialogCallback(this, dialog));
    }

    private void showRenameDialog(File source, int groupIndex) {
        InputDialog inputDialog = new InputDialog(this);
        inputDialog.show();
        // The name is split on dots, with the first part used as the base and the second as the
        // extension; the base is URI-decoded because onActivityResult encoded pendingFileName. For
        // example, "a%20b.jpg" gives "a b" and "jpg".
        String[] parts = source.getName().split("\\.");
        String suffix = parts[1];
        String baseName = Uri.decode(parts[0]);
        inputDialog.getEditText().setText(baseName);
        inputDialog.initInput();
        inputDialog.setTitleText("提示");
        inputDialog.setSuffix("." + suffix);
        inputDialog.setOnConfirmListener(new RenameDialogCallback(this, source, inputDialog, suffix, groupIndex));
    }

    final void submitMaterials() {
        // Each group's list ends with an "add" entry, so a size above 1 means the group has at
        // least one listed file.
        this.hasMultiFileGroup = false;

        for (int i = 0; i < this.materialGroups.size(); ++i) {
            if (((MaterialGroup) this.materialGroups.get(i)).getFiles().size() > 1) {
                this.hasMultiFileGroup = true;
            }
        }

        HashMap params = new HashMap();
        // Supplementary mode only marks the order's files with status 2; normal mode sends the
        // order id as "id" together with the amount from the dialog. Both modes report back to
        // submitCallback.
        if (this.status == 2) {
            params.put("orderId", this.orderId);
            params.put("fileStatus", 2);
            HttpPostTask task = new HttpPostTask(this, params, true, this.submitCallback);
            task.execute(AppConfig2.getBaseUrl() + "/do/salesman/orderRecord/update-fileStatus");
        } else {
            params.put("id", this.orderId);
            params.put("amount", this.amount);
            HttpPostTask task = new HttpPostTask(this, params, true, this.submitCallback);
            task.execute(AppConfig2.getBaseUrl() + "/do/salesman/order/update-check");
        }

    }

    /**
     * The file index counts footer entries too, and the adapter is not refreshed here, so the
     * caller must call refreshAdapter.
     */
    public void removeFile(int groupIndex, int fileIndex) {
        ((MaterialGroup) this.materialGroups.get(groupIndex)).getFiles().remove(fileIndex);
    }

    /**
     * A positive value overrides the default file type that MaterialGroup.getFileTypeId reports
     * for uploads from this group.
     */
    public void setFileGroup(int groupType, int groupIndex) {
        ((MaterialGroup) this.materialGroups.get(groupIndex)).setGroupType(groupType);
    }

    public void setPendingFileName(String pendingFileName) {
        this.pendingFileName = pendingFileName;
    }

    private void showNewFileDialog(File source, int groupIndex) {
        InputDialog inputDialog = new InputDialog(this);
        inputDialog.show();
        // The extension is everything after the last dot; onActivityResult has already rejected
        // names that have none.
        String suffix = source.getName().substring(source.getName().lastIndexOf(".") + 1);
        // The default name is the cleaned prefix followed by the current time in milliseconds,
        // such as "LiMing" plus the millisecond timestamp, so repeated picks get different names.
        String defaultName = this.fileNamePrefix + System.currentTimeMillis();
        inputDialog.getEditText().setText(defaultName);
        inputDialog.initInput();
        inputDialog.setTitleText("提示");
        inputDialog.setSuffix("." + suffix);
        inputDialog.setOnConfirmListener(new NewFileDialogCallback(this, groupIndex, source, inputDialog, suffix));
    }

    /**
     * Moves the "add" entry (item type 2) to the end of the list, reusing the one already present,
     * or appends a fresh one when the list has none.
     */
    private void ensureFooter(ArrayList itemList) {
        MaterialFile footer = new MaterialFile(0);
        footer.setSortOrder(-1);
        footer.setItemType(2);

        for (int i = 0; i < itemList.size(); ++i) {
            if (((MaterialFile) itemList.get(i)).getItemType() == 2) {
                footer = (MaterialFile) itemList.get(i);
                itemList.remove(i);
            }
        }

        itemList.add(footer);
    }

    private void showAmountDialog(Double currentTotal) {
        AmountInputDialog amountDialog = new AmountInputDialog(this);
        amountDialog.show();
        amountDialog.enableAmountInput();
        amountDialog.showKeyboard();
        amountDialog.setTitleText("提示");
        // A zero amount leaves the box empty; otherwise the double is shown through string
        // concatenation, so 50000 appears as "50000.0".
        amountDialog.setInputText(currentTotal.doubleValue() == 0.0D ? "" : "" + currentTotal);
        amountDialog.setOnConfirmListener(new AmountDialogCallback(this, amountDialog));
    }

    public void setFileNamePrefix(String fileNamePrefix) {
        this.fileNamePrefix = fileNamePrefix;
        this.fileNamePrefix = this.fileNamePrefix.replaceAll("[^a-zA-Z_\\u4e00-\\u9fa5]", "");
    }

    public String getCustomerName() {
        return this.customerName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without mounted external storage, only a toast is shown and the SSO handler below is
        // skipped as well.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "请检查SD卡有没有插入！", Toast.LENGTH_SHORT).show();
        } else {
            // A cancelled pick skips the upload branch but still reaches the SSO handler below.
            if (resultCode == RESULT_OK) {
                int groupIndex;
                if (requestCode % 2 == 0) {
                    // Reverses index*10+2; for example, request code 32 gives group (32-2)/10 = 3.
                    groupIndex = (requestCode - 2) / 10;
                    if (data != null) {
                        // The picked content URI is resolved to a filesystem path; a null Intent
                        // leaves nothing to process.
                        String tempFile = FilePathResolver.getPath(this, data.getData());
                        File sFile = new File(tempFile);
                        // The file is offered for naming only if its name has an extension and
                        // FileTypeUtil rejects it as neither executable nor a forbidden type.
                        if (sFile.getName().lastIndexOf(".") >= 0 && !FileTypeUtil.isExecutableFile(tempFile) && !FileTypeUtil.isForbiddenType(tempFile)) {
                            this.showNewFileDialog(sFile, groupIndex);
                        } else {
                            Toast.makeText(this, "不支持该类型文件", Toast.LENGTH_SHORT).show();
                            // Returning here also skips the SSO handler.
                            return;
                        }
                    }
                } else {
                    // Reverses index*10+1; for example, request code 31 gives group 3.
                    groupIndex = (requestCode - 1) / 10;
                    // The name is URI-encoded to build the path, and showRenameDialog decodes it
                    // again for display.
                    String path = AppConfig2.localStoragePath + Uri.encode(this.pendingFileName);
                    File file = new File(path);
                    if (path.lastIndexOf(".") >= 0) {
                        this.showRenameDialog(file, groupIndex);
                    } else {
                        Toast.makeText(this, "不支持该类型文件", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

            // The share library picks its SSO handler by result code and is given every result,
            // including file picks.
            UMSsoHandler ssoHandler = ShareHelper.getInstance(this).getSocialService().getConfig().getSsoHandler(resultCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // AppConfig2.needRefresh is a shared static flag; the categories are reloaded once and the
        // flag is cleared, so later resumes do not reload again.
        if (AppConfig2.needRefresh) {
            this.loadFileTypes();
            AppConfig2.needRefresh = false;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so it never reaches the default finish; other keys go on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.handleBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public String getOrderCode() {
        return this.orderCode;
    }

    public void refreshAdapter() {
        // Used after any change to a group's file list or upload state.
        this.adapter.notifyChanged();
    }

    public void markChanged() {
        this.hasUnsavedChanges = true;
    }

    public void markGroupUploading(int groupIndex) {
        // Only moves a group from 0 to 1, so a group already at 1 keeps its "new upload" label.
        if (((MaterialGroup) this.materialGroups.get(groupIndex)).getUploadState() == 0) {
            ((MaterialGroup) this.materialGroups.get(groupIndex)).setUploadState(1);
        }

    }

    /** 订单的材料分类：机构、产品、金额、材料说明和各分类 */
    private static class OrderDetail {
        /**
         * The parsed response is held as it is, and each getter reads its key on demand, with
         * optString's empty-string default for a missing key.
         */
        private final JSONObject json;
        private final ArrayList materialGroups = new ArrayList();

        OrderDetail(JSONObject json) {
            this.json = json;
            // A missing "groups" array gives an empty list instead of an error.
            JSONArray groups = json.optJSONArray("groups");
            for (int i = 0; groups != null && i < groups.length(); i++) {
                materialGroups.add(new MaterialGroup(groups.optJSONObject(i)));
            }
        }

        ArrayList getMaterialGroups() {
            return materialGroups;
        }

        double getAmount() {
            // Falls back to 0 when the key is absent, which leaves the amount dialog empty.
            return json.optDouble("amount", 0);
        }

        String getLogoUrl() {
            return json.optString("logoUrl");
        }

        String getCompanyName() {
            return json.optString("companyName");
        }

        String getProductName() {
            return json.optString("productName");
        }

        String getOrderCode() {
            return json.optString("orderCode");
        }

        String getSummaryHtml() {
            return json.optString("materialTips");
        }
    }

    /** 一个材料分类：tag、名称、其下的材料类型和列出的文件；uploadState 0未上传、1有上传 */
    private static class MaterialGroup {
        private final int tag;
        private final String name;
        /**
         * The "items" array of this category; its first entry supplies the default file type id.
         */
        private final JSONArray fileTypes;
        private final ArrayList files = new ArrayList();
        /**
         * Zero until setFileGroup stores a positive choice.
         */
        private int groupType;
        private int uploadState;

        MaterialGroup(JSONObject json) {
            tag = json.optInt("tag");
            name = json.optString("name");
            fileTypes = json.optJSONArray("items");
            uploadState = json.optInt("hasNewFile");
        }

        int getTag() {
            return tag;
        }

        String getName() {
            return name;
        }

        ArrayList getFiles() {
            return files;
        }

        void setGroupType(int groupType) {
            this.groupType = groupType;
        }

        /** 上传时的材料类型：选过的，否则该分类的第一种 */
        int getFileTypeId() {
            // A positive groupType wins; otherwise the id of the first item is used. For example,
            // items [{id:7},{id:9}] give 7, and with no items the value of groupType is returned
            // as it stands.
            if (groupType > 0 || fileTypes == null || fileTypes.length() == 0) {
                return groupType;
            }
            return fileTypes.optJSONObject(0).optInt("id");
        }

        int getUploadState() {
            return uploadState;
        }

        void setUploadState(int uploadState) {
            this.uploadState = uploadState;
        }
    }

    /** 查询材料分类：把datas读成OrderDetail交给回调 */
    private static class FileTypeListTask extends HttpPostTask {
        private final ResultCallback resultCallback;

        FileTypeListTask(Context context, Map params, boolean showProgress, ResultCallback callback) {
            super(context, params, showProgress, callback);
            this.resultCallback = callback;
        }

        @Override
        protected void onSuccess(Object datas) {
            resultCallback.onSuccess(new OrderDetail((JSONObject) datas));
        }
    }

    /** 材料分类到了：显示订单和各分类 */
    private static class FileTypeCallback implements ResultCallback {
        private final CommitMaterialActivity activity;

        FileTypeCallback(CommitMaterialActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object object) {
            // Kept on the activity so that the share button can read the product and company
            // names.
            activity.orderDetail = (OrderDetail) object;
            activity.loadOrderDetail(activity.orderDetail);
        }
    }

    /** 一个分类在服务器上的文件到了：列出它们和本机加入、还没到服务器的文件 */
    private static class GroupFilesCallback implements ResultCallback {
        private final CommitMaterialActivity activity;
        private final int groupIndex;

        GroupFilesCallback(CommitMaterialActivity activity, int groupIndex) {
            this.activity = activity;
            this.groupIndex = groupIndex;
        }

        @Override
        public void onSuccess(Object object) {
            MaterialGroup group = (MaterialGroup) activity.materialGroups.get(groupIndex);
            ArrayList files = group.getFiles();
            // The list is rebuilt from scratch each time, dropping the earlier entries and
            // footers.
            files.clear();
            ArrayList names = new ArrayList();
            JSONArray list = (JSONArray) object;
            for (int i = 0; i < list.length(); i++) {
                MaterialFile file = new MaterialFile(0);
                file.setFileName(list.optJSONObject(i).optString("fileName"));
                file.setTitle(file.getFileName());
                file.setTag(group.getTag());
                file.setOrderId(activity.orderId);
                file.setSortOrder(8);
                files.add(file);
                names.add(file.getFileName());
            }
            ArrayList local = LocalFileStore.getInstance(activity).loadFiles(group.getTag(), activity.orderId);
            // Local files whose names the server already returned are skipped, so a file that has
            // finished uploading is not listed twice.
            for (int i = 0; i < local.size(); i++) {
                if (!names.contains(((MaterialFile) local.get(i)).getFileName())) {
                    files.add(local.get(i));
                }
            }
            // The footer is added before trimming, so a group with more than 8 entries ends with
            // "more" and then "add".
            activity.ensureFooter(files);
            activity.trimToEightItems(groupIndex);
            activity.refreshAdapter();
        }
    }

    /** 展开一个分类：收起其他的，取它的文件 */
    private static class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
        private final CommitMaterialActivity activity;

        GroupExpandListener(CommitMaterialActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onGroupExpand(int groupPosition) {
            for (int i = 0; i < activity.materialGroups.size(); i++) {
                if (i != groupPosition) {
                    activity.materialList.collapseGroup(i);
                }
            }
            activity.expandIndex = groupPosition;
            activity.loadGroupFiles(groupPosition);
        }
    }

    /** 分类和其中的文件；“添加”项选文件，“查看更多”项看该分类的全部文件 */
    private static class MaterialGroupAdapter extends BaseExpandableListAdapter {
        private final CommitMaterialActivity activity;
        private final ArrayList groups;
        private final int orderId;

        MaterialGroupAdapter(CommitMaterialActivity activity, ArrayList groups, int orderId) {
            this.activity = activity;
            this.groups = groups;
            this.orderId = orderId;
        }

        /**
         * Exposes notifyDataSetChanged to refreshAdapter.
         */
        void notifyChanged() {
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The footer entries are counted as children.
            return ((MaterialGroup) groups.get(groupPosition)).getFiles().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return ((MaterialGroup) groups.get(groupPosition)).getFiles().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Positions serve as ids, and hasStableIds returns false, because the lists are
            // rebuilt in place.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A new view is inflated on every call, and convertView is ignored.
            TextView view = (TextView) View.inflate(activity, R.layout.item_material_file, null);
            MaterialGroup group = (MaterialGroup) groups.get(groupPosition);
            // The padding of 24 is in pixels and the text size of 16 is in scaled pixels.
            view.setPadding(24, 0, 0, 0);
            view.setTextSize(16);
            view.setText(group.getName() + (group.getUploadState() == 1 ? "（有新上传）" : ""));
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TextView view = (TextView) View.inflate(activity, R.layout.item_material_file, null);
            MaterialFile file = (MaterialFile) getChild(groupPosition, childPosition);
            // Item type 2 becomes the clickable "add material" row, item type 1 the "view more"
            // row, and every other type shows the file title with no click handler.
            if (file.getItemType() == 2) {
                view.setText("＋ 添加材料");
                view.setTextColor(activity.getResources().getColor(R.color.main_color));
                view.setOnClickListener(new AddFileClickListener(activity, groupPosition));
            } else if (file.getItemType() == 1) {
                view.setText("查看更多");
                view.setOnClickListener(new MoreFilesClickListener(activity, ((MaterialGroup) groups.get(groupPosition)).getTag(), orderId));
            } else {
                view.setText(file.getTitle());
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /** 添加材料：文件名以客户姓名开头，选一个文件（请求码为分类下标*10+2） */
    private static class AddFileClickListener implements View.OnClickListener {
        private final CommitMaterialActivity activity;
        private final int groupIndex;

        AddFileClickListener(CommitMaterialActivity activity, int groupIndex) {
            this.activity = activity;
            this.groupIndex = groupIndex;
        }

        @Override
        public void onClick(View v) {
            // A null customer name becomes an empty prefix, because setFileNamePrefix calls
            // replaceAll on the value.
            activity.setFileNamePrefix(activity.getCustomerName() == null ? "" : activity.getCustomerName());
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Encodes the group in the request code; for example, group 3 starts request 32, which
            // onActivityResult maps back to group 3.
            activity.startActivityForResult(intent, groupIndex * 10 + 2);
        }
    }

    /** 查看更多：该分类的全部文件（按审核状态） */
    private static class MoreFilesClickListener implements View.OnClickListener {
        private final CommitMaterialActivity activity;
        private final int tag;
        private final int orderId;

        MoreFilesClickListener(CommitMaterialActivity activity, int tag, int orderId) {
            this.activity = activity;
            this.tag = tag;
            this.orderId = orderId;
        }

        @Override
        public void onClick(View v) {
            // The group's tag is passed as the file type extra, so the next screen lists that
            // category's files for this order.
            Intent intent = new Intent(activity, ExamineMaterialActivity.class);
            intent.putExtra("orderid", orderId);
            intent.putExtra("orderfiletypid", tag);
            activity.startActivity(intent);
        }
    }

    /**
     * 命名框确定：把文件以输入的名称（加原扩展名）存到材料目录，列进分类，并排进上传队列传给订单
     */
    private static class NewFileDialogCallback implements View.OnClickListener {
        final CommitMaterialActivity activity;
        final int groupIndex;
        final File source;
        final InputDialog dialog;
        final String suffix;

        NewFileDialogCallback(CommitMaterialActivity activity, int groupIndex, File source, InputDialog dialog, String suffix) {
            this.activity = activity;
            this.groupIndex = groupIndex;
            this.source = source;
            this.dialog = dialog;
            this.suffix = suffix;
        }

        @Override
        public void onClick(View v) {
            // The text is trimmed first, so a name made only of spaces counts as empty and the
            // dialog stays open.
            String name = dialog.getEditText().getText().toString().trim();
            if (name.equals("")) {
                Toast.makeText(activity, "请输入文件名称", Toast.LENGTH_SHORT).show();
                return;
            }
            // The copy is named from the typed name plus the original extension and placed in the
            // materials directory.
            File saved = new File(AppConfig2.localStoragePath, name + "." + suffix);
            // When the source is already the destination, as in the rename flow, nothing is
            // copied.
            if (!saved.getAbsolutePath().equals(source.getAbsolutePath())) {
                // An existing file is refused only if this group already lists the name; an
                // unlisted file at that path is overwritten by the copy.
                if (saved.exists() && activity.hasFileNamed(groupIndex, saved.getName())) {
                    Toast.makeText(activity, "该文件已上传或正在上传", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // If the copy fails, the dialog stays open and nothing is listed or queued.
                    copy(source, saved);
                } catch (IOException e) {
                    Toast.makeText(activity, "文件读取失败", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            dialog.dismiss();
            // Checked before addUploadedFile lists the file, so an already-listed name is neither
            // listed again nor queued a second time.
            boolean known = activity.hasFileNamed(groupIndex, saved.getName());
            activity.addUploadedFile(groupIndex, saved, source.getAbsolutePath());
            if (known || saved.getName().lastIndexOf(".") < 0) {
                return;
            }
            MaterialGroup group = (MaterialGroup) activity.materialGroups.get(groupIndex);
            // The task carries the file's size and path, the group's file type and tag, and the
            // upload endpoint, and it allows up to 5 retries.
            UploadTask task = new UploadTask();
            task.setFileSize(saved.length());
            task.setFilePath(saved.getAbsolutePath());
            task.setMaterialName(saved.getName());
            task.setOrderFileTypeId(group.getFileTypeId());
            task.setOrderId(activity.orderId);
            task.setTag(group.getTag());
            task.setTagName(group.getName());
            task.setTaskType(5);
            task.setMaxRetries(5);
            task.setUploadUrl(AppConfig2.getBaseUrl() + "/do/salesman/orderFile/order-file-add");
            task.setStatus(0);
            // UploadMaterialState is a shared instance; the task is added to its queue and the
            // queue is started only if it is not already running.
            UploadMaterialState state = UploadMaterialState.getInstance();
            state.setContext(activity);
            state.addTask(task);
            if (!state.isRunning()) {
                state.start();
            }
            // Marks the screen as having unsaved changes and gives the group its "new upload"
            // label before the list is redrawn.
            activity.markChanged();
            activity.markGroupUploading(groupIndex);
            activity.refreshAdapter();
        }

        private static void copy(File from, File to) throws IOException {
            // Creates the materials directory if needed.
            to.getParentFile().mkdirs();
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int count;
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
                out.close();
            }
        }
    }

    /** 拍下的照片命名后同样存下、列出并上传 */
    private static class RenameDialogCallback extends NewFileDialogCallback {
        /**
         * Reuses the whole confirm flow; only the order of the constructor arguments differs.
         */
        RenameDialogCallback(CommitMaterialActivity activity, File source, InputDialog dialog, String suffix, int groupIndex) {
            super(activity, groupIndex, source, dialog, suffix);
        }
    }

    /** 提交审核：补充材料直接提交，否则先填贷款金额 */
    private static class CommitClickListener implements View.OnClickListener {
        private final CommitMaterialActivity activity;

        CommitClickListener(CommitMaterialActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Before the categories have arrived, the tap is ignored.
            if (activity.materialGroups == null) {
                return;
            }
            // Supplementary mode submits at once; otherwise the amount has to be confirmed first.
            if (activity.status == 2) {
                activity.submitMaterials();
            } else {
                activity.showAmountDialog(activity.amount);
            }
        }
    }

    /** 金额填好后确定：记下金额，提交审核 */
    private static class AmountDialogCallback implements View.OnClickListener {
        private final CommitMaterialActivity activity;
        private final AmountInputDialog dialog;

        AmountDialogCallback(CommitMaterialActivity activity, AmountInputDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            try {
                // Empty or non-numeric text throws NumberFormatException, which shows a toast and
                // leaves the dialog open.
                activity.amount = Double.parseDouble(dialog.getEditText().getText().toString().trim());
            } catch (NumberFormatException e) {
                Toast.makeText(activity, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                return;
            }
            dialog.dismiss();
            activity.submitMaterials();
        }
    }

    /** 提交成功：有材料时提示等待初审，没有材料时提示客服会联系 */
    private static class SubmitCallback implements ResultCallback {
        private final CommitMaterialActivity activity;

        SubmitCallback(CommitMaterialActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object object) {
            // The unsaved-changes flag and the shared new-upload flag are cleared only when the
            // submit succeeds.
            activity.hasUnsavedChanges = false;
            UploadMaterialState.getInstance().setHasNewUpload(false);
            // The flag was computed in submitMaterials when the request was sent.
            if (activity.hasMultiFileGroup) {
                activity.showAuditSuccessDialog();
            } else {
                activity.showNoMaterialDialog();
            }
        }
    }

    /** “知道了”：离开 */
    private static class AuditDialogCallback implements View.OnClickListener {
        private final CommitMaterialActivity activity;
        private final MessageDialog dialog;

        AuditDialogCallback(CommitMaterialActivity activity, MessageDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The dialog is dismissed before finishWithResult, so it does not stay attached to the
            // finishing screen.
            dialog.dismiss();
            activity.finishWithResult();
        }
    }

    /**
     * Behaves exactly like AuditDialogCallback: dismiss, then finish with the result.
     */
    private static class NoMaterialDialogCallback extends AuditDialogCallback {
        NoMaterialDialogCallback(CommitMaterialActivity activity, MessageDialog dialog) {
            super(activity, dialog);
        }
    }

    /** 有新材料未提交时确认离开 */
    private static class LeaveDialogConfirmListener implements View.OnClickListener {
        private final CommitMaterialActivity activity;
        private final MessageDialog dialog;

        LeaveDialogConfirmListener(CommitMaterialActivity activity, MessageDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // The flag is cleared so that nothing asks again while the screen closes.
            activity.hasUnsavedChanges = false;
            activity.finishWithResult();
        }
    }

    /** 关闭对话框 */
    private static class LeaveDialogCancelListener implements View.OnClickListener {
        private final MessageDialog dialog;

        LeaveDialogCancelListener(CommitMaterialActivity activity, MessageDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Only dismisses the tips dialog.
     */
    private static class TipsDialogConfirmListener extends LeaveDialogCancelListener {
        TipsDialogConfirmListener(CommitMaterialActivity activity, MessageDialog dialog) {
            super(activity, dialog);
        }
    }

    /** 材料说明旁的提示：特别提醒 */
    private static class TipsClickListener implements View.OnClickListener {
        private final CommitMaterialActivity activity;

        TipsClickListener(CommitMaterialActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.showTipsDialog();
        }
    }

    /** 获取模板 */
    private static class SampleClickListener implements View.OnClickListener {
        private final CommitMaterialActivity activity;

        SampleClickListener(CommitMaterialActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, GetTemplateActivity.class);
            // The order id is passed under the same "orderid" key this screen reads.
            intent.putExtra("orderid", activity.orderId);
            activity.startActivity(intent);
        }
    }

    /** 返回：有新材料未提交时先确认 */
    private static class LeftButtonClickListener implements View.OnClickListener {
        private final CommitMaterialActivity activity;

        LeftButtonClickListener(CommitMaterialActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.handleBack();
        }
    }

    /** 右上角：分享产品 */
    private static class RightButtonClickListener implements View.OnClickListener {
        private final CommitMaterialActivity activity;

        RightButtonClickListener(CommitMaterialActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Does nothing until the categories response has supplied the order detail.
            if (activity.orderDetail == null) {
                return;
            }
            ShareHelper share = ShareHelper.getInstance(activity);
            share.setTitle(activity.orderDetail.getProductName());
            share.setContent(activity.orderDetail.getCompanyName());
            // The shared link is the base URL, with the product name as the title and the company
            // name as the text.
            share.setUrl(AppConfig2.getBaseUrl());
            share.prepare();
            share.showAtView(v);
        }
    }
}
