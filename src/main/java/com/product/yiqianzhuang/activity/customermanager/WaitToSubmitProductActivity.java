/*
 * Pages through a customer's products awaiting submission and builds a material-list request from
 * their lenders. refreshProducts (the first load) and onRefresh set curPage to 1 and post the page
 * number, qType and customer id through WaitOrderListTask. That task turns the "list" array into
 * LenderInfo2 objects and posts them to WaitToSubmitHandler on the main looper. The handler
 * replaces or appends products, passes them to the adapter and shares them as lenders. The
 * material-list button sends those lenders' ids through MatchLendersTask, which opens
 * NewSetTagActivity with the matched lenders.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.adapter.WaitToSubmitAdapter;
import com.product.yiqianzhuang.bean.LenderInfo2;
import com.product.yiqianzhuang.smart.NewSetTagActivity;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownListView;
import com.product.yiqianzhuang.widget.PullDownView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class WaitToSubmitProductActivity extends BaseActivity implements PullDownListener{


	private MatchLendersTask matchLendersTask;
	WaitToSubmitAdapter adapter;

	private DisplayImageOptions displayOptions;
	private RelativeLayout noDataView;
	/**
	 * This is 0 when the intent has no "customerId" extra.
	 */
	long customerId;
	/**
	 * Taken from the "qType" extra, defaulting to defaultType (0), and sent with every page
	 * request.
	 */
	private int qType;
	PullDownView pullDownView;
	PullDownListView listView;
	/**
	 * curPage is the page being requested; the handler reads it when the reply arrives to choose
	 * between replacing and appending.
	 */
	int curPage, totalPage, pageSize;
	private final int defaultType = 0;
	/**
	 * After each page is handled, lenders is the same list object as products. Both are null
	 * before the first reply.
	 */
	ArrayList products, lenders;


	Handler handler = new WaitToSubmitHandler(this);
	private boolean noMoreData = false;


	@Override
	protected void  onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_wait_tosubmit);

		readIntentExtras();
		initViews();
		refreshProducts();
		initTitle();
		setListeners();
	}


	private void readIntentExtras() {
		Intent intent = getIntent();
		if(intent != null){
			customerId = intent.getLongExtra("customerId", 0L);
			qType = intent.getIntExtra("qType", defaultType);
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
		tv.setText("您暂时没有待提交的产品哦！");
		noDataView.setClickable(false);

		pullDownView = (PullDownView)findViewById(R.id.tosubmit_lv);
		listView = (PullDownListView)pullDownView.getListView();
		//去ListView背景颜色  
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));  
		//当拖动ListView时背景颜色  
		listView.setCacheColorHint(this.getResources().getColor(R.color.transparent));
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		pullDownView.setOnPullDownListener(this);
		// products has not been loaded yet at this point; the handler later hands each page's list
		// over with setProducts.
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
		// Starts the refresh animation, which the handler ends because curPage is 1.
		pullDownView.beginRefresh();
		loadProducts(false);
	}

	/**
	 * Collects the lender ids in list order; for example, lenders 5 and 9 give [5, 9]. These are
	 * posted with the customer id to the lender-matching URL.
	 */
	protected void matchLenders(ArrayList lenders) {
		HashMap param = new HashMap();
		ArrayList ids = new ArrayList();
		for (int i = 0; i < lenders.size(); i++) {
			ids.add(((LenderInfo2)lenders.get(i)).getId());
		}
		param.put("customerId", customerId);
		param.put("lenderIds", ids);

		matchLendersTask = new MatchLendersTask(this, this, param, true);
		matchLendersTask.execute(AppConfig2.getBaseUrl() + "/do/salesman/order/cusMatchLenders");
	}

	/**
	 * Every request carries curPage, qType and customerId, and is posted to the customer
	 * order-list URL.
	 */
	public void loadProducts(boolean reset){
		HashMap map = new HashMap();
		map.put("curPage", curPage);
		map.put("qType", qType);
		map.put("customerId", customerId);

		new WaitOrderListTask(this, WaitToSubmitProductActivity.this, map, true, noMoreData).execute(AppConfig2.getBaseUrl() + "/do/salesman/orderRecord/orderList-customerid");
	}
	
	
	public void showNoData(boolean flag){
		if(flag){
			noDataView.setVisibility(View.VISIBLE);
		}else{
			noDataView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onLoadMore() {
		// curPage is advanced before the check. For example, with totalPage 2 and curPage 2, it
		// becomes 3. That exceeds 2, so curPage goes back to 2, noMoreData is set, the toast shows
		// and no request is sent.
		curPage++;
		if(noMoreData){
			Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			pullDownView.loadMoreComplete();
		}else{
			if(curPage > totalPage){
				pullDownView.loadMoreComplete();
				noMoreData = true;
				curPage = totalPage;
				Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			}else{
				loadProducts(true);
			}
		}


	}

	public void refreshProducts() {
		initDisplayOptions();
		pullDownView.setBackgroundColor(Color.WHITE);
		
		noMoreData = false;
		curPage = 1;
		loadProducts(false);
	}


	public void empty() {

	}


	/**
	 * 底部的材料清单：按待提交产品的放款机构为该客户匹配
	 */
	private static class MaterialListClickListener implements View.OnClickListener {
		private final WaitToSubmitProductActivity activity;

		MaterialListClickListener(WaitToSubmitProductActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// 待提交产品还没有加载到时不匹配
			if (activity.lenders != null) {
				activity.matchLenders(activity.lenders);
			}
		}
	}

	/**
	 * 为该客户匹配这些放款机构，匹配到的产品交给可提供材料页（按所选机构列出要准备的材料）
	 */
	private static class MatchLendersTask extends HttpPostTask {
		private final WaitToSubmitProductActivity activity;

		MatchLendersTask(Context context, WaitToSubmitProductActivity activity, HashMap param, boolean showProgress) {
			super(context, param, showProgress, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			JSONArray rows = (JSONArray) datas;
			ArrayList matched = new ArrayList();
			ArrayList<Integer> choiceIds = new ArrayList<Integer>();
			// Each matched lender and its id are added at the same index, so lenderIds and
			// choiceIds line up in response order.
			for (int i = 0; i < rows.length(); i++) {
				LenderInfo2 lender = new LenderInfo2(rows.optJSONObject(i));
				matched.add(lender);
				choiceIds.add(lender.getId());
			}
			Intent intent = new Intent(activity, NewSetTagActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("lenderIds", matched);
			bundle.putIntegerArrayList("choiceIds", choiceIds);
			bundle.putLong("customerId", activity.customerId);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}

	/**
	 * 查询该客户的待提交产品的一页，结果交给handler显示
	 */
	private static class WaitOrderListTask extends HttpPostTask {
		private final WaitToSubmitProductActivity activity;

		WaitOrderListTask(Context context, WaitToSubmitProductActivity activity, HashMap map, boolean showProgress, boolean noMoreData) {
			super(context, map, showProgress, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			JSONObject page = (JSONObject) datas;
			// totalPage is written before the page is posted, so the next onLoadMore already
			// checks against it.
			activity.totalPage = page.optInt("totalPage");
			JSONArray rows = page.optJSONArray("list");
			ArrayList products = new ArrayList();
			for (int i = 0; i < rows.length(); i++) {
				products.add(new LenderInfo2(rows.optJSONObject(i)));
			}
			// The rows are converted here, then passed to the main-looper handler, which is where
			// the list and views change.
			activity.handler.obtainMessage(0, products).sendToTarget();
		}
	}

	/**
	 * 显示一页待提交产品：第一页换掉原有的，其后的页接在后面；没有产品时显示提示。
	 * 每个产品的放款机构即材料清单要匹配的机构。
	 */
	private static class WaitToSubmitHandler extends Handler {
		private final WaitToSubmitProductActivity activity;

		WaitToSubmitHandler(WaitToSubmitProductActivity activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// The page number at reply time decides the mode. Page 1 starts a fresh list and ends
			// the refresh; any other page ends load-more and appends.
			if (activity.curPage == 1) {
				activity.products = new ArrayList();
				activity.pullDownView.refreshComplete();
			} else {
				activity.pullDownView.loadMoreComplete();
			}
			activity.products.addAll((ArrayList) msg.obj);
			// Sharing the same list means products appended by later pages are also matched when
			// the material-list button is tapped.
			activity.lenders = activity.products;
			activity.adapter.setProducts(activity.products);
			activity.showNoData(activity.products.isEmpty());
		}
	}
}
