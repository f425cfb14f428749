/*
 * Shows a paginated list of news items for the companyId and cityId passed in the intent, each
 * defaulting to -1 when missing. onCreate reads the ids, finds the pull view, attaches the adapter
 * over newsList, then calls onRefresh for page 1. NewsCallback clears the shared list when the
 * answer's curPage is 1, appends the page, updates the adapter and shows the no-data layout for an
 * empty list. NewsListTask ends both pull indicators on failure, and onLoadMore uses page,
 * totalPages and noMoreData to stop past the last page.
 */
package com.product.yiqianzhuang.activity.productchoose;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *　公司动态列表
 */
public class CompanyNewsActivity extends BaseActivity implements PullDownListener
{
	PullDownView pullDownView;
	ListView listView;
	NewsAdapter newsAdapter;
	/**
	 * The adapter holds this same list instance, so the list must be changed in place, never
	 * replaced.
	 */
	ArrayList newsList;
	int page = 1, totalPages = 1;
	private int companyId;
	private int cityId;
	LinearLayout noDataLayout;
	private boolean noMoreData = false;
	/**公司动态列表回调*/
	ResultCallback requestCallback = new NewsCallback(CompanyNewsActivity.this);
	
	/**读取Intent传过来的数据*/
	private void initViews() 
    {
		companyId = getIntent().getIntExtra("companyId", -1);
		cityId = getIntent().getIntExtra("cityId", -1);
    }
	/**查找视图控件*/
	private void findViews()
    {	
		pullDownView = (PullDownView) findViewById(R.id.comapnynews_pull_down_view);
		noDataLayout = (LinearLayout) findViewById(R.id.layout_nodata);
		
        listView = pullDownView.getListView();
        listView.setDividerHeight(0);
    }
	    
	/**初始化List(主要是构造Adapter并设置给ListView*/
	private void initList()
	{
		pullDownView.setOnPullDownListener(this);
        //1.1 设置标题栏
        initBackButton();
        setTitleText("公司动态");
        
        //1.2 设置适配器
        newsList = new ArrayList();
        newsAdapter = new NewsAdapter(CompanyNewsActivity.this, newsList);
        listView.setAdapter(newsAdapter);
	}
	
	/**向服务器发送公司动态列表请求*/
	private void requestNews() 
	{
		HashMap<String,Object> req = new HashMap<String,Object>();
		// page is the only paging value sent; the request gives no page size.
		req.put("curPage", page);
		req.put("companyId", companyId);
		req.put("cityId", cityId);
		
		NewsListTask newsTask = 
				new NewsListTask(CompanyNewsActivity.this, req, true, requestCallback);
		String reqUrl = AppConfig2.getBaseUrl(CompanyNewsActivity.this)  +  "/do/salesman/companyDynamics/dynamics-paginated";
		newsTask.execute(reqUrl);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_companynews);
		initViews();
		findViews();
		initList();
		onRefresh();
	}

	@Override
	public void onRefresh() {
		noMoreData = false;
		page = 1;
		requestNews();
		pullDownView.beginRefresh();
	}

	@Override
	public void onLoadMore() {
		// page advances first. Going past totalPages sets it back and marks noMoreData; for
		// example, totalPages 3 and page 3 gives 4, which is reset to 3, and no request is sent.
		page++;
		if(noMoreData){
			Toast.makeText(CompanyNewsActivity.this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			pullDownView.loadMoreComplete();
		}else if (page>totalPages) {
			pullDownView.loadMoreComplete();
			noMoreData = true;
			page = totalPages;
			Toast.makeText(CompanyNewsActivity.this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
		}else{
		    requestNews();
		}
		
	}

	/** 动态列表请求：失败时也结束刷新和加载更多 */
	private static class NewsListTask extends HttpPostTask {
		private final CompanyNewsActivity activity;

		NewsListTask(CompanyNewsActivity activity, Map<String, ?> params, boolean showProgress,
				ResultCallback callback) {
			super(activity, params, showProgress, callback);
			this.activity = activity;
		}

		@Override
		protected void onFail(String message) {
			super.onFail(message);
			// Both indicators are ended because the task does not know whether it was started by a
			// refresh or a load-more.
			activity.pullDownView.refreshComplete();
			activity.pullDownView.loadMoreComplete();
		}
	}

	/** 一页动态：第1页换掉列表，以后的页接在后面；没有动态时显示无数据 */
	private static class NewsCallback implements ResultCallback {
		private final CompanyNewsActivity activity;

		NewsCallback(CompanyNewsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			JSONObject datas = (JSONObject) object;
			activity.totalPages = datas.optInt("totalPage", 1);
			// The list is cleared according to the page number in the answer (1 when absent), so a
			// first page replaces the list and later pages append to it.
			if (datas.optInt("curPage", 1) == 1) {
				activity.newsList.clear();
			}
			JSONArray list = datas.optJSONArray("list");
			for (int i = 0; list != null && i < list.length(); i++) {
				activity.newsList.add(list.optJSONObject(i));
			}
			activity.newsAdapter.notifyDataSetChanged();
			activity.pullDownView.refreshComplete();
			activity.pullDownView.loadMoreComplete();
			// The no-data view shows only when the list is still empty after this page.
			activity.noDataLayout.setVisibility(activity.newsList.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/** 动态：标题，发布日期和内容 */
	private static class NewsAdapter extends BaseAdapter {
		private final CompanyNewsActivity activity;
		private final ArrayList newsList;

		NewsAdapter(CompanyNewsActivity activity, ArrayList newsList) {
			this.activity = activity;
			this.newsList = newsList;
		}

		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public Object getItem(int position) {
			return newsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the news id, or 0 when it is absent.
			return ((JSONObject) newsList.get(position)).optInt("id");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the platform two-line item: the title on top, with the publish time and content
			// below.
			View row = convertView != null ? convertView : activity.getLayoutInflater()
					.inflate(android.R.layout.simple_list_item_2, parent, false);
			JSONObject news = (JSONObject) newsList.get(position);
			((TextView) row.findViewById(android.R.id.text1)).setText(news.optString("title"));
			((TextView) row.findViewById(android.R.id.text2)).setText(news.optString("publishTime")
					+ "  " + news.optString("content"));
			return row;
		}
	}
}
