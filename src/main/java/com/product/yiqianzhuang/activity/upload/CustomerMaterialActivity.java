package com.product.yiqianzhuang.activity.upload;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.upload.task.FileListTask;
import com.product.yiqianzhuang.activity.upload.manager.UploadCustomerState;
import com.product.yiqianzhuang.dialog.InputDialog;
import com.product.yiqianzhuang.adapter.StringListAdapter;
import com.product.yiqianzhuang.filechoose.FilePathResolver;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.FileTypeUtil;
import com.product.yiqianzhuang.widget.popup.ActionSheet;
import com.product.yiqianzhuang.widget.slidemenu.listener.SlideMenuListener;
import com.product.yiqianzhuang.widget.pullrefresh.PullRefreshEvent;
import com.product.yiqianzhuang.widget.pullrefresh.PullRefreshListener;
import com.product.yiqianzhuang.widget.pullrefresh.PullToRefreshGridView;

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
	String photoFileName;
	int fileType;
	int curPage = 1;// 当前页，初始为1
	int totalPages = 1;// 总页数
	private String tagName;
	private boolean noMoreData = false;// 是否已经请求到底了
	private String customerId;// 当前客户id
	PullToRefreshGridView materialGridView;// 显示客户资料的布局
	MaterialGridAdapter materialAdapter;
	RelativeLayout uploadRightLayout;
	ActionSheet actionSheet;
	private UploadCustomerState uploadManager;

	private Handler messageHandler = new MaterialHandler(this);

	/**
	 * Runs before every page request, right after onLoadMore bumps curPage. It only stops the pull
	 * indicator and shows a toast; the request that follows is still sent.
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

	/**
	 * Only page 1 passes true to setData, so a fresh first page is handled differently from pages
	 * added by load-more.
	 */
	private void updateMaterialList(MaterialGridAdapter adapter,
									ArrayList jsonResult, PullToRefreshGridView listView, int curPage) {
		if (curPage == 1)
			adapter.setData(jsonResult, true);
		else
			adapter.setData(jsonResult, false);
		listView.onRefreshComplete();
		adapter.notifyDataSetChanged();
	}

	private void showRenameDialog(File tmpFile) {
		InputDialog dialog = new InputDialog(this);
		dialog.show();
		// The split is on a literal dot and the suffix is the second piece. "a.b.jpg" gives type
		// "b". A name with no dot throws here, which is why onActivityResult checks for a dot
		// first.
		String[] fileName = tmpFile.getName().split("\\.");
		String type = fileName[1];
		// Reverses the Uri.encode applied to photoFileName when the camera path is built.
		String renamePre = Uri.decode(fileName[0]);
		dialog.getEditText().setText(renamePre);
		dialog.showSoftInput();
		dialog.setTitle("提示");
		dialog.setSuffix("." + type);
		dialog.setOnConfirmListener(new RenameCallback(this,
				dialog, tmpFile, type));
	}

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

	private void showDefaultNameDialog(File tmpFile) {
		InputDialog dialog = new InputDialog(this);
		dialog.show();
		String[] fileName = tmpFile.getName().split("\\.");
		String type = fileName[1];
		// Files picked from storage get the current millisecond count as their suggested name
		// instead of their own name.
		String renamePre = "" + System.currentTimeMillis();
		dialog.getEditText().setText(renamePre);
		dialog.showSoftInput();
		dialog.setTitle("提示");
		dialog.setSuffix("." + type);
		dialog.setOnConfirmListener(new DefaultNameCallback(this,
				dialog, tmpFile, type));
	}

	/**
	 * True if any listed ASCII or full-width punctuation appears anywhere in the name. A dot
	 * counts as illegal, while space, '-' and '_' pass.
	 */
	private boolean hasIllegalChars(String name) {
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(name);
		return m.find();
	}

	/**
	 * Needs materialGridView from initViews22, so onCreate must call initViews22 first.
	 */
	private void initViews() {
		initChooserMenu();
		autoRefresh(materialGridView);
		uploadManager = UploadCustomerState.getInstance();
		uploadManager.init(this);
		uploadManager.addListener(this);
	}

	private void initChooserMenu() {
		actionSheet = new ActionSheet(this);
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

	private void initViews22() {
		materialGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		materialGridView.setOnRefreshListener(this);
		uploadRightLayout = (RelativeLayout) findViewById(R.id.layout_upload_right);
	}

	private void initHeader() {
		customerId = getIntent().getStringExtra("customerId");
		// The value -1 is used when the extra is missing, and it is sent to the server as is.
		fileType = getIntent().getIntExtra("type", -1);
		tagName = getIntent().getStringExtra("title");
		initTitleBar();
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
		// The server is asked for 9 files per page.
		params.put("perPageSize", 9);
		params.put("fileType", fileType);
		params.put("source", 2);
		FileListTask getCustomerFileListTask = new FileListTask(this,params, true, new FileListCallback(this));

		getCustomerFileListTask.execute(AppConfig2.getBaseUrl()
				+ "/do/customer/file/customerFile-paginated");
	}

	@Override
	public void onRefresh(PullRefreshEvent event) {
		// Do work to refresh the list here.
		noMoreData = false;
		// Going back to page 1 makes the next result go through the first-page branch of
		// updateMaterialList.
		curPage = 1;
		requestFileList();
	}

	@Override
	public void onUploadChanged(Object extra) {
		Message message = Message.obtain();
		// extra must be an Integer; any other type throws ClassCastException. The work is handed
		// to messageHandler as message 101 rather than done inside the callback.
		message.arg1 = (Integer) extra;
		message.what = 101;
		messageHandler.sendMessage(message);
	}

	/**
	 * "No data" is shown only for an empty first page. An empty later page leaves the view
	 * unchanged.
	 */
	protected void updateEmptyView(ArrayList jsonResult, int curPage) {
		if (jsonResult.size() > 0) {
			findViewById(R.id.tv_nodata).setVisibility(View.GONE);
			Toast.makeText(CustomerMaterialActivity.this, "该客户已提交过资料，可补充哦",
					Toast.LENGTH_LONG).show();
		} else if (curPage == 1)
			findViewById(R.id.tv_nodata).setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadMore(PullRefreshEvent event) {
		// curPage is raised before the bounds check, so the check sees the page about to be
		// requested.
		curPage++;
		finishLoadIfEmpty(curPage, totalPages, noMoreData, materialGridView);
		requestFileList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 is the code used to start CustomerUploadListActivity. Any result from it reloads the
		// list, cancel included.
		if (requestCode == 101) {
			autoRefresh(materialGridView);
		} else {
			// Any other request code, cancel included, shows the SD-card toast while external
			// storage is not mounted.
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
							// Files with no extension, and audio or video files, are rejected.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_new_customer_material);
		// Order matters: the extras are read first, then the grid is found, then it is refreshed.
		initHeader();
		initViews22();
		initViews();
		initAddButton();
	}
}
