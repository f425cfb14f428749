package com.product.yiqianzhuang.activity.peer;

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

/**
 * Paged list of the user's published cooperation posts ("我发布的求合作"). It uses the same paging rules
 * as MyPublishApplication.
 */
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

	final void loadPage(final int page,boolean showProgress){
		HashMap<String,Object> params=new HashMap<String, Object>();
		params.put("curPage", page);
		// Only curPage is sent; there is no city or type parameter.
		new CooperationLoadTask(this, this, params, showProgress)
				.execute(AppConfig.getBaseUrl(this)+"/do/message/cooperation-paginated");
	}
	
	private void initViews(){
		initBackButton();
		setTitleText("我发布的求合作");
	}
	
	private void bindViews(){
		pullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		pullDownView.setOnPullDownListener(this);
		listView = pullDownView.getListView();
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setOnItemClickListener(this);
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
			// The page is advanced before the check. With totalPages 2, a load-more on page 2 goes
			// to 3, is rolled back to 2 and sets noMoreData until onRefresh.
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
		// bindViews must run before setAdapter, since listView is assigned there. Here initViews
		// only sets up the title bar.
		bindViews();
		ArrayList<CooperationItem> items=new ArrayList<CooperationItem>();
		CooperationAdapter cooperationAdapter = new CooperationAdapter(this, items, this);
		listView.setAdapter(cooperationAdapter);
		pullDownView.beginRefresh();
		initViews();
		loadPage(1, false);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		CooperationItem item=(CooperationItem) parent.getItemAtPosition(position);
		Intent intent=new Intent(MyPublishCooperationActivity.this,MyPublishCooperationDetail.class);
		// The key "myCooperation" must match the one MyPublishCooperationDetail reads.
		intent.putExtra("myCooperation", item);
		startActivity(intent);
	}
}
