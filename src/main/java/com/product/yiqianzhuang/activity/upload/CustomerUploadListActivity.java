package com.product.yiqianzhuang.activity.upload;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.upload.manager.UploadCustomerState;
import com.product.yiqianzhuang.activity.upload.internal.UploadTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;
import com.product.yiqianzhuang.widget.slidemenu.listener.SlideMenuListener;

import java.util.ArrayList;

/**
 * 客户资料：上传列表
 * */
public class CustomerUploadListActivity extends BaseActivity implements
		SlideMenuListener {
	UploadCustomerState uploadManager;
	private ListView uploadListView;
	ArrayList tasks;
	UploadListAdapter uploadAdapter;

	Handler refreshHandler = new UploadListHandler(this);

	/**
	 * Starts the shared manager only if it is idle. While it runs, a new task just joins the
	 * queue.
	 */
	private void enqueueTask(UploadTask task) {
		uploadManager.addTask(task);
		if (!uploadManager.isRunning())
			uploadManager.start();
	}

	final void showDeleteDialog(UploadTask task) {
		final MessageDialog dialog = new MessageDialog(this);
		dialog.show();
		dialog.setTitle("提示");
		dialog.setMessage("删除此任务？");
		dialog.setPositiveButton("删除", new DeleteConfirmListener(this,task, dialog));
		dialog.setNegativeButton(new DeleteCancelListener(this,dialog));
	}

	private void initViews() {
		uploadListView = (ListView) findViewById(R.id.lv_uploadlist);
	}

	private void loadUploadTask() {
		uploadManager = UploadCustomerState.getInstance();
		uploadManager.init(this);
		uploadManager.addListener(this);
		// With fromRight true the screen only shows the existing queue and creates no task.
		boolean fromRight = getIntent().getBooleanExtra("fromRight", false);
		if (!fromRight) {
			UploadTask task = new UploadTask();
			// The value -1 is stored when the extra is missing.
			task.setFileSize(getIntent().getLongExtra("fileSize",
					-1L));
			task.setFilePath(getIntent().getStringExtra("filePath"));
			task.setMaterialName(getIntent().getStringExtra(
					"materialName"));
			task.setCustomerId(getIntent().getStringExtra("customerId"));
			task.setFileType(getIntent().getIntExtra("fileType", -1));
			task.setMaxRetries(5);
			task.setUploadUrl(AppConfig2.getBaseUrl()
					+ "/do/customer/file/customerFile-upload");
			// Each new task starts with status 0 and at most 5 retries.
			task.setStatus(0);
			task.setTagName(getIntent().getStringExtra("tagName"));
			// A task the manager already holds is not queued again; the user gets a toast instead.
			if (!uploadManager.containsTask(task)) {
				enqueueTask(task);
			} else {
				Toast.makeText(this, "该文件已在上传中", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void initTitleAndList() {
		setTitleText("上传进度");
		initBackButton();
	}

	private void setupList() {
		tasks = uploadManager.getTasks();
		uploadAdapter = new UploadListAdapter(tasks, this);
		uploadListView.setAdapter(uploadAdapter);
		uploadListView
				.setOnItemClickListener(new UploadItemClickListener(this));
		uploadListView
				.setOnItemLongClickListener(new UploadItemLongClickListener(this));
	}

	@Override
	public void onUploadChanged(Object extra) {
		refreshHandler.sendEmptyMessage(101);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_uploadtasklist);
		// loadUploadTask sets uploadManager, which setupList needs, so it must run first.
		loadUploadTask();
		initTitleAndList();
		initViews();
		setupList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the addListener in loadUploadTask so the shared manager stops calling back this
		// activity once it is destroyed.
		uploadManager.removeListener(this);
	}
}
