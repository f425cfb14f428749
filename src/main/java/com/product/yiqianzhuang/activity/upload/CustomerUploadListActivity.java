/*
 * Shows the shared upload queue of UploadCustomerState as a list and, when opened from the
 * material grid, adds the file passed in its extras. In onCreate, loadUploadTask gets the manager
 * and enqueues the new task before setupList binds the manager's task list to the adapter. Both
 * the manager's state callbacks and local deletes post message 101 to UploadListHandler, which
 * redraws the adapter on its own thread. Tapping a row toggles its details, and a long press asks
 * whether to delete the task.
 */
package com.product.yiqianzhuang.activity.upload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.upload.state.UploadCustomerState;
import com.product.yiqianzhuang.activity.upload.internal.UploadTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ViewUtil;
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
	/**
	 * The list returned by getTasks; the adapter shows it and DeleteConfirmListener removes from
	 * it.
	 */
	ArrayList tasks;
	UploadListAdapter uploadAdapter;

	Handler refreshHandler = new UploadListHandler(this);

	/**
	 * Starts the manager only when it is not already running, so a task added during an active run
	 * does not trigger a second start.
	 */
	private void enqueueTask(UploadTask task) {
		uploadManager.addTask(task);
		if (!uploadManager.isRunning())
			uploadManager.start();
	}

	final void showDeleteDialog(UploadTask task) {
		final MessageDialog dialog = new MessageDialog(this);
		dialog.show();
		dialog.setDialogTitle("提示");
		dialog.setDialogMessage("删除此任务？");
		dialog.setPositiveButton("删除", new DeleteConfirmListener(this,task, dialog));
		dialog.setNegativeButton(new DeleteCancelListener(this,dialog));
	}

	private void initViews() {
		uploadListView = (ListView) findViewById(R.id.lv_uploadlist);
	}

	private void loadUploadTask() {
		uploadManager = UploadCustomerState.getInstance();
		uploadManager.setContext(this);
		uploadManager.addListener(this);
		// The right button of the material screen sets fromRight so this screen only shows
		// progress; any other launch is expected to carry the file extras.
		boolean fromRight = getIntent().getBooleanExtra("fromRight", false);
		if (!fromRight) {
			UploadTask task = new UploadTask();
			// A missing extra falls back to -1 for size and type and to null for the strings.
			task.setFileSize(getIntent().getLongExtra("fileSize",
					-1L));
			task.setFilePath(getIntent().getStringExtra("filePath"));
			task.setMaterialName(getIntent().getStringExtra(
					"materialName"));
			task.setCustomerId(getIntent().getStringExtra("customerId"));
			task.setFileType(getIntent().getIntExtra("fileType", -1));
			// Every task created here starts with status 0 and up to 5 retries.
			task.setMaxRetries(5);
			task.setUploadUrl(AppConfig2.getBaseUrl()
					+ "/do/customer/file/customerFile-upload");
			task.setStatus(0);
			task.setTagName(getIntent().getStringExtra("tagName"));
			// A task the manager already holds, as containsTask judges it, is refused with a toast
			// instead of being queued twice.
			if (!uploadManager.containsTask(task)) {
				enqueueTask(task);
			} else {
				Toast.makeText(this, "该文件已在上传中", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void initTitle() {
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
	public void onStateChanged(Object extra) {
		// Only sends message 101, so the adapter is redrawn on the handler's thread whatever
		// thread the manager calls from.
		refreshHandler.sendEmptyMessage(101);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_uploadtasklist);
		loadUploadTask();
		initTitle();
		initViews();
		setupList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the shared manager stops calling back a destroyed activity.
		uploadManager.removeListener(this);
	}

	/**
	 * 删除：从任务列表中去掉该任务（还没上传的不再上传）
	 */
	private static class DeleteConfirmListener implements View.OnClickListener {
		private final CustomerUploadListActivity activity;
		private final UploadTask task;
		private final MessageDialog dialog;

		DeleteConfirmListener(CustomerUploadListActivity activity, UploadTask task, MessageDialog dialog) {
			this.activity = activity;
			this.task = task;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			activity.tasks.remove(task);
			// Goes through the same message as state changes, so every redraw takes one path.
			activity.refreshHandler.sendEmptyMessage(101);
			dialog.dismiss();
		}
	}

	private static class DeleteCancelListener implements View.OnClickListener {
		private final CustomerUploadListActivity activity;
		private final MessageDialog dialog;

		DeleteCancelListener(CustomerUploadListActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/**
	 * 点一行：收起或展开该任务的文件名和状态，标签的背景随之换
	 */
	private static class UploadItemClickListener implements AdapterView.OnItemClickListener {
		private final CustomerUploadListActivity activity;

		UploadItemClickListener(CustomerUploadListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView label = (TextView) view.findViewById(R.id.item_title);
			// The row's tag must be the detail view set by the adapter, and the returned state
			// picks the label background.
			if (ViewUtil.toggleVisibility((View) view.getTag(), label)) {
				label.setBackgroundResource(R.drawable.tab_label_right);
			} else {
				label.setBackgroundResource(R.drawable.tab_label_down);
			}
			((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * 长按一行：询问是否删除该任务
	 */
	private static class UploadItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private final CustomerUploadListActivity activity;

		UploadItemLongClickListener(CustomerUploadListActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (parent.getAdapter().getItem(position) instanceof UploadTask) {
				activity.showDeleteDialog((UploadTask) parent.getAdapter().getItem(position));
			}
			// Returning true consumes the long press, so the row's tap toggle does not also fire.
			return true;
		}
	}

	/**
	 * 101：任务有变（上传状态改变或删除了任务），在主线程中刷新列表
	 */
	private static class UploadListHandler extends Handler {
		private final CustomerUploadListActivity activity;

		UploadListHandler(CustomerUploadListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				activity.uploadAdapter.notifyDataSetChanged();
			}
		}
	}
}
