package com.product.yiqianzhuang.activity.uploadmaterial;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.e.a.b.Builder;
import com.e.a.b.DisplayImageOptions;
import com.e.a.b.ImageLoader;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.data.InputDialog;
import com.product.yiqianzhuang.data.LocalFileStore;
import com.product.yiqianzhuang.filechoose.FilePathResolver;
import com.product.yiqianzhuang.net.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.FileTypeUtil;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.ShareHelper;
import com.product.yiqianzhuang.widget.dialog.LoadingDialog;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CommitMaterialActivity extends BaseActivity {
    private final int requestCode = 100;
    ArrayList materialGroups;
    int orderId;
    private int status;
    int expandIndex = 0;
    private String pendingFileName;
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
    double amount;
    private DisplayImageOptions imageOptions;
    OrderDetail orderDetail;
    MaterialGroupAdapter adapter;
    ExpandableListView materialList;
    boolean hasUnsavedChanges = false;
    private ImageView tipsIconView;
    private Button commitButton;
    boolean hasMultiFileGroup;
    private ResultCallback submitCallback = new SubmitCallback(this);
    private ResultCallback fileTypeCallback = new FileTypeCallback(this);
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
        // -1 marks a missing order id. Status defaults to 0, and 2 switches the page to
        // supplementary mode.
        this.orderId = this.getIntent().getIntExtra("orderid", -1);
        this.customerName = this.getIntent().getStringExtra("customerName");
        this.position = this.getIntent().getIntExtra("position", -1);
        this.status = this.getIntent().getIntExtra("status", 0);
    }

    private void initHeaderViews() {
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
        // In supplementary mode the same button submits through the file-status endpoint in
        // submitMaterials.
        if (this.status == 2) {
            this.commitButton.setText("提交补充材料");
        }

    }

    private void initImageOptions() {
        // Starts the asynchronous file-type request. The list is filled from its callback.
        this.initViews();
        this.imageOptions = (new Builder())
                .a(R.drawable.upload_material_picture)
                .b(R.drawable.upload_material_picture)
                .c(R.drawable.upload_material_picture)
                .a(true)
                .b(true)
                .c(true)
                .a();
    }

    public void initViews() {
//获取资料类别列表
        HashMap goodMap2 = new HashMap();
        goodMap2.put("orderId", this.orderId);
        FileTypeListTask task2 = new FileTypeListTask(this, goodMap2, true, this.fileTypeCallback);
        task2.execute(new String[]{AppConfig2.getBaseUrl() + "/do/salesman/orderFile/list-fileType"});
    }

    final void loadGroupFiles(int groupIndex) {
        HashMap goodMap = new HashMap();
        // Asks for the files of one group by its tag. The group index travels with the callback so
        // the result goes back to the right group.
        goodMap.put("tag", ((MaterialGroup) this.materialGroups.get(groupIndex)).getTag());
        goodMap.put("orderId", this.orderId);
        HttpPostTask task = new HttpPostTask(this, goodMap, true, new GroupFilesCallback(this, groupIndex));
        task.execute(new String[]{AppConfig2.getBaseUrl() + "/do/salesman/orderFile/listByFileTag"});
    }

    private void setupGroups(OrderDetail orderDetail) {
        this.materialGroups = orderDetail.getMaterialGroups();

        // The footer is added before trimming, so it counts toward the 8. Local attachments are
        // added after that in loadAttachments, which moves the footer back to the end.
        for (int i = 0; i < this.materialGroups.size(); ++i) {
            MaterialFile file = new MaterialFile(0);
            file.setItemType(2);
            file.setSortOrder(-1);
            ((MaterialGroup) this.materialGroups.get(i)).getFiles().add(file);
            this.trimToEightItems(i);
        }

        this.loadAttachments();
        this.adapter = new MaterialGroupAdapter(this, this.materialGroups, this.orderId);
        this.materialList.setAdapter(this.adapter);
        // expandGroup needs a valid index, so expansion only happens when at least one group
        // exists.
        if (this.materialGroups.size() > 0) {
            this.materialList.setDividerHeight(1);
            this.materialList.expandGroup(this.expandIndex);
            this.materialList.setGroupIndicator(null);
        }

    }

    /**
     * Keeps only the first 8 entries, then appends a type-1 item and a new type-2 footer. For
     * example, 11 entries lose 3 and end with 10.
     */
    private void trimToEightItems(int i) {
        ArrayList files = ((MaterialGroup) this.materialGroups.get(i)).getFiles();
        if (files.size() > 8) {
            int extra = files.size() - 8;
            for (int j = 0; j < extra; ++j) {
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
        this.applyOrderInfo(orderDetail);
        this.bindHeader(orderDetail);
        this.setupGroups(orderDetail);
    }

    private void bindHeader(OrderDetail orderDetail) {
        ImageLoader.getInstance().displayImage(this.logoUrl, this.logoView, this.imageOptions);
        this.companyNameView.setText(this.companyName);
        // A null or empty product name clears the line instead of showing the label alone.
        if (this.productName != null && !this.productName.equals("")) {
            this.productNameView.setText("产品名称: " + this.productName);
        } else {
            this.productNameView.setText("");
        }

        this.tipsView.setText(Html.fromHtml(orderDetail.getSummaryHtml()));
    }

    private void applyOrderInfo(OrderDetail orderDetail) {
        this.amount = orderDetail.getAmount();
        this.logoUrl = orderDetail.getLogoUrl();
        this.companyName = orderDetail.getCompanyName();
        this.productName = orderDetail.getProductName();
        this.orderCode = orderDetail.getOrderCode();
    }

    final void handleBack() {
        // hasUnsavedChanges is set only through markChanged. Leaving then needs confirmation from
        // the dialog.
        if (this.hasUnsavedChanges) {
            MessageDialog alarmDialog = new MessageDialog(this);
            alarmDialog.show();
            alarmDialog.setTitle("提示");
            alarmDialog.setContent("当前已上传了新材料，尚未提交审核，是否确认离开?");
            alarmDialog.setConfirmListener(new LeaveDialogConfirmListener(this, alarmDialog));
            alarmDialog.setCancelListener(new LeaveDialogCancelListener(this, alarmDialog));
        } else {
            this.finishWithResult();
        }

    }

    final void finishWithResult() {
        // Result code 115 with the list position is sent only when the caller supplied a position.
        // Otherwise the activity finishes without setting a result.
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
            ArrayList files = store.loadFiles(((MaterialGroup) this.materialGroups.get(i)).getTag(), this.orderId);
            ((MaterialGroup) this.materialGroups.get(i)).getFiles().addAll(files);
            this.ensureFooter(((MaterialGroup) this.materialGroups.get(i)).getFiles());
        }

    }

    private void addUploadedFile(int groupIndex, File savedFile, String absolutePath) {
        // Names are compared only within this group. A same-named file in another group is still
        // accepted.
        if (this.hasFileNamed(groupIndex, savedFile.getName())) {
            Toast.makeText(this, "该文件已上传或正在上传", Toast.LENGTH_SHORT).show();
        } else {
            MaterialFile newFile = new MaterialFile(5);
            newFile.setFile(savedFile);
            newFile.setFileName(savedFile.getName());
            newFile.setSourcePath(absolutePath);
            newFile.setTitle(savedFile.getName());
            newFile.setLocalUrl("file:///" + savedFile.getPath());
            newFile.setThumbUrl("file:///" + savedFile.getPath());
            // Real files use sort order 8, while the placeholder items use -1.
            newFile.setSortOrder(8);
            newFile.setTag(((MaterialGroup) this.materialGroups.get(groupIndex)).getTag());
            newFile.setOrderId(this.orderId);
            newFile.setGroupName(((MaterialGroup) this.materialGroups.get(groupIndex)).getName());
            newFile.setCreateTime(System.currentTimeMillis());
            int tailIndex = savedFile.getName().lastIndexOf(".");
            if (tailIndex < 0) {
                Toast.makeText(this, "暂不支持该类型文件", Toast.LENGTH_SHORT).show();
            } else {
                String suffix = savedFile.getName().substring(tailIndex, savedFile.getName().length()).toLowerCase();
                // The extension picks the row type: images 0, doc/docx 3, pdf 4, archives 5,
                // anything else 6. This overrides the type given to the constructor.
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

                LocalFileStore localStorage = LocalFileStore.getInstance(this);
                // The file is saved to the local store before it is shown, so loadAttachments
                // lists it again when the page reloads.
                localStorage.saveFile(newFile);
                ((MaterialGroup) this.materialGroups.get(groupIndex)).getFiles().add(newFile);
                this.ensureFooter(((MaterialGroup) this.materialGroups.get(groupIndex)).getFiles());
                this.refreshAdapter();
            }
        }

    }

    private boolean hasFileNamed(int groupIndex, String fileName) {
        ArrayList files = ((MaterialGroup) this.materialGroups.get(groupIndex)).getFiles();
        boolean exists = false;

        for (int i = 0; i < files.size(); ++i) {
            // Placeholder items have no file name and are skipped.
            if (((MaterialFile) files.get(i)).getFileName() != null && ((MaterialFile) files.get(i)).getFileName().equals(fileName)) {
                exists = true;
            }
        }

        return exists;
    }

    final void showTipsDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.show();
        dialog.setTitle("特别提醒");
        dialog.setContent("<p>1.分类上传客户资料,并为上传的材料准确命名,机构就能更快的完成审核;</p>\n<p>2.如果所有材料在一个pdf或压缩文件里,请上传至\"其他\";</p><p>3.支持图片(jpg/bmp)、文档(pdf/doc)、压缩包(rar/zip)格式的材料上传;</p>");
        dialog.hideCancelButton();
        dialog.setConfirmListener(new TipsDialogConfirmListener(this, dialog));
    }

    final void showNoMaterialDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.show();
        dialog.setTitle("提交审核成功");
        dialog.setContent("由于您没有上传任何材料，为了顺利促成您的单，稍后小易客服会联系您，请保持手机通畅。");
        dialog.setSingleButton();
        dialog.addButton("知道了", new NoMaterialDialogCallback(this, dialog));
    }

    final void showAuditSuccessDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.show();
        dialog.setTitle("提交审核成功");
        dialog.setContent("系统将第一时间反馈机构交单初审结果");
        dialog.setSingleButton();
        dialog.addButton("知道了", new AuditDialogCallback(this, dialog));
    }

    private void showRenameDialog(File source, int groupIndex) {
        InputDialog inputDialog = new InputDialog(this);
        inputDialog.show();
        // Only the text before the first dot is used as the name, and the text after it as the
        // suffix.
        String[] parts = source.getName().split("\\.");
        String suffix = parts[1];
        String baseName = Uri.decode(parts[0]);
        inputDialog.getInputField().setText(baseName);
        inputDialog.selectAll();
        inputDialog.setTitle("提示");
        inputDialog.setSuffix("." + suffix);
        inputDialog.setCallback(new RenameDialogCallback(this, source, inputDialog, suffix, groupIndex));
    }

    final void submitMaterials() {
        this.hasMultiFileGroup = false;

        for (int i = 0; i < this.materialGroups.size(); ++i) {
            // Every group holds its footer item, so a size above one means the group has at least
            // one other entry.
            if (((MaterialGroup) this.materialGroups.get(i)).getFiles().size() > 1) {
                this.hasMultiFileGroup = true;
            }
        }

        HashMap params = new HashMap();
        // Status 2 means supplementary materials, which only updates the file status. Any other
        // status submits the order for checking along with its amount.
        if (this.status == 2) {
            params.put("orderId", this.orderId);
            params.put("fileStatus", 2);
            HttpPostTask task2 = new HttpPostTask(this, params, true, this.submitCallback);
            task2.execute(new String[]{AppConfig2.getBaseUrl() + "/do/salesman/orderRecord/update-fileStatus"});
        } else {
            params.put("id", this.orderId);
            params.put("amount", this.amount);
            HttpPostTask task = new HttpPostTask(this, params, true, this.submitCallback);
            task.execute(new String[]{AppConfig2.getBaseUrl() + "/do/salesman/order/update-check"});
        }

    }

    public void removeFile(int groupIndex, int fileIndex) {
        ((MaterialGroup) this.materialGroups.get(groupIndex)).getFiles().remove(fileIndex);
    }

    public void setFileGroup(int groupType, int groupIndex) {
        ((MaterialGroup) this.materialGroups.get(groupIndex)).setGroupType(groupType);
    }

    public void setPendingFileName(String pendingFileName) {
        this.pendingFileName = pendingFileName;
    }

    private void showNewFileDialog(File source, int groupIndex) {
        InputDialog inputDialog = new InputDialog(this);
        inputDialog.show();
        String[] parts = source.getName().split("\\.");
        String suffix = parts[1];
        // The default name is the sanitized prefix followed by the current time in milliseconds.
        String defaultName = this.fileNamePrefix + System.currentTimeMillis();
        inputDialog.getInputField().setText(defaultName);
        inputDialog.selectAll();
        inputDialog.setTitle("提示");
        inputDialog.setSuffix("." + suffix);
        inputDialog.setCallback(new NewFileDialogCallback(this, groupIndex, source, inputDialog, suffix));
    }

    /**
     * Moves the type-2 footer item to the end of the list, so new entries always land above it. If
     * no type-2 item exists, a fresh one is appended.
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
        amountDialog.enableDecimal();
        amountDialog.showKeyboard();
        amountDialog.setTitle("提示");
        // An amount of zero shows an empty field instead of "0.0".
        amountDialog.setInputText(currentTotal.doubleValue() == 0.0D ? "" : "" + currentTotal);
        amountDialog.setCallback(new AmountDialogCallback(this, amountDialog));
    }

    public void setFileNamePrefix(String fileNamePrefix) {
        this.fileNamePrefix = fileNamePrefix;
        // Keeps only ASCII letters, underscore and CJK ideographs in U+4E00–U+9FA5. For example,
        // "张三 123" becomes "张三".
        this.fileNamePrefix = this.fileNamePrefix.replaceAll("[^a-zA-Z_\\u4e00-\\u9fa5]", "");
    }

    public String getCustomerName() {
        return this.customerName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!Environment.getExternalStorageState().equals("mounted")) {
            Toast.makeText(this, "请检查SD卡有没有插入！", Toast.LENGTH_SHORT).show();
        } else {
            // -1 is Activity.RESULT_OK. A cancelled pick skips the upload branch but still reaches
            // the SSO handler below.
            if (resultCode == -1) {
                int groupIndex;
                // Even request codes come back from the file chooser and odd ones from a file
                // saved under pendingFileName, and both carry the group index in the tens. For
                // example, 32 gives group (32 - 2) / 10 = 3, and 21 gives group (21 - 1) / 10 = 2.
                if (requestCode % 2 == 0) {
                    groupIndex = (requestCode - 2) / 10;
                    if (data != null) {
                        String tempFile = FilePathResolver.resolvePath(this, data.getData());
                        File sFile = new File(tempFile);
                        // Files with no extension, executables and unsupported types are refused
                        // before the naming dialog opens.
                        if (sFile.getName().lastIndexOf(".") >= 0 && !FileTypeUtil.isExecutableFile(tempFile) && !FileTypeUtil.isUnsupportedFile(tempFile)) {
                            this.showNewFileDialog(sFile, groupIndex);
                        } else {
                            Toast.makeText(this, "不支持该类型文件", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } else {
                    groupIndex = (requestCode - 1) / 10;
                    // The name is stored URI-encoded on disk, and showRenameDialog decodes it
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

            // The share SDK's SSO login also returns through this method, so every result that is
            // not rejected above is passed on to it.
            UMSsoHandler ssoHandler = ShareHelper.getInstance(this).getController().getConfig().getSsoHandler(resultCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static flag lets another screen request a reload of the type list. It is cleared
        // after the request starts so the reload happens only once.
        if (AppConfig2.needRefresh) {
            this.initViews();
            AppConfig2.needRefresh = false;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KEYCODE_BACK and 0 is ACTION_DOWN. True is returned for every key, so the activity
        // consumes all key events and Back never reaches the default finish.
        if (keyCode == 4 && event.getAction() == 0) {
            this.handleBack();
        }

        return true;
    }

    public String getOrderCode() {
        return this.orderCode;
    }

    public void refreshAdapter() {
        this.adapter.notifyChanged();
    }

    public void markChanged() {
        this.hasUnsavedChanges = true;
    }

    public void markGroupUploading(int groupIndex) {
        // Only moves state 0 to 1, so any later state is never overwritten.
        if (((MaterialGroup) this.materialGroups.get(groupIndex)).getUploadState() == 0) {
            ((MaterialGroup) this.materialGroups.get(groupIndex)).setUploadState(1);
        }

    }
}
