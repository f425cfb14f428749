/*
 * Paged list of the job postings the user has published, loaded from the job-paginated endpoint
 * with only a page number. It uses the same refresh and load-more bookkeeping as the other paged
 * lists: currentPage, totalPages and noMoreData. ApplicationLoadTask maps each row to a JobItem
 * and sends the page to MyPublishHandler. The handler finds the ApplicationAdapter again through
 * the ListView, unwrapping any HeaderViewListAdapter, and replaces the rows on page 1 or appends
 * them for later pages. Tapping a row opens MyPublishApplicatonDetail with that JobItem.
 */
package com.product.yiqianzhuang.activity.peer;

import android.annotation.SuppressLint;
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
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.JobItem;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class MyPublishApplication extends BaseActivity implements AdapterView.OnItemClickListener,PullDownListener {
	
	ListView listView;
	PullDownView pullDownView;
	ApplicationAdapter adapter;
	JobItem application;
	int currentPage=1;
	int totalPages=1;
	private boolean noMoreData = false;
	
	Handler handler=new MyPublishHandler(this);
	/**
	 * Sends only curPage; the server decides which user's postings are returned.
	 */
	final void loadPage(final int page,boolean showProgress){
		HashMap<String,Object> params=new HashMap<String, Object>();
		params.put("curPage", page);
		new ApplicationLoadTask(this, this, params, showProgress).execute(AppConfig.getBaseUrl(this)+"/do/message/job-paginated");
	}
	
	/**
	 * Assigns listView, so onCreate must call it before it sets the adapter.
	 */
	private void initViews(){
		pullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		pullDownView.setOnPullDownListener(this);
		listView = pullDownView.getListView();
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setOnItemClickListener(this);
	}

	
	private void setupTitleBar(){
		initBackButton();
		setTitleText("我发布的招聘");
	}
	
	/**
	 * Resets the end-of-list flag and reloads page 1, so a refresh always replaces the rows.
	 */
	@Override
	public void onRefresh() {
		noMoreData = false;
		currentPage=1;
		loadPage(currentPage,false);
	}

	@Override
	public void onLoadMore() {
		if (noMoreData) {
			Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			pullDownView.loadMoreComplete();
		} else {
			// Example: with totalPages 2 after page 2 loaded, this makes 3, which is past the end,
			// so it is set back to 2 and noMoreData stops later requests.
			currentPage++;
			if (currentPage > totalPages) {
				pullDownView.loadMoreComplete();
				currentPage = totalPages;
				noMoreData = true;
				Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			} else {
				loadPage(currentPage, true);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_consume_record);
		initViews();
		ArrayList<JobItem> items=new ArrayList<JobItem>();
		// Held only by the list view; MyPublishHandler gets it back with getAdapter.
		ApplicationAdapter applicationAdapter = new ApplicationAdapter(this, items, this);
		listView.setAdapter(applicationAdapter);
		// Shows the pull indicator for the first load, which runs without a progress dialog.
		pullDownView.beginRefresh();
		loadPage(1, false);
		setupTitleBar();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// getItemAtPosition resolves through the installed adapter, so the footer wrapping does
		// not shift positions.
		JobItem item=(JobItem) parent.getItemAtPosition(position);
		Intent intent=new Intent(MyPublishApplication.this,MyPublishApplicatonDetail.class);
		intent.putExtra("myApplication", item);
		startActivity(intent);
	}

	/**
	 * 加载我发布的招聘的一页：成功时把这一页和总页数交给handler，失败时也通知handler结束刷新
	 */
	private static class ApplicationLoadTask extends HttpPostTask {
		private final MyPublishApplication activity;

		ApplicationLoadTask(MyPublishApplication activity, Context context, HashMap<String, Object> params, boolean showProgress) {
			super(context, params, showProgress, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			JSONObject page = (JSONObject) datas;
			JSONArray rows = page.optJSONArray("list");
			List<JobItem> items = new ArrayList<JobItem>();
			// A missing "list" still produces an empty page message, so the indicators stop.
			for (int i = 0; rows != null && i < rows.length(); i++) {
				JSONObject row = rows.optJSONObject(i);
				JobItem item = new JobItem();
				item.id = row.optLong("id");
				item.type = row.optString("type");
				item.title = row.optString("title");
				item.count = row.optInt("count");
				item.cityName = row.optString("cityName");
				item.require = row.optString("require");
				item.salary = row.optString("salary");
				item.contact = row.optString("contact");
				item.mobile = row.optString("mobile");
				item.companyName = row.optString("companyName");
				item.createDate = row.optString("createDate");
				item.endDate = row.optString("endDate");
				// optInt gives 0 when status is missing; the detail screen treats status 2 as a
				// posting with an error message.
				item.status = row.optInt("status");
				item.errorMessage = row.optString("errorMessage");
				items.add(item);
			}
			// arg1 and arg2 carry curPage and totalPages, which become 0 when missing.
			activity.handler.obtainMessage(MyPublishHandler.LOADED, page.optInt("curPage"), page.optInt("totalPages"), items).sendToTarget();
		}

		@Override
		protected void onFail(String message) {
			super.onFail(message);
			// Only ends the indicators; currentPage keeps the value onLoadMore gave it.
			activity.handler.sendEmptyMessage(MyPublishHandler.FAILED);
		}
	}

	/**
	 * 一页到了：第一页替换列表，之后的页接在后面；刷新和加载更多都结束
	 */
	private static class MyPublishHandler extends Handler {
		static final int LOADED = 1;
		static final int FAILED = 2;
		private final MyPublishApplication activity;

		MyPublishHandler(MyPublishApplication activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOADED) {
				// 列表有底部的“加载更多”，取到的是包着本页适配器的HeaderViewListAdapter
				ListAdapter shown = activity.listView.getAdapter();
				// Without a wrapper the shown adapter is used as it is; either way this is the
				// ApplicationAdapter from onCreate, and its items are edited in place.
				ApplicationAdapter adapter = (ApplicationAdapter) (shown instanceof HeaderViewListAdapter
						? ((HeaderViewListAdapter) shown).getWrappedAdapter() : shown);
				// Page 1 clears the rows first, so refreshing never duplicates postings.
				if (msg.arg1 == 1) {
					adapter.items.clear();
				}
				adapter.items.addAll((List<JobItem>) msg.obj);
				// Kept at least 1 so onLoadMore can stop after page 1 even when totalPages is 0 or
				// missing.
				activity.totalPages = Math.max(1, msg.arg2);
				adapter.notifyDataSetChanged();
			}
			// Called for both LOADED and FAILED, so the indicator of whichever gesture started the
			// load is always ended.
			activity.pullDownView.refreshComplete();
			activity.pullDownView.loadMoreComplete();
		}
	}

	/**
	 * 我发布的招聘的行：职位、薪资福利、审核状态和发布时间
	 */
	private static class ApplicationAdapter extends BaseAdapter {
		private final Context context;
		/**
		 * The same list object the handler clears and appends to before calling
		 * notifyDataSetChanged.
		 */
		final List<JobItem> items;

		/**
		 * The activity argument is not stored; rows need only the context for inflating.
		 */
		ApplicationAdapter(Context context, List<JobItem> items, MyPublishApplication activity) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are list positions, not the postings' server ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and all four fields are set on each call, so no stale text
			// remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_my_publish, parent, false);
			}
			JobItem item = items.get(position);
			((TextView) convertView.findViewById(R.id.publish_title_tv)).setText(item.title);
			((TextView) convertView.findViewById(R.id.publish_content_tv)).setText(item.salary);
			((TextView) convertView.findViewById(R.id.publish_status_tv)).setText(AppConfig.getStatusText(item.status));
			((TextView) convertView.findViewById(R.id.publish_date_tv)).setText(item.createDate);
			return convertView;
		}
	}
}
