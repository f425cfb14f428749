/*
 * Shows one order's material categories and lets the user open each one, share the product, fetch
 * templates and submit the material for review. onCreate reads the extras and starts the file-type
 * request. The header, return reason, tips, red dots and the category and commit listeners are
 * bound only when FileTypeCallback receives the UploadOrderInfo, so those views do nothing before
 * that reply. Submitting goes through an amount dialog; submitCheck then picks one of two
 * endpoints by the status extra, and SubmitCallback picks one of two dialogs by the returned file
 * count. The shared UploadMaterialState flag decides whether leaving asks for confirmation.
 */
package com.product.yiqianzhuang.activity.upload;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.upload.task.FileTypeListTask;
import com.product.yiqianzhuang.activity.upload.state.UploadMaterialState;
import com.product.yiqianzhuang.activity.upload.internal.MaterialGroup;
import com.product.yiqianzhuang.activity.upload.internal.UploadOrderInfo;
import com.product.yiqianzhuang.activity.uploadmaterial.AmountInputDialog;
import com.product.yiqianzhuang.activity.uploadmaterial.GetTemplateActivity;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.ShareHelper;
import com.product.yiqianzhuang.widget.dialog.LoadingDialog;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 *材料列表 
 */
public class CommitMaterialActivity extends BaseActivity {

	/**
	 * Both callbacks are created when the fields are initialised and reused for every request.
	 */
	private ResultCallback updateCallback = new SubmitCallback(this);
	private ResultCallback fileListCallback = new FileTypeCallback(this);
	LoadingDialog dialog;

	private DisplayImageOptions imageOptions;
	private LinearLayout materialTipsLayout;

	private String customerName ="";
	private int position;
	/**
	 * From the status extra; 2 makes submitCheck call the file-status endpoint instead of the
	 * review endpoint.
	 */
	private int status;
	/**
	 * -1 when the extra is missing; sent in every request and passed on to the material-list and
	 * template screens.
	 */
	int orderId;

	/**
	 * Set by submitCheck when any group holds more than one item.
	 */
	boolean hasMultiFiles;

