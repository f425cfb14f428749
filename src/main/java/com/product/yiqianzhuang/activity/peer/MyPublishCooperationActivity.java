/*
 * Paged list of the cooperation requests the user has published, loaded from the
 * cooperation-paginated endpoint with only a page number. It uses the same currentPage, totalPages
 * and noMoreData bookkeeping for refresh and load-more as the other paged lists.
 * CooperationLoadTask maps each row to a CooperationItem and sends the page to
 * MyPublishCooperationHandler. The handler finds the CooperationAdapter again through the ListView
 * and replaces the rows on page 1 or appends them for later pages. Tapping a row opens
 * MyPublishCooperationDetail with that item.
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
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyPublishCooperationActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullDownListener {
	
	ListView listView;
	PullDownView pullDownView;
	CooperationAdapter adapter;
	CooperationItem cooperation;
	int currentPage=1;
	int totalPages=1;
	private boolean noMoreData = false;

	Handler handler=new MyPublishCooperationHandler(this);

	/**
	 * Sends only curPage; the server decides whose requests are returned.
	 */
	final void loadPage(final int page,boolean showProgress){
		HashMap<String,Object> params=new HashMap<String, Object>();
		params.put("curPage", page);
		new CooperationLoadTask(this, this, params, showProgress)
				.execute(AppConfig.getBaseUrl(this)+"/do/message/cooperation-paginated");
	}
	
	/**
	 * Sets the title bar; onCreate calls it after bindViews and before the first load.
	 */
	private void initViews(){
		initBackButton();
		setTitleText("我发布的求合作");
	}
	
	/**
	 * Assigns listView and the pull listener, so onCreate must call it before setting the adapter
	 * or calling beginRefresh.
	 */
	private void bindViews(){
		pullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		pullDownView.setOnPullDownListener(this);
		listView = pullDownView.getListView();
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onRefresh() {
		// Clearing noMoreData here is the only way load-more becomes active again after the end
		// was reached.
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
			// Example: with totalPages 1, the first load-more makes 2, which is past the end, so
			// it is set back to 1 and later calls just show the toast.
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
		bindViews();
		ArrayList<CooperationItem> items=new ArrayList<CooperationItem>();
		// Held only by the list view; the handler gets it back with getAdapter.
		CooperationAdapter cooperationAdapter = new CooperationAdapter(this, items, this);
		listView.setAdapter(cooperationAdapter);
		// Starts the pull indicator for the first load, which runs without a progress dialog.
		pullDownView.beginRefresh();
		initViews();
		loadPage(1, false);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// getItemAtPosition goes through the installed adapter, so footer wrapping does not shift
		// the tapped position.
		CooperationItem item=(CooperationItem) parent.getItemAtPosition(position);
		Intent intent=new Intent(MyPublishCooperationActivity.this,MyPublishCooperationDetail.class);
		intent.putExtra("myCooperation", item);
		startActivity(intent);
	}

	/**
	 * 加载我发布的求合作的一页：成功时把这一页和总页数交给handler，失败时也通知handler结束刷新
	 */
	private static class CooperationLoadTask extends HttpPostTask {
		private final MyPublishCooperationActivity activity;

		CooperationLoadTask(MyPublishCooperationActivity activity, Context context, HashMap<String, Object> params, boolean showProgress) {
			super(context, params, showProgress, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			JSONObject page = (JSONObject) datas;
			JSONArray rows = page.optJSONArray("list");
			List<CooperationItem> items = new ArrayList<CooperationItem>();
			for (int i = 0; rows != null && i < rows.length(); i++) {
				JSONObject row = rows.optJSONObject(i);
				CooperationItem item = new CooperationItem();
				item.id = row.optLong("id");
				// -1 when the code is missing, and getCooperationTypeText turns that code into
				// display text.
				item.type = row.optInt("cooperationType", -1);
				item.rebateDesc = row.optString("rebateDesc");
				item.require = row.optString("require");
				item.cityName = row.optString("cityName");
				item.contact = row.optString("contact");
				item.mobile = row.optString("mobile");
				item.companyName = row.optString("companyName");
				// The reply's createDate is stored as createdDate, the field the row and detail
				// views read.
				item.createdDate = row.optString("createDate");
				item.endDate = row.optString("endDate");
				// optInt gives 0 when missing; the detail screen treats only status 2 as an error.
				item.status = row.optInt("status");
				item.errorMessage = row.optString("errorMessage");
				items.add(item);
			}
			// arg1 and arg2 carry curPage and totalPages, which become 0 when missing.
			activity.handler.obtainMessage(MyPublishCooperationHandler.LOADED, page.optInt("curPage"), page.optInt("totalPages"), items).sendToTarget();
		}

		@Override
		protected void onFail(String message) {
			super.onFail(message);
			// Only ends the indicators; the list keeps its rows.
			activity.handler.sendEmptyMessage(MyPublishCooperationHandler.FAILED);
		}
	}

	/**
	 * 一页到了：第一页替换列表，之后的页接在后面；刷新和加载更多都结束
	 */
	private static class MyPublishCooperationHandler extends Handler {
		static final int LOADED = 1;
		static final int FAILED = 2;
		private final MyPublishCooperationActivity activity;

		MyPublishCooperationHandler(MyPublishCooperationActivity activity) {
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
				// CooperationAdapter from onCreate, and its items are edited in place.
				CooperationAdapter adapter = (CooperationAdapter) (shown instanceof HeaderViewListAdapter
						? ((HeaderViewListAdapter) shown).getWrappedAdapter() : shown);
				// Page 1 clears the rows first, so a refresh replaces them rather than duplicating
				// them.
				if (msg.arg1 == 1) {
					adapter.items.clear();
				}
				adapter.items.addAll((List<CooperationItem>) msg.obj);
				// Kept at least 1 so onLoadMore stops after page 1 when totalPages is 0 or
				// missing.
				activity.totalPages = Math.max(1, msg.arg2);
				adapter.notifyDataSetChanged();
			}
			// Both indicators are ended for every message, success or failure.
			activity.pullDownView.refreshComplete();
			activity.pullDownView.loadMoreComplete();
		}
	}

	/**
	 * 我发布的求合作的行：贷款类型、返佣描述、审核状态和发布时间
	 */
	private static class CooperationAdapter extends BaseAdapter {
		private final Context context;
		/**
		 * The list the handler edits directly before calling notifyDataSetChanged.
		 */
		final List<CooperationItem> items;

		/**
		 * The activity argument is not kept; only the context is needed for inflating rows.
		 */
		CooperationAdapter(Context context, List<CooperationItem> items, MyPublishCooperationActivity activity) {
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
			// Ids are list positions, not the requests' server ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every field is rewritten below, so no old text
			// remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_my_publish, parent, false);
			}
			CooperationItem item = items.get(position);
			((TextView) convertView.findViewById(R.id.publish_title_tv)).setText(AppConfig.getCooperationTypeText(item.type));
			((TextView) convertView.findViewById(R.id.publish_content_tv)).setText(item.rebateDesc);
			((TextView) convertView.findViewById(R.id.publish_status_tv)).setText(AppConfig.getStatusText(item.status));
			((TextView) convertView.findViewById(R.id.publish_date_tv)).setText(item.createdDate);
			return convertView;
		}
	}
}
