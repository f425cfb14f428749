/*
 * Lists one customer's uploaded materials in a pull-to-refresh grid, nine per page, and queues new
 * files or camera photos for upload. onCreate reads the customer id, type and title from the
 * intent, binds the grid and starts a refresh. requestFileList sends curPage, and FileListCallback
 * fills the adapter while keeping curPage, totalPages and noMoreData in step. Adding a file goes
 * through the action sheet, onActivityResult (request 110 or 109), a naming dialog and then
 * CustomerUploadListActivity under request 101. The shared UploadCustomerState calls back between
 * the listener registration in initViews and its removal in onDestroy.
 */
package com.product.yiqianzhuang.activity.upload;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.upload.task.FileListTask;
import com.product.yiqianzhuang.activity.upload.state.UploadCustomerState;
import com.product.yiqianzhuang.dialog.InputDialog;
import com.product.yiqianzhuang.adapter.StringListAdapter;
import com.product.yiqianzhuang.filechoose.FileChooseUtil;
import com.product.yiqianzhuang.filechoose.FilePathResolver;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.FileTypeUtil;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.vo.FileInfoVO;
import com.product.yiqianzhuang.widget.dialog.ActionSheet;
import com.product.yiqianzhuang.widget.slidemenu.listener.SlideMenuListener;
import com.product.yiqianzhuang.widget.pullrefresh.PullRefreshEvent;
import com.product.yiqianzhuang.widget.pullrefresh.PullRefreshListener;
import com.product.yiqianzhuang.widget.pullrefresh.PullToRefreshGridView;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 客户资料：包括没数据时候的查看等
 * */