	/**
	 * The reply goes to FileTypeCallback, which binds the whole screen; until then the category
	 * and commit views have no listeners.
	 */
	final void loadFileTypes() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", orderId);
		FileTypeListTask task = new FileTypeListTask(this,params,true,fileListCallback);
		task.execute(AppConfig2.getBaseUrl() + "/do/salesman/orderFile/list-fileType");
	}

	/**
	 * Prompts whenever the upload flag is set, whatever the visibility of the commit button.
	 */
	final void confirmExit() {
		if(UploadMaterialState.getInstance().hasNewUpload()) {
			final MessageDialog dialog = new MessageDialog(this);
			dialog.show();
			dialog.setDialogTitle("提示");
			dialog.setDialogMessage("当前已上传了新材料，尚未提交审核，是否确认离开?");
			dialog.setPositiveButton(new ExitConfirmClickListener(this, dialog));
			dialog.setNegativeButton(new ExitCancelClickListener(this, dialog));
		}else {
			exitWithResult();
		}
	}

	/**
	 * Sets result code 115 with position only when the caller gave a position; otherwise it
	 * finishes without setting a result.
	 */
	final void exitWithResult() {
		if (position!=-1) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("position", position);
			setResult(115, resultIntent);
		}
		finish();
	}

	/**
	 * position here is a group index, not the field of the same name, and must be below the group
	 * count. The list opens when the group has items or its tag is 4, so a tag-4 group opens even
	 * when it is empty. Example: index 2 with 0 items and tag 1 shows the no-upload-needed toast.
	 */
	private void openMaterialList(UploadOrderInfo orderInfo, int position, String title) {
		//材料列表
		ArrayList<MaterialGroup> groups = orderInfo.getGroups();
		if (groups.get(position).getItems().size() > 0 || groups.get(position).getTag() == 4) {
			Intent intent = new Intent (this, MaterialListActivity.class);
			intent.putExtra("orderid", orderId);
			intent.putExtra("tag",groups.get(position).getTag());
			intent.putExtra("groupItems",groups.get(position).getItems());
			intent.putExtra("customerName",customerName);
			intent.putExtra("identityCard",orderInfo.getIdentityCard());
			intent.putExtra("title", title);
			startActivity(intent);
		} else {
            Toast.makeText(this,"该分类不需要上传材料", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fills the shared ShareHelper singleton with the product name, description, logo and link,
	 * then prepares it and shows it at the tapped view. loadImageSync loads the logo synchronously
	 * before the popup is shown, and an empty share URL is replaced by a fixed link.
	 */
	private void showTipsPopup(UploadOrderInfo orderInfo, View anchorView) {
		//弹窗
		ShareHelper.getInstance(this).setTitle(orderInfo.getProductName());
		ShareHelper.getInstance(this).setContent(orderInfo.getDescription());
		ShareHelper.getInstance(this).setImage(ImageLoader.getInstance().loadImageSync(orderInfo.getLogoUrl()));
		ShareHelper.getInstance(this).setUrl(orderInfo.getShareUrl().equals("")?"http://www.lendhub.example":orderInfo.getShareUrl());
		ShareHelper.getInstance(this).prepare();
		ShareHelper.getInstance(this).showAtView(anchorView);
	}

	/**
	 * orderAmount is unboxed for the zero check, so it must not be null; confirming goes to
	 * AmountConfirmClickListener with the same groups.
	 */
	private void showAmountDialog(Double orderAmount, final ArrayList<MaterialGroup> groups) {
		//输入金额弹窗
		final AmountInputDialog dialog = new AmountInputDialog(this);
		dialog.show();
		dialog.enableAmountInput();
		dialog.setupButtons();
		dialog.setTitleText("提示");
		// 0 leaves the field empty; any other value is shown by string concatenation, so 50000.0
		// appears as 50000.0.
		dialog.setInputText(orderAmount == 0?"":(orderAmount + ""));
		dialog.setOnConfirmListener(new AmountConfirmClickListener(this, dialog, groups));
	}

	
	/**
	 * Runs once for each file-type reply; every step reads the same UploadOrderInfo, and listeners
	 * are bound before the views are filled.
	 */
	private void bindOrderData(UploadOrderInfo orderInfo) {
		bindClickListeners(orderInfo);
		bindHeader(orderInfo);
		bindReplenishState(orderInfo);
		bindTips(orderInfo);
		bindRedPoints(orderInfo);
	}
	
	/**
	 * Each category listener keeps a fixed index from 0 to 5 into the server's group list; the
	 * commit listener keeps the list itself.
	 */
	private void bindClickListeners(UploadOrderInfo orderInfo) {
		final ArrayList<MaterialGroup> groups = orderInfo.getGroups();
		getRightButton().setOnClickListener(new ShareClickListener(this, orderInfo));
		findViewById(R.id.tv_authorize).setOnClickListener(new AuthorizeClickListener(this, orderInfo));
		findViewById(R.id.tv_id).setOnClickListener(new IdClickListener(this, orderInfo));
		findViewById(R.id.tv_work).setOnClickListener(new WorkClickListener(this, orderInfo));
		findViewById(R.id.tv_adress).setOnClickListener(new AddressClickListener(this, orderInfo));
		findViewById(R.id.tv_income).setOnClickListener(new IncomeClickListener(this, orderInfo));
		findViewById(R.id.tv_other).setOnClickListener(new OtherClickListener(this, orderInfo));
		findViewById(R.id.btn_commit).setOnClickListener(new CommitClickListener(this, orderInfo, groups));
	}

	/**
	 * Recomputes hasMultiFiles, then sends one request. Example: status 2 sends orderId and
	 * fileStatus 2 to update-fileStatus, and the amount is not sent; any other status sends id and
	 * amount to update-check. Both replies go to SubmitCallback.
	 */
	final void submitCheck(Double orderAmount, final ArrayList<MaterialGroup> groups) {
		hasMultiFiles = false;
		for (int i = 0; i < groups.size(); i++) {
			if(groups.get(i).getItems().size()>1) {
				hasMultiFiles = true;
			}
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		if(status==2) {
			params.put("orderId", orderId);
			params.put("fileStatus", 2);
			HttpPostTask task = new HttpPostTask(this, params, true, updateCallback);
			task.execute(AppConfig2.getBaseUrl() + "/do/salesman/orderRecord/update-fileStatus");
		}else {
			//提交审核接口
			params.put("id", orderId);
			params.put("amount", orderAmount);
			HttpPostTask task = new HttpPostTask(this, params, true, updateCallback);
			task.execute(AppConfig2.getBaseUrl() + "/do/salesman/order/update-check");
		}
	}

	private void bindHeader(UploadOrderInfo orderInfo) {
		ImageLoader.getInstance().displayImage(orderInfo.getLogoUrl(), (ImageView)findViewById(R.id.imv_logo), imageOptions);
		((TextView)findViewById(R.id.tv_companyname)).setText(orderInfo.getCompanyName());
		((TextView)findViewById(R.id.tv_productname)).setText(orderInfo.getProductName());
		((TextView)findViewById(R.id.tv_customername)).setText(customerName);
	}
	
	/**
	 * Uses the order status from the reply, not the status extra: 3 shows the reason block, and 2
	 * or 3 give the button the supplementary-material label, any other status the review label.
	 */
	private void bindReplenishState(UploadOrderInfo orderInfo) {
		if (orderInfo.getStatus() == 3) {
			materialTipsLayout.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_replenishreason)).setText(orderInfo.getReplenishReason());
		} else {
			materialTipsLayout.setVisibility(View.GONE);
		}
		if (orderInfo.getStatus()==2 || orderInfo.getStatus()==3) {
			((Button)findViewById(R.id.btn_commit)).setText("提交补充材料");
		} else {
			((Button)findViewById(R.id.btn_commit)).setText("提交审核");
		}
	}
	
	/**
	 * The server's tips text is rendered as HTML markup.
	 */
	private void bindTips(UploadOrderInfo orderInfo) {
		((TextView)findViewById(R.id.tv_materiallisttips)).setText(Html.fromHtml(orderInfo.getMaterialTips()));
	}

	/**
	 * A missing orderid or position gives -1; a missing status gives 0, which leads to the review
	 * endpoint.
	 */
	private void readIntentExtras() {
		orderId = getIntent().getIntExtra("orderid", -1);
		customerName = getIntent().getStringExtra("customerName");
		status = getIntent().getIntExtra("status", 0);
		position = getIntent().getIntExtra("position", -1);
	}
	
	/**
	 * Walks the groups by index and maps 0 to 5 onto fixed red-dot views; groups past index 5 are
	 * ignored, and with fewer groups the remaining dots keep their layout visibility. Index 3
	 * drives the income dot and 4 the address dot, the same indices the click listeners use.
	 */
	private void bindRedPoints(UploadOrderInfo orderInfo) {
		ArrayList<MaterialGroup> groups = orderInfo.getGroups();
		for (int i = 0; i < groups.size(); i++) {
			switch(i) {
				case 0:
					findViewById(R.id.redpoint_authorize).setVisibility(groups.get(i).hasNewFile() ? View.VISIBLE : View.GONE);
					break;
				case 1:
					findViewById(R.id.redpoint_id).setVisibility(groups.get(i).hasNewFile() ? View.VISIBLE : View.GONE);
					break;
				case 2:
					findViewById(R.id.redpoint_work).setVisibility(groups.get(i).hasNewFile() ? View.VISIBLE : View.GONE);
					break;
				case 3:
					findViewById(R.id.redpoint_income).setVisibility(groups.get(i).hasNewFile() ? View.VISIBLE : View.GONE);
					break;
				case 4:
					findViewById(R.id.redpoint_adress).setVisibility(groups.get(i).hasNewFile() ? View.VISIBLE : View.GONE);
					break;
				case 5:
					findViewById(R.id.redpoint_other).setVisibility(groups.get(i).hasNewFile() ? View.VISIBLE : View.GONE);
					break;
			}
		}
	}
	
	/**
	 * Runs before initViews starts the request, because bindReplenishState uses materialTipsLayout
	 * when the reply is bound.
	 */
	private void initTipsLayout() {
		materialTipsLayout = (LinearLayout)findViewById(R.id.layout_materialtips);
	}

	/**
	 * bindHeader reads imageOptions when the reply is bound. The same placeholder is used while
	 * loading, for an empty URI and on failure, and images are cached in memory and on disk.
	 */
	private void initViews() {
		initTitleBar();
		loadFileTypes();
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.upload_material_picture)
		.showImageForEmptyUri(R.drawable.upload_material_picture)
		.showImageOnFail(R.drawable.upload_material_picture)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
	}

	private void initEmpty() {
		
	}
	
	/**
	 * Unlike the reply-dependent listeners, these three work as soon as the screen is created.
	 */
	private void bindListeners() {
		findViewById(R.id.imv_tips).setOnClickListener(new TipsClickListener(this));
		findViewById(R.id.btn_getsample).setOnClickListener(new SampleClickListener(this));
		getLeftButton().setOnClickListener(new BackClickListener(this));
	}
	
	private void initTitleBar() {
		initBackButton();
		setTitleText("提交申请材料");
		setRightBackground(R.drawable.icon_share);
	}

	/**
	 * Single-button dialog; its confirm only closes it.
	 */
	final void showSpecialTipsDialog() {
		MessageDialog dialog = new MessageDialog(this);
		dialog.show();
		dialog.setDialogTitle("特别提醒");
		dialog.setDialogMessage("<p>1.分类上传客户资料,并为上传的材料准确命名,机构就能更快的完成审核;</p>\n" +
				"<p>2.如果所有材料在一个pdf或压缩文件里,请上传至\"其他\";</p>" +
				"<p>3.支持图片(jpg/bmp)、文档(pdf/doc)、压缩包(rar/zip)格式的材料上传;</p>");
		dialog.setSingleButton();
		dialog.setPositiveButton(new SpecialTipsConfirmClickListener(this, dialog));
	}

	/**
	 * Both result dialogs hide the positive button and leave through exitWithResult.
	 */
	final void showSubmitSuccessDialog() {
		MessageDialog dialog = new MessageDialog(this);
		dialog.show();
		dialog.setDialogTitle("提交审核成功");
		dialog.setDialogMessage("系统将第一时间反馈机构交单初审结果");
		dialog.hidePositiveButton();
		dialog.setNegativeButton("知道了", new KnownClickListener(this, dialog));
	}

	final void showNoUploadDialog() {
		MessageDialog dialog = new MessageDialog(this);
		dialog.show();
		dialog.setDialogTitle("提交审核成功");
		dialog.setDialogMessage("由于您没有上传任何材料，为了顺利促成您的单，稍后小蓝客服会联系您，请保持手机通畅。");
		dialog.hidePositiveButton();
		dialog.setNegativeButton("知道了", new NoUploadKnownClickListener(this, dialog));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_upload_commitmaterial);
		readIntentExtras();
		initTipsLayout();
		initViews();
		initEmpty();
		bindListeners();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key on ACTION_DOWN so that confirmExit decides whether to prompt;
		// other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			confirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 点一个分类：打开它的材料列表，标题为分类的名称（点中的文字）
	 */
	private static class GroupClickListener implements View.OnClickListener {
		private final CommitMaterialActivity activity;
		private final UploadOrderInfo orderInfo;
		private final int groupIndex;

		GroupClickListener(CommitMaterialActivity activity, UploadOrderInfo orderInfo, int groupIndex) {
			this.activity = activity;
			this.orderInfo = orderInfo;
			this.groupIndex = groupIndex;
		}

		@Override
		public void onClick(View v) {
			// The tapped view must be a TextView; its text becomes the title of the list.
			activity.openMaterialList(orderInfo, groupIndex, ((TextView) v).getText().toString());
		}
	}

	/** 授权书 */
	private static class AuthorizeClickListener extends GroupClickListener {
		AuthorizeClickListener(CommitMaterialActivity activity, UploadOrderInfo orderInfo) {
			super(activity, orderInfo, 0);
		}
	}

	/** 身份证明 */
	private static class IdClickListener extends GroupClickListener {
		IdClickListener(CommitMaterialActivity activity, UploadOrderInfo orderInfo) {
			super(activity, orderInfo, 1);
		}
	}

	/** 工作证明 */
	private static class WorkClickListener extends GroupClickListener {
		WorkClickListener(CommitMaterialActivity activity, UploadOrderInfo orderInfo) {
			super(activity, orderInfo, 2);
		}
	}

	/** 收入证明 */
	private static class IncomeClickListener extends GroupClickListener {
		IncomeClickListener(CommitMaterialActivity activity, UploadOrderInfo orderInfo) {
			super(activity, orderInfo, 3);
		}
	}

	/** 住址证明 */
	private static class AddressClickListener extends GroupClickListener {
		AddressClickListener(CommitMaterialActivity activity, UploadOrderInfo orderInfo) {
			super(activity, orderInfo, 4);
		}
	}

	/** 其他 */
	private static class OtherClickListener extends GroupClickListener {
		OtherClickListener(CommitMaterialActivity activity, UploadOrderInfo orderInfo) {
			super(activity, orderInfo, 5);
		}
	}

	/**
	 * 提交审核：先填贷款金额
	 */
	private static class CommitClickListener implements View.OnClickListener {
		private final CommitMaterialActivity activity;
		private final UploadOrderInfo orderInfo;
		private final ArrayList<MaterialGroup> groups;

		CommitClickListener(CommitMaterialActivity activity, UploadOrderInfo orderInfo, ArrayList<MaterialGroup> groups) {
			this.activity = activity;
			this.orderInfo = orderInfo;
			this.groups = groups;
		}

		@Override
		public void onClick(View v) {
			activity.showAmountDialog(orderInfo.getAmount(), groups);
		}
	}

	/**
	 * 金额填好后确定：关闭对话框，提交审核
	 */
	private static class AmountConfirmClickListener implements View.OnClickListener {
		private final CommitMaterialActivity activity;
		private final AmountInputDialog dialog;
		private final ArrayList<MaterialGroup> groups;

		AmountConfirmClickListener(CommitMaterialActivity activity, AmountInputDialog dialog, ArrayList<MaterialGroup> groups) {
			this.activity = activity;
			this.dialog = dialog;
			this.groups = groups;
		}

		/**
		 * Example: " 3000 " is trimmed and parsed to 3000.0 and then submitted; empty or
		 * non-numeric input such as 12a shows a toast and keeps the dialog open.
		 */
		@Override
		public void onClick(View v) {
			double amount;
			try {
				amount = Double.parseDouble(dialog.getEditText().getText().toString().trim());
			} catch (NumberFormatException e) {
				Toast.makeText(activity, "请输入正确的金额", Toast.LENGTH_SHORT).show();
				return;
			}
			// Dismissed only after a valid parse, so a bad entry can be corrected in place.
			dialog.dismiss();
			activity.submitCheck(amount, groups);
		}
	}

	/**
	 * 提交审核的结果：新上传的材料已提交；提交了材料时提示成功，一份材料也没有时提示客服会联系
	 */
	private static class SubmitCallback implements ResultCallback {
		/**
		 * The upload flag is cleared before the dialog is chosen, so leaving afterwards never
		 * prompts. An absent fileCount counts as 0 and picks the no-upload dialog.
		 */
		private final CommitMaterialActivity activity;

		SubmitCallback(CommitMaterialActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			UploadMaterialState.getInstance().setHasNewUpload(false);
			if (((JSONObject) object).optInt("fileCount") > 0) {
				activity.showSubmitSuccessDialog();
			} else {
				activity.showNoUploadDialog();
			}
		}
	}

	/**
	 * 订单的材料分类和类型到了：显示订单和各分类
	 */
	private static class FileTypeCallback implements ResultCallback {
		/**
		 * Casts the result to UploadOrderInfo, so FileTypeListTask must deliver that type.
		 */
		private final CommitMaterialActivity activity;

		FileTypeCallback(CommitMaterialActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			activity.bindOrderData((UploadOrderInfo) object);
		}
	}

	/**
	 * 提交成功后“知道了”：离开
	 */
	private static class KnownClickListener implements View.OnClickListener {
		private final CommitMaterialActivity activity;
		private final MessageDialog dialog;

		KnownClickListener(CommitMaterialActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			activity.exitWithResult();
		}
	}

	/**
	 * Behaves like KnownClickListener: closes the dialog and leaves with the result.
	 */
	private static class NoUploadKnownClickListener extends KnownClickListener {
		NoUploadKnownClickListener(CommitMaterialActivity activity, MessageDialog dialog) {
			super(activity, dialog);
		}
	}

	/**
	 * 有新材料未提交时确认离开：不再提示，离开
	 */
	private static class ExitConfirmClickListener implements View.OnClickListener {
		private final CommitMaterialActivity activity;
		private final MessageDialog dialog;

		ExitConfirmClickListener(CommitMaterialActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// The flag is cleared before leaving, so the uploads no longer cause a prompt after
			// leaving.
			UploadMaterialState.getInstance().setHasNewUpload(false);
			activity.exitWithResult();
		}
	}

	/** 关闭对话框 */
	private static class ExitCancelClickListener implements View.OnClickListener {
		private final CommitMaterialActivity activity;
		private final MessageDialog dialog;

		ExitCancelClickListener(CommitMaterialActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/**
	 * Behaves like ExitCancelClickListener: it only closes the tips dialog.
	 */
	private static class SpecialTipsConfirmClickListener extends ExitCancelClickListener {
		SpecialTipsConfirmClickListener(CommitMaterialActivity activity, MessageDialog dialog) {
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
			activity.showSpecialTipsDialog();
		}
	}

	/** 获取材料模板 */
	private static class SampleClickListener implements View.OnClickListener {
		private final CommitMaterialActivity activity;

		SampleClickListener(CommitMaterialActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, GetTemplateActivity.class);
			// Passes the order id, which is -1 when the extra was missing.
			intent.putExtra("orderid", activity.orderId);
			activity.startActivity(intent);
		}
	}

	/** 返回：有新材料未提交时先确认 */
	private static class BackClickListener implements View.OnClickListener {
		private final CommitMaterialActivity activity;

		BackClickListener(CommitMaterialActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.confirmExit();
		}
	}

	/** 右上角：分享产品 */
	private static class ShareClickListener implements View.OnClickListener {
		private final CommitMaterialActivity activity;
		private final UploadOrderInfo orderInfo;

		ShareClickListener(CommitMaterialActivity activity, UploadOrderInfo orderInfo) {
			this.activity = activity;
			this.orderInfo = orderInfo;
		}

		@Override
		public void onClick(View v) {
			// The popup is anchored to the tapped share button and uses the order data from the
			// latest reply.
			activity.showTipsPopup(orderInfo, v);
		}
	}
}
