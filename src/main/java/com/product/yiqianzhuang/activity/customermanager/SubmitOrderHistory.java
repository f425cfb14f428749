/*
 * Shows one customer's order submission records page by page in a pull-down list. Both
 * refreshOrders (the first load) and onRefresh set curPage to 1 and post the page number,
 * orderType and customer id through SubmitOrderListTask. On success the task stores totalPage and
 * sends the "list" array to SubmitOrderHandler on the main looper. The handler rebuilds the
 * adapter when curPage is 1 and appends otherwise. curPage, totalPage and noMoreData are shared by
 * onLoadMore, the task and the handler.
 */
package com.product.yiqianzhuang.activity.customermanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.adapter.SubmitOrderAdapter;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownListView;
import com.product.yiqianzhuang.widget.PullDownView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class SubmitOrderHistory extends BaseActivity implements PullDownListener{

	LinearLayout listContainer;
	PullDownView pullDownView;
	PullDownListView listView;
	/**
	 * curPage is the page being requested; the handler reads it when the reply arrives to choose
	 * between replacing and appending. totalPage comes from the latest reply.
	 */
	int curPage, totalPage, pageSize;
	SubmitOrderAdapter adapter;


	/**
	 * This is 0 when the intent has no "customerId" extra.
	 */
	private long customerId;
	private DisplayImageOptions displayOptions;
	private RelativeLayout noDataView;
	private int orderType;
	Handler handler = new SubmitOrderHandler(this);
	ArrayList orders;
	/**
	 * Set once paging passes totalPage, so that later load-more gestures stop sending requests.
	 * Refreshing clears it.
	 */
	private boolean noMoreData = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflateContent(R.layout.activity_submitorder_history);
		readCustomerId();
		initViews();
		refreshOrders();
		initTitle();
		empty();
	}
	
	private void readCustomerId(){
		Intent intent = this.getIntent();
		if(intent != null){
			customerId = intent.getLongExtra("customerId", 0L);
		}
	}

	private void initDisplayOptions() {
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.logined_head).showImageForEmptyUri(R.drawable.logined_head)
		.showImageOnFail(R.drawable.logined_head).cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true).build();
	}

	private void initViews() {

		noDataView = (RelativeLayout)findViewById(R.id.nodata_view);
		ImageView nodata_iv = (ImageView)findViewById(R.id.nodata_iv);
		TextView tv = (TextView)findViewById(R.id.tv_cue_no_data);
		tv.setText("您还没有交过单哦！");
		noDataView.setClickable(false);
		
		pullDownView = (PullDownView)findViewById(R.id.submithistory_lv);
		listView = (PullDownListView)pullDownView.getListView();
		//去ListView背景颜色  
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		//当拖动ListView时背景颜色  
		listView.setCacheColorHint(this.getResources().getColor(R.color.transparent));
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		pullDownView.setOnPullDownListener(this);
	}

	private void initTitle() {
		initBackButton();
		setTitleText("交单记录");
	}

	private void empty() {
	}


	
	/**
	 * Unlike refreshOrders, this starts the pull-down refresh animation. The handler ends it with
	 * refreshComplete, because curPage is 1.
	 */
	@Override
	public void onRefresh() {
		noMoreData = false;
		curPage = 1;
		pullDownView.beginRefresh();
		loadOrders(false);
	}
	
	public void showNoData(boolean flag){
		if(flag){
			noDataView.setVisibility(View.VISIBLE);
		}else{
			noDataView.setVisibility(View.GONE);
		}
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void loadOrders(boolean showDialog){
		HashMap map = new HashMap();
		map.put("curPage", curPage);
		map.put("aType", orderType);
		map.put("customerId", customerId);
	
		new SubmitOrderListTask(this, SubmitOrderHistory.this, map, true, noMoreData).execute(AppConfig2.getBaseUrl() + "/do/salesman/orderRecord/orderList-customerid");
	}
	
	/**
	 * curPage is advanced before the check. For example, with totalPage 3 and curPage 3, it
	 * becomes 4. That exceeds 3, so curPage goes back to 3, noMoreData is set, the toast shows and
	 * no request is sent.
	 */
	@Override
	public void onLoadMore() {
		curPage++;
		if(noMoreData){
			Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			pullDownView.loadMoreComplete();
		}else{
			if(curPage > totalPage){
				Log.i("info", "curpage > totalPage"+(curPage > totalPage));
				pullDownView.loadMoreComplete();
				noMoreData = true;
				curPage = totalPage;
				Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			}else{
				loadOrders(true);
			}
		}
		

	}
	
	/**
	 * Also does the first load. Unlike onRefresh, it does not call beginRefresh.
	 */
	public void refreshOrders() {
		initDisplayOptions();
		pullDownView.setBackgroundColor(Color.WHITE);
		
		noMoreData = false;
		curPage = 1;
		loadOrders(false);
	}

	/**
	 * 查询该客户的交单记录的一页，结果交给handler显示
	 */
	private static class SubmitOrderListTask extends HttpPostTask {
		private final SubmitOrderHistory activity;

		SubmitOrderListTask(Context context, SubmitOrderHistory activity, HashMap map, boolean showProgress, boolean noMoreData) {
			super(context, map, showProgress, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			JSONObject page = (JSONObject) datas;
			// totalPage is written before the message is posted, so the next onLoadMore already
			// checks against it.
			activity.totalPage = page.optInt("totalPage");
			activity.handler.obtainMessage(0, page.optJSONArray("list")).sendToTarget();
		}
	}

	/**
	 * 显示一页交单记录：第一页换掉原有的列表，其后的页接在后面；没有记录时显示提示
	 */
	private static class SubmitOrderHandler extends Handler {
		private final SubmitOrderHistory activity;

		SubmitOrderHandler(SubmitOrderHistory activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			JSONArray rows = (JSONArray) msg.obj;
			// The page number at reply time decides the mode. Page 1 starts a fresh list and
			// adapter and ends the refresh; any other page ends load-more and appends.
			if (activity.curPage == 1) {
				activity.orders = new ArrayList();
				activity.adapter = new SubmitOrderAdapter(activity.orders, activity);
				activity.listView.setAdapter(activity.adapter);
				activity.pullDownView.refreshComplete();
			} else {
				activity.pullDownView.loadMoreComplete();
			}
			for (int i = 0; i < rows.length(); i++) {
				activity.orders.add(rows.optJSONObject(i));
			}
			activity.adapter.notifyDataSetChanged();
			// The no-data view is shown only while the accumulated list is empty.
			activity.showNoData(activity.orders.isEmpty());
		}
	}
}
