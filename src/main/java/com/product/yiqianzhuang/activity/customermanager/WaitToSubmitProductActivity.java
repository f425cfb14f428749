package com.product.yiqianzhuang.activity.customermanager;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.e.a.b.d_2;
import com.e.a.b.e_2;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.adapter.WaitToSubmitAdapter;
import com.product.yiqianzhuang.bean.LenderInfo2;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownListView;
import com.product.yiqianzhuang.widget.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Paged list of one customer's products waiting to be submitted. Pull-down refresh and load-more
 * arrive through PullDownListener.
 */
public class WaitToSubmitProductActivity extends BaseActivity implements PullDownListener{


	private MatchLendersTask matchLendersTask;
	WaitToSubmitAdapter adapter;

	private d_2 displayOptions;
	private RelativeLayout noDataView;
	long customerId;
	private int qType;
	PullDownView pullDownView;
	PullDownListView listView;
	int curPage, totalPage, pageSize;
	private final int defaultType = 0;
	ArrayList products, lenders;


	Handler handler = new WaitToSubmitHandler(this);
	private boolean noMoreData = false;


	@Override
	protected void  onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_wait_tosubmit);

		readIntentExtras();
		initViews();
		// This needs pullDownView and the adapter, so it must run after initViews.
		refreshProducts();
		initTitle();
		setListeners();
	}


	private void readIntentExtras() {
		Intent intent = getIntent();
		if(intent != null){
			customerId = intent.getLongExtra("customerId", 0l);
			// Missing extras leave customerId at 0 and qType at defaultType 0.
			qType = intent.getIntExtra("qType", defaultType);
		}
	}


	private void initDisplayOptions() {
		displayOptions = new e_2()
		.a(R.drawable.logined_head).b(R.drawable.logined_head)
		.c(R.drawable.logined_head).a(true).b(true)
		.c(true).a();
	}

	private void initViews() {
		noDataView = (RelativeLayout)findViewById(R.id.nodata_view);
		ImageView nodata_iv = (ImageView)findViewById(R.id.nodata_iv);
		TextView tv = (TextView)findViewById(R.id.tv_cue_no_data);
		tv.setText("您暂时没有待提交的产品哦！");
		noDataView.setClickable(false);

		pullDownView = (PullDownView)findViewById(R.id.tosubmit_lv);
		listView = (PullDownListView)pullDownView.getListView();
		listView = (PullDownListView)pullDownView.getListView();
		//去ListView背景颜色  
		listView.setSelector(new ColorDrawable(0));  
		//当拖动ListView时背景颜色  
		listView.setCacheColorHint(this.getResources().getColor(R.color.transparent));
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		pullDownView.setOnPullDownListener(this);
		// The adapter is set once here, before the first page request is issued.
		adapter = new WaitToSubmitAdapter(products, this);
		listView.setAdapter(adapter);
	}

	private void initTitle() {
		initBackButton();
		setTitleText("待提交产品");
	}

	private void setListeners() {
		findViewById(R.id.wait_tosubmit_materiallist).setOnClickListener(new MaterialListClickListener(this));
	}

	@Override
	public void onRefresh() {
		noMoreData = false;
		curPage = 1;
		pullDownView.prepareRefresh();
		loadProducts(false);
	}

	/**
	 * Lender ids are sent in list order, each wrapped by Integer.valueOf. An empty list sends an
	 * empty id list.
	 */
	protected void matchLenders(ArrayList lenders) {
		HashMap param = new HashMap();
		ArrayList ids = new ArrayList();
		for (int i = 0; i < lenders.size(); i++) {
			ids.add(Integer.valueOf(((LenderInfo2)lenders.get(i)).getId()));
		}
		param.put("customerId", customerId);
		param.put("lenderIds", ids);

		matchLendersTask = new MatchLendersTask(this, this, param, true);
		matchLendersTask.execute(AppConfig2.getServerUrl() + "/do/salesman/order/cusMatchLenders");
	}

	/**
	 * Uses the same endpoint as the order history, with the list selected by qType. The reset
	 * argument is not read here.
	 */
	public void loadProducts(boolean reset){
		HashMap map = new HashMap();
		map.put("curPage", curPage);
		map.put("qType", qType);
		map.put("customerId", customerId);

		new WaitOrderListTask(this, WaitToSubmitProductActivity.this, map, true, noMoreData).execute(com.product.yiqianzhuang.utility.AppConfig2.getServerUrl() + "/do/salesman/orderRecord/orderList-customerid");
	}
	
	
	public void showNoData(boolean flag){
		if(flag){
			noDataView.setVisibility(View.VISIBLE);
		}else{
			noDataView.setVisibility(View.GONE);
		}
	}
	/**
	 * The page is advanced before the bounds check. For example, with totalPage 2 and curPage 2,
	 * curPage becomes 3, is set back to 2, and no request is sent.
	 */
	@Override
	public void onLoadMore() {
		curPage++;
		if(noMoreData){
			Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			pullDownView.notifyLoadMoreFinished();
		}else{
			// If totalPage was never set it is still 0, so the first load-more already ends up
			// here.
			if(curPage > totalPage){
				pullDownView.notifyLoadMoreFinished();
				noMoreData = true;
				curPage = totalPage;
				Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			}else{
				loadProducts(true);
			}
		}


	}

	/**
	 * Restarts at page 1 with noMoreData cleared. Used for the first load.
	 */
	public void refreshProducts() {
		initDisplayOptions();
		pullDownView.setBackgroundColor(Color.WHITE);
		
		noMoreData = false;
		curPage = 1;
		loadProducts(false);
	}


	public void empty() {

	}
}
