package com.product.yiqianzhuang.activity.peer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.utility.AppConfig;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class MyPublishApplication extends BaseActivity implements AdapterView.OnItemClickListener,PullDownListener {
	
	ListView listView;
	PullDownView pullDownView;
	ApplicationAdapter adapter;
	JobItem application;
	int currentPage=1;
	int totalPages=1;
	private boolean noMoreData = false;
	
	Handler handler=new MyPublishHandler(this);;
	/**
	 * Only curPage is sent; unlike the message list, there is no city or type parameter.
	 */
	final void loadPage(final int page,boolean showProgress){
		HashMap<String,Object> params=new HashMap<String, Object>();
		params.put("curPage", page);
		new ApplicationLoadTask(this, this, params, showProgress).execute(AppConfig.getBaseUrl(this)+"/do/message/job-paginated");
	}
	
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
			pullDownView.endLoadMore();
		} else {
			// The page is advanced before the check. With totalPages 1, a load-more goes 1→2, is
			// rolled back to 1 and sets noMoreData. Only onRefresh clears it.
			currentPage++;
			if (currentPage > totalPages) {
				pullDownView.endLoadMore();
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
		// This must run before setAdapter, because listView is assigned inside initViews.
		initViews();
		ArrayList<JobItem> items=new ArrayList<JobItem>();
		ApplicationAdapter applicationAdapter = new ApplicationAdapter(this, items, this);
		listView.setAdapter(applicationAdapter);
		pullDownView.beginRefresh();
		loadPage(1, false);
		setupTitleBar();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		JobItem item=(JobItem) parent.getItemAtPosition(position);
		Intent intent=new Intent(MyPublishApplication.this,MyPublishApplicatonDetail.class);
		// The key "myApplication" must match the one MyPublishApplicatonDetail reads.
		intent.putExtra("myApplication", item);
		startActivity(intent);
	}
}
