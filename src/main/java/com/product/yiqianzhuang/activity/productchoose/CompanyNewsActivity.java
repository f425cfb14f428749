package com.product.yiqianzhuang.activity.productchoose;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *　公司动态列表
 */
public class CompanyNewsActivity extends BaseActivity implements PullDownListener
{
	PullDownView pullDownView;
	ListView listView;
	NewsAdapter newsAdapter;
	ArrayList newsList;
	/**
	 * Pages are 1-based; totalPages starts at 1 until a response reports more.
	 */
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
		// -1 is used when an extra is absent and is sent to the server unchanged.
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
		req.put("curPage", page);
		req.put("companyId", companyId);
		req.put("cityId", cityId);
		
		NewsListTask caseTask = 
				new NewsListTask(CompanyNewsActivity.this, req, true, requestCallback);
		String reqUrl = AppConfig2.getServerUrl(CompanyNewsActivity.this)  +  "/do/salesman/companyDynamics/dynamics-paginated";
		caseTask.execute(reqUrl);
	}
	
	/**
	 * The ids must be read and the adapter built before onRefresh sends the first request.
	 */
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
		pullDownView.showRefreshing();
	}

	/**
	 * The page is advanced before it is checked. With 2 total pages, loading more from page 2
	 * tries 3, falls back to 2 and sets noMoreData until onRefresh clears it.
	 */
	@Override
	public void onLoadMore() {
		page++;
		if(noMoreData){
			Toast.makeText(CompanyNewsActivity.this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			pullDownView.finishLoadMore();
		}else if (page>totalPages) {
			pullDownView.finishLoadMore();
			noMoreData = true;
			page = totalPages;
			Toast.makeText(CompanyNewsActivity.this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
		}else{
		    requestNews();
		}
		
	}
}
