/*
 * Paged list of messages, filtered by the msgType extra and the configured city. onCreate wires
 * the PullDownView, installs an empty MessageListAdapter and loads page 1. Pull-to-refresh reloads
 * page 1, and load-more asks for the next page until totalPages is passed. ListLoadTask turns each
 * JSON row into a MessageItem and sends the page through ListHandler on the main looper, which
 * replaces the list for page 1 and appends any other page. Tapping a row opens MsgDetail; the
 * release text opens the publish form and the title bar's right button opens the user's own
 * cooperation list.
 */
package com.product.yiqianzhuang.activity.peer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.MessageItem;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CooperationListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullDownListener {
	ListView listView;
	PullDownView pullDownView;
	MessageListAdapter adapter;
	
	/**
	 * Read from the msgType extra in initViews; it is -1 when the extra is absent, and loadPage
	 * then sends no type filter.
	 */
	int msgType;//0#系统通知#1#求合作#2#找工作
	/**
	 * Last page asked for; onLoadMore advances it before the request is sent.
	 */
	int currentPage=1;
	/**
	 * Taken from each reply and kept at least 1 by ListHandler.
	 */
	int totalPages=1;
	private TextView releaseTv;
	/**
	 * Set once load-more runs past the last page, and cleared only by onRefresh.
	 */
	private boolean noMoreData = false;
	Handler handler=new ListHandler(this);
	/**
	 * Every request carries the page and AppConfig's current city; the msgType parameter, not the
	 * field, decides the filter.
	 */
	private void loadPage(int msgType,final int page,boolean showProgress){
		HashMap<String,Object> params=new HashMap<String, Object>();
		params.put("curPage", page);
		params.put("cityId", AppConfig.cityId);
		if(msgType!=-1){
			params.put("type", msgType);
		}
		// Passes this as both the owning activity and the task's Context.
		new ListLoadTask(this, this, params, showProgress).execute(AppConfig.getBaseUrl(this)+"/do/message/paginated");
	}
	
	private void initViews(){
		msgType=getIntent().getIntExtra("msgType", -1);
	}
	private void bindViews(){
		releaseTv=(TextView) findViewById(R.id.tv_release);
		pullDownView=(PullDownView)findViewById(R.id.pull_down_view);	
	}
	private void setupList(){
		pullDownView.setOnPullDownListener(this);
		listView = pullDownView.getListView();
		listView.setOnItemClickListener(this);
		listView.setDividerHeight(0);
		listView.setDivider(null);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		ArrayList<MessageItem> items= new ArrayList<MessageItem>();
		adapter = new MessageListAdapter(items, this);
		listView.setAdapter(adapter);
		// Shows the refresh indicator; the first load runs without a progress dialog and
		// ListHandler ends the indicator when the reply or failure arrives.
		pullDownView.beginRefresh();
		loadPage(msgType,1, false);
	}
	private void setupTitleBar(){
		initBackButton();
		setTitleText("求合作");
		getRightButton().setBackgroundResource(R.drawable.forward_cooperation);
	}
	
	private void bindListeners(){
		releaseTv.setOnClickListener(new ReleaseClickListener(this));
		getRightButton().setOnClickListener(new MyPublishClickListener(this));
	}
	@Override
	public void onRefresh() {
		// Resetting both values lets load-more work again after the list had reached its end.
		noMoreData = false;
		currentPage=1;
		loadPage(msgType,currentPage, false);
	}
	@Override
	public void onLoadMore() {
		if (noMoreData) {
			Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			pullDownView.loadMoreComplete();
		} else {
			// Example: with totalPages 3 and currentPage 3, this makes 4, which is past the end,
			// so it is set back to 3, noMoreData is set and the toast shows; later load-more calls
			// take the first branch.
			currentPage++;
			if (currentPage > totalPages) {
				pullDownView.loadMoreComplete();
				currentPage = totalPages;
				noMoreData = true;
				Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			} else {
				loadPage(msgType,currentPage, true);
			}
		}	
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_cooperationlist);
		initViews();
		bindViews();
		setupList();
		setupTitleBar();
		bindListeners();
	}
	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// getItemAtPosition goes through the list's own adapter, so any header or footer wrapping
		// still maps the tapped row to its item.
		MessageItem item = (MessageItem)parent.getItemAtPosition(position);
		Intent intent=new Intent(CooperationListActivity.this, MsgDetail.class);
		intent.putExtra("model", item);
		startActivity(intent);
	}

	/**
	 * 发布：打开发布求合作
	 */
	private static class ReleaseClickListener implements View.OnClickListener {
		private final CooperationListActivity activity;

		ReleaseClickListener(CooperationListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, CooperationActivity.class));
		}
	}

	/**
	 * 标题栏右侧按钮：打开我发布的求合作
	 */
	private static class MyPublishClickListener implements View.OnClickListener {
		private final CooperationListActivity activity;

		MyPublishClickListener(CooperationListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, MyPublishCooperationActivity.class));
		}
	}

	/**
	 * 加载一页消息：成功时把这一页和总页数交给handler，失败时也通知handler结束刷新
	 */
	private static class ListLoadTask extends HttpPostTask {
		private final CooperationListActivity activity;

		ListLoadTask(CooperationListActivity activity, Context context, HashMap<String, Object> params, boolean showProgress) {
			super(context, params, showProgress, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			JSONObject page = (JSONObject) datas;
			JSONArray rows = page.optJSONArray("list");
			ArrayList<MessageItem> items = new ArrayList<MessageItem>();
			// A missing "list" gives a null array and an empty page, which is still sent so the
			// indicators stop.
			for (int i = 0; rows != null && i < rows.length(); i++) {
				JSONObject row = rows.optJSONObject(i);
				MessageItem item = new MessageItem();
				item.id = row.optLong("id");
				item.type = row.optString("type");
				item.title = row.optString("title");
				item.content = row.optString("content");
				item.cityName = row.optString("cityName");
				item.createDate = row.optString("createDate");
				items.add(item);
			}
			// arg1 carries the reply's curPage and arg2 its totalPages; either one becomes 0 when
			// missing.
			activity.handler.obtainMessage(ListHandler.LOADED, page.optInt("curPage"), page.optInt("totalPages"), items).sendToTarget();
		}

		@Override
		protected void onFail(String message) {
			super.onFail(message);
			// FAILED makes ListHandler skip the data and only end both indicators.
			activity.handler.sendEmptyMessage(ListHandler.FAILED);
		}
	}

	/**
	 * 一页消息到了：第一页替换列表，之后的页接在后面；刷新和加载更多都结束
	 */
	private static class ListHandler extends Handler {
		static final int LOADED = 1;
		static final int FAILED = 2;
		private final CooperationListActivity activity;

		ListHandler(CooperationListActivity activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOADED) {
				// Page 1 replaces the contents, so a refresh never duplicates rows; a reply
				// without curPage (0) is appended.
				if (msg.arg1 == 1) {
					activity.adapter.items.clear();
				}
				activity.adapter.items.addAll((List<MessageItem>) msg.obj);
				// Example: a reply with totalPages 0 still gives 1, so the next load-more stops
				// after page 1.
				activity.totalPages = Math.max(1, msg.arg2);
				activity.adapter.notifyDataSetChanged();
			}
			// Both are ended for any message, so whichever gesture started the load is finished
			// even on failure.
			activity.pullDownView.refreshComplete();
			activity.pullDownView.loadMoreComplete();
		}
	}
}