public class CustomerMaterialActivity extends BaseActivity implements
		SlideMenuListener, PullRefreshListener {
	/**
	 * Set just before the camera is launched and read back in onActivityResult to rebuild the
	 * photo path, so it must keep the same name across both steps.
	 */
	String photoFileName;
	/**
	 * Copied from the "type" extra (default -1) and sent both as the list filter and to the upload
	 * screen.
	 */
	int fileType;
	int curPage = 1;// 当前页，初始为1
	/**
	 * Not read from the server: FileListCallback sets it to curPage when a page holds fewer than 9
	 * files and to curPage + 1 otherwise.
	 */
	int totalPages = 1;// 总页数
	private String tagName;
	/**
	 * Set only when a page after the first comes back empty, and cleared by pull-down refresh.
	 */
	private boolean noMoreData = false;// 是否已经请求到底了
	private String customerId;// 当前客户id
	PullToRefreshGridView materialGridView;// 显示客户资料的布局
	MaterialGridAdapter materialAdapter;
	RelativeLayout uploadRightLayout;
	ActionSheet actionSheet;
	private UploadCustomerState uploadManager;

	/**
	 * Created while the activity is constructed, so its messages are handled on that thread, where
	 * the grid may be touched.
	 */
	private Handler messageHandler = new MaterialHandler(this);

	/**
	 * Only ends the refresh indicator and shows a toast; it does not stop onPullUpToRefresh from
	 * requesting the page. Example: with totalPages 2 and curPage raised to 3, the toast appears
	 * and page 3 is still fetched; an empty result there sets noMoreData and puts curPage back to
	 * 2.
	 */
	private void finishLoadIfEmpty(int curPage, int totalPage,
								   boolean noMoreData, PullToRefreshGridView listView) {
		if (noMoreData) {
			Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			listView.onRefreshComplete();
		} else if (curPage > totalPage) {
			listView.onRefreshComplete();
			Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
		}
	}

	private void updateMaterialList(MaterialGridAdapter adapter,
									ArrayList jsonResult, PullToRefreshGridView listView, int curPage) {
		// The second setData argument is true only for page 1, and the refresh indicator is closed
		// before the adapter redraws.
		if (curPage == 1)
			adapter.setData(jsonResult, true);
		else
			adapter.setData(jsonResult, false);
		listView.onRefreshComplete();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Used for camera photos. Splits the name at each dot, taking part 0 as the suggested name and
	 * part 1 as the extension, so "123.jpg" gives "123" and "jpg". The name part is Uri-decoded
	 * because the photo path was built with Uri.encode.
	 */
	private void showRenameDialog(File tmpFile) {
		InputDialog dialog = new InputDialog(this);
		dialog.show();
		String[] fileName = tmpFile.getName().split("\\.");
		String type = fileName[1];
		String renamePre = Uri.decode(fileName[0]);
		dialog.getEditText().setText(renamePre);
		dialog.initInput();
		dialog.setTitleText("提示");
		dialog.setSuffix("." + type);
		dialog.setOnConfirmListener(new RenameCallback(this,
				dialog, tmpFile, type));
	}

	/**
	 * Hands the chosen file to CustomerUploadListActivity, whose loadUploadTask reads these extras
	 * to build an UploadTask; request code 101 makes onActivityResult refresh the grid on return,
	 * whatever the result code.
	 */
	private void openUploadList(File targetFile, String renamePre) {
		Intent i_upload = new Intent(CustomerMaterialActivity.this,
				CustomerUploadListActivity.class);
		i_upload.putExtra("fileSize", targetFile.length());
		i_upload.putExtra("filePath", targetFile.getPath());
		i_upload.putExtra("materialName", renamePre);
		i_upload.putExtra("fileType", fileType);
		i_upload.putExtra("customerId", customerId);
		i_upload.putExtra("tagName", tagName);
		startActivityForResult(i_upload, 101);
	}

	/**
	 * Used for picked files. The extension is everything after the last dot, so "a.b.pdf" gives
	 * "pdf"; the suggested name is the current time in milliseconds rather than the file's own
	 * name.
	 */
	private void showDefaultNameDialog(File tmpFile) {
		InputDialog dialog = new InputDialog(this);
		dialog.show();
		String type = tmpFile.getName().substring(tmpFile.getName().lastIndexOf(".") + 1);
		String renamePre = "" + System.currentTimeMillis();
		dialog.getEditText().setText(renamePre);
		dialog.initInput();
		dialog.setTitleText("提示");
		dialog.setSuffix("." + type);
		dialog.setOnConfirmListener(new DefaultNameCallback(this,
				dialog, tmpFile, type));
	}

	/**
	 * True when the name contains any one character from the class, and the class includes the
	 * dot: "v1.2" is rejected. For this reason the extension is shown as a separate suffix and
	 * appended only after the check.
	 */
	private boolean hasIllegalChars(String name) {
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(name);
		return m.find();
	}

	/**
	 * Needs materialGridView from findViews, so onCreate must call findViews first.
	 */
	private void initViews() {
		initChooserMenu();
		materialGridView.beginRefresh();
		// The same shared instance is used by CustomerUploadListActivity, and each screen calls
		// setContext and addListener again whenever it is created.
		uploadManager = UploadCustomerState.getInstance();
		uploadManager.setContext(this);
		uploadManager.addListener(this);
	}

	private void initChooserMenu() {
		actionSheet = new ActionSheet(this);
		// Position 0 is the file picker and position 1 the camera; ActionSheetItemClickListener
		// relies on this order.
		String[] addMenu = new String[2];
		addMenu[0] = "文件";
		addMenu[1] = "拍照";
		StringListAdapter adapter = new StringListAdapter(addMenu,
				this);
		actionSheet.setAdapter(adapter);
		actionSheet
				.setOnItemClickListener(new ActionSheetItemClickListener(this));
	}

	private void initAddButton() {
		View upload_btn = findViewById(R.id.btn_add);
		upload_btn.setOnClickListener(new AddClickListener(this));
	}

	private void findViews() {
		materialGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		materialGridView.setOnRefreshListener(this);
		uploadRightLayout = (RelativeLayout) findViewById(R.id.layout_upload_right);
	}

	/**
	 * Must run before the grid loads, because requestFileList and openUploadList read the
	 * customerId, fileType and tagName set here.
	 */
	private void initHeader() {
		customerId = getIntent().getStringExtra("customerId");
		fileType = getIntent().getIntExtra("type", -1);
		tagName = getIntent().getStringExtra("title");
		hideTitle();
		TextView tvTitle = (TextView) findViewById(R.id.btn_middle_title);
		tvTitle.setText(tagName);
		View buttonBack = findViewById(R.id.btn_back);
		buttonBack.setOnClickListener(new BackClickListener(this));
		View buttonRight = findViewById(R.id.btn_right);
		buttonRight.setOnClickListener(new RightClickListener(this));
	}

	private void requestFileList() {
		HashMap params = new HashMap();
		params.put("customerId", customerId);
		params.put("curPage", curPage);
		// This 9 must match the full-page test in FileListCallback, which uses 9 to decide whether
		// another page may follow.
		params.put("perPageSize", 9);
		params.put("fileType", fileType);
		params.put("source", 2);
		FileListTask getCustomerFileListTask = new FileListTask(this,params, true, new FileListCallback(this));

		getCustomerFileListTask.execute(AppConfig2.getBaseUrl()
				+ "/do/customer/file/customerFile-paginated");
	}

	@Override
	public void onPullDownToRefresh(PullRefreshEvent event) {
		// Do work to refresh the list here.
		noMoreData = false;
		// Page 1 replaces the grid contents, so noMoreData is cleared to allow paging again.
		curPage = 1;
		requestFileList();
	}

	@Override
	public void onStateChanged(Object extra) {
		Message message = Message.obtain();
		// extra must be an Integer, the count that MaterialHandler tests against 0; any other type
		// throws ClassCastException here. Posting the message moves the grid work onto the
		// handler's thread.
		message.arg1 = (Integer) extra;
		message.what = 101;
		messageHandler.sendMessage(message);
	}

	protected void updateEmptyView(ArrayList jsonResult, int curPage) {
		// The toast shows after every non-empty page, not just the first. The no-data text is
		// shown only when page 1 is empty and is left unchanged for an empty later page.
		if (jsonResult.size() > 0) {
			findViewById(R.id.tv_nodata).setVisibility(View.GONE);
			Toast.makeText(CustomerMaterialActivity.this, "该客户已提交过资料，可补充哦",
					Toast.LENGTH_LONG).show();
		} else if (curPage == 1)
			findViewById(R.id.tv_nodata).setVisibility(View.VISIBLE);
	}

	@Override
	public void onPullUpToRefresh(PullRefreshEvent event) {
		// Advanced before the request; FileListCallback undoes this when the new page is empty.
		curPage++;
		finishLoadIfEmpty(curPage, totalPages, noMoreData, materialGridView);
		requestFileList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 comes back from the upload list, which is opened by openUploadList or by the right
		// button.
		if (requestCode == 101) {
			materialGridView.beginRefresh();
		} else {
			// The storage check covers both the picker and the camera result, and any result other
			// than RESULT_OK is ignored.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(CustomerMaterialActivity.this, "请检查SD卡有没有插入！",
						Toast.LENGTH_SHORT).show();
				return;
			} else {

				if (resultCode == RESULT_OK) {

					// 110: file chosen from the file picker
					if (requestCode == 110) {
						if (data != null) {
							Uri uri = data.getData();
							String path = FilePathResolver.getPath(this,
									uri);
							File tmpFile = new File(path);
							// Files with no extension, video and audio are refused; any other file
							// goes to the naming dialog.
							if (tmpFile.getName().lastIndexOf(".") < 0
									|| FileTypeUtil
									.isVideoFile(path)
									|| FileTypeUtil
									.isAudioFile(path)) {
								Toast.makeText(this, "不支持该类型文件", Toast.LENGTH_SHORT).show();
							} else {
								showDefaultNameDialog(tmpFile);
							}
						}
					// 109: photo taken with the camera
					} else if (requestCode == 109) {
						// Rebuilds the path the camera wrote to from photoFileName. Uri.encode
						// leaves digits and ".jpg" unchanged, so the path matches the EXTRA_OUTPUT
						// path.
						String dirPath = AppConfig2.photoDir
								+ Uri.encode(photoFileName);
						File tmpFile = new File(dirPath);
						if (dirPath.lastIndexOf(".") < 0) {
							Toast.makeText(this, "不支持该类型文件", Toast.LENGTH_SHORT).show();
						} else {
							showRenameDialog(tmpFile);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the addListener in initViews so the shared manager stops calling back this
		// activity once it is destroyed.
		uploadManager.removeListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initHeader reads the extras, findViews binds the grid that initViews
		// refreshes, and initViews builds the action sheet that the add button shows.
		inflateContent(R.layout.activity_new_customer_material);
		initHeader();
		findViews();
		initViews();
		initAddButton();
	}

	/**
	 * 添加菜单的选项：0从文件中选，1拍照（照片存到照片目录，名为当前毫秒数.jpg）
	 */
	private static class ActionSheetItemClickListener implements AdapterView.OnItemClickListener {
		private final CustomerMaterialActivity activity;

		ActionSheetItemClickListener(CustomerMaterialActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.actionSheet.dismiss();
			if (position == 0) {
				try {
					// The picker result arrives as request 110. If no app can handle the intent,
					// the exception is only logged and the user sees nothing.
					activity.startActivityForResult(Intent.createChooser(FileChooseUtil.createGetContentIntent(), "文件选择"), 110);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// Makes sure the photo directory exists before the camera is told to write into
				// it.
				new File(AppConfig2.photoDir).mkdirs();
				// The millisecond time keeps each photo name distinct and gives onActivityResult
				// the name to rebuild.
				activity.photoFileName = System.currentTimeMillis() + ".jpg";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppConfig2.photoDir + activity.photoFileName)));
				activity.startActivityForResult(intent, 109);
			} else {
				Toast.makeText(activity, "请确认已经插入SD卡", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private static class AddClickListener implements View.OnClickListener {
		private final CustomerMaterialActivity activity;

		AddClickListener(CustomerMaterialActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.actionSheet.show();
		}
	}

	private static class BackClickListener implements View.OnClickListener {
		private final CustomerMaterialActivity activity;

		BackClickListener(CustomerMaterialActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * 右上角：查看上传进度
	 */
	private static class RightClickListener implements View.OnClickListener {
		private final CustomerMaterialActivity activity;

		RightClickListener(CustomerMaterialActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, CustomerUploadListActivity.class);
			intent.putExtra("fromRight", true);
			activity.startActivityForResult(intent, 101);
		}
	}

	/**
	 * 选中的文件命名后确定：名称不能为空、不能含非法字符，通过后关闭对话框，把文件交给上传列表
	 */
	private static class DefaultNameCallback implements View.OnClickListener {
		private final CustomerMaterialActivity activity;
		private final InputDialog dialog;
		private final File file;
		private final String type;

		DefaultNameCallback(CustomerMaterialActivity activity, InputDialog dialog, File file, String type) {
			this.activity = activity;
			this.dialog = dialog;
			this.file = file;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// Trimmed first, so a name made only of spaces counts as empty.
			String name = dialog.getEditText().getText().toString().trim();
			if (name.length() == 0) {
				Toast.makeText(activity, "名称不能为空", Toast.LENGTH_SHORT).show();
			} else if (activity.hasIllegalChars(name)) {
				Toast.makeText(activity, "不能包含非法字符", Toast.LENGTH_SHORT).show();
			} else {
				dialog.dismiss();
				// The dialog shows the extension only as a suffix, so it is appended here:
				// "report" with type "pdf" becomes "report.pdf" as materialName.
				activity.openUploadList(file, name + "." + type);
			}
		}
	}

	/**
	 * 拍的照片命名后确定：同选中的文件
	 */
	private static class RenameCallback extends DefaultNameCallback {

		/**
		 * Adds nothing to DefaultNameCallback, so photos and picked files go through the same
		 * checks.
		 */
		RenameCallback(CustomerMaterialActivity activity, InputDialog dialog, File file, String type) {
			super(activity, dialog, file, type);
		}
	}

	/**
	 * 一页客户资料：第一页替换网格内容，后面的页接在后面；后面的页为空时退回上一页并记下已到底
	 */
	private static class FileListCallback implements ResultCallback {
		private final CustomerMaterialActivity activity;

		FileListCallback(CustomerMaterialActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			// The response text is parsed as a JSON array of FileInfoVO.
			ArrayList<FileInfoVO> files = new ArrayList<FileInfoVO>(JSON.parseArray(object.toString(), FileInfoVO.class));
			// The adapter is created on the first successful response and reused afterwards.
			if (activity.materialAdapter == null) {
				activity.materialAdapter = new MaterialGridAdapter(activity);
				activity.materialGridView.setAdapter(activity.materialAdapter);
			}
			// An empty first page is not treated as the end: it still clears the grid and shows
			// the no-data text.
			if (files.isEmpty() && activity.curPage > 1) {
				activity.noMoreData = true;
				activity.curPage--;
				activity.materialGridView.onRefreshComplete();
				return;
			}
			// A full page (9 files) may have another after it; a shorter one is the last.
			activity.totalPages = files.size() < 9 ? activity.curPage : activity.curPage + 1;
			activity.updateMaterialList(activity.materialAdapter, files, activity.materialGridView, activity.curPage);
			activity.updateEmptyView(files, activity.curPage);
		}
	}

	/**
	 * 101：上传状态有变，arg1为尚未上传完的任务数；都传完了就重新加载资料
	 */
	private static class MaterialHandler extends Handler {
		private final CustomerMaterialActivity activity;

		MaterialHandler(CustomerMaterialActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 101 && msg.arg1 == 0) {
				activity.materialGridView.beginRefresh();
			}
		}
	}
}
