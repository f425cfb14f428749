package com.product.yiqianzhuang.activity.peer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.MessageItem;
import com.product.yiqianzhuang.utility.AppConfig;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Message list for the city in AppConfig, optionally filtered by the "msgType" extra, with
 * pull-to-refresh and paged load-more.
 */
public class CooperationListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullDownListener {
	ListView listView;
	PullDownView pullDownView;
	MessageListAdapter adapter;
	
	int msgType;//0#系统通知#1#求合作#2#找工作
	int currentPage=1;
	int totalPages=1;
	private TextView releaseTv;
	private boolean noMoreData = false;
	Handler handler=new ListHandler(this);;
	private void loadPage(int msgType,final int page,boolean showProgress){
		HashMap<String,Object> params=new HashMap<String, Object>();
		params.put("curPage", page);
		params.put("cityId", AppConfig.cityId);
		// msgType -1 means no "msgType" extra was given. The type parameter is then left out, so
		// messages of every type are requested.
		if(msgType!=-1){
			params.put("type", msgType);
		}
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
		pullDownView.beginRefresh();
		// The first page loads with showProgress false; later pages from load-more pass true.
		loadPage(msgType,1, false);
	}
	private void setupTitleBar(){
		initBackButton();
		setTitleText("求合作");
		getRightButton().setBackgroundResource(R.drawable.forward_cooperation);
	}
	
	private void bindListeners(){
		releaseTv.setOnClickListener(new ReleaseClickListener(this));
		getRightButton().setOnClickListener(new ListBackClickListener(this));
	}
	@Override
	public void onRefresh() {
		// Refresh clears noMoreData and restarts at page 1, so load-more can fetch page 2 again.
		noMoreData = false;
		currentPage=1;
		loadPage(msgType,currentPage, false);
	}
	@Override
	public void onLoadMore() {
		if (noMoreData) {
			Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			pullDownView.endLoadMore();
		} else {
			// The page is advanced before the check. Past the end it is rolled back, e.g.
			// totalPages 3: 3→4, 4 > 3, back to 3. noMoreData then blocks requests until
			// onRefresh.
			currentPage++;
			if (currentPage > totalPages) {
				pullDownView.endLoadMore();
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
		MessageItem item = (MessageItem)parent.getItemAtPosition(position);
		Intent intent=new Intent(CooperationListActivity.this, MsgDetail.class);
		// MsgDetail reads the item back under the same "model" key.
		intent.putExtra("model", item);
		startActivity(intent);
	}
	
}
