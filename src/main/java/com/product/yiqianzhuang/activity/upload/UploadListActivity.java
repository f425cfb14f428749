/*
 * Shows the upload tasks held by the shared UploadMaterialState and adds the one the material list
 * screen asked for. Unless the "fromRight" extra is true, initTask builds an UploadTask from the
 * incoming extras, adds it and starts the state if not running, or toasts when containsTask finds
 * it already there. The list shows the state's task list, and every state change or deletion posts
 * message 101 so the adapter redraws on the handler's thread. A tap toggles a row's detail view; a
 * long press asks before removing a task.
 */
package com.product.yiqianzhuang.activity.upload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.upload.internal.UploadTask;
import com.product.yiqianzhuang.activity.upload.state.UploadMaterialState;
import com.product.yiqianzhuang.utility.AppConfig;
import com.product.yiqianzhuang.utility.ViewUtil;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;
import com.product.yiqianzhuang.widget.slidemenu.listener.SlideMenuListener;

import java.util.ArrayList;

/**
 * 资料上传页面,加入了监听器，当上传状态改变时，调用更新view页面
 *
 */
public class UploadListActivity extends BaseActivity implements SlideMenuListener {

	/**
	 * Message 101 redraws the list; both onStateChanged and confirmed deletions send it.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				break;
			case 101:
				taskAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	UploadListAdapter taskAdapter;
	private ListView listView;
	/**
	 * The list returned by getTasks; the adapter shows it and deletions remove from it.
	 */
	ArrayList tasks;
	
	UploadMaterialState uploadManager;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_uploadtasklist);
		// initTask runs before setupList so a newly added task is already in the list the adapter
		// receives.
		initTask();
		initTitle();
		initViews();
		setupList();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		uploadManager.removeListener(this);
	}
	
	/**
	 * 启动一项任务
	 * @param uploadTask
	 */
	private void startTask(UploadTask uploadTask){
		// The task is queued first, and start is called only when isRunning is false.
		uploadManager.addTask(uploadTask);
		if(!uploadManager.isRunning()){
			uploadManager.start();	
		}
	}
	
	
	/**
	 * 弹出对话框提示是否删除
	 */
	final void confirmDelete(final UploadTask task) {
		final MessageDialog dialog=new MessageDialog(this);
			dialog.show();
			dialog.setDialogTitle("提示");
			dialog.setDialogMessage("删除此任务？");
			dialog.setPositiveButton("删除", new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The redraw goes through the handler, like state-change updates.
					tasks.remove(task);
					handler.sendEmptyMessage(101);
					dialog.dismiss();
				}
			});
			dialog.setNegativeButton(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	}
	
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		listView=(ListView)findViewById(R.id.lv_uploadlist);
	}
	/**
	 * 初始化任务
	 */
	private void initTask() {

	    uploadManager=UploadMaterialState.getInstance();
	    uploadManager.setContext(this);
		uploadManager.addListener(this);
		// When "fromRight" is true only the existing tasks are shown and nothing is added.
		boolean fromRight=getIntent().getBooleanExtra("fromRight", false);
		if(!fromRight){
			UploadTask uploadTask=new UploadTask();
			uploadTask.setFileSize(getIntent().getLongExtra("fileSize", -1L));
			uploadTask.setFilePath(getIntent().getStringExtra("filePath"));
			uploadTask.setMaterialName(getIntent().getStringExtra("materialName"));
			uploadTask.setOrderFileTypeId(getIntent().getIntExtra("orderFileTypeId", -1));
			uploadTask.setOrderId(getIntent().getIntExtra("orderId", -1));
			uploadTask.setTag(getIntent().getIntExtra("tag", -1));
			uploadTask.setTaskType(5);
			uploadTask.setUploadUrl(AppConfig.getServerUrl()+"/do/salesman/orderFile/order-file-add");
			uploadTask.setStatus(0);
			uploadTask.setTagName(getIntent().getStringExtra("tagName"));
			// containsTask decides what counts as the same upload; a match only shows a toast.
			if(!uploadManager.containsTask(uploadTask)){
				startTask(uploadTask);
			}else Toast.makeText(this, "该文件已在上传中", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 初始化标题
	 */
	private void initTitle() {
		setTitleText("上传进度");
		initBackButton();
	}
	/**
	 * 初始化列表
	 */
	@SuppressWarnings("unchecked")
	private void setupList() {
		tasks=uploadManager.getTasks();
		taskAdapter=new UploadListAdapter(tasks,this);
		listView.setAdapter(taskAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView label = (TextView) view.findViewById(R.id.item_title);
				// The row's tag holds its detail view; toggleVisibility's result picks which arrow
				// background the label gets.
				if (ViewUtil.toggleVisibility((View)view.getTag(),label)) {
					label.setBackgroundResource(R.drawable.tab_label_right);
				} else {
					label.setBackgroundResource(R.drawable.tab_label_down);
				}
				((BaseAdapter)parent.getAdapter()).notifyDataSetChanged();
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The instanceof check skips items that are not UploadTask; returning true
				// consumes the long press.
				if(parent.getAdapter().getItem(position) instanceof UploadTask){//处理类型转换异常 ,view.getTag()有时为null
					UploadTask task=(UploadTask)parent.getAdapter().getItem(position);
					confirmDelete(task);
				}
				return true;
			}
		});
	}
	

	@Override
	public void onStateChanged(Object object) {
		// Sent as a message so the redraw runs on the handler's thread rather than the caller's.
		handler.sendEmptyMessage(101);
	}
}
