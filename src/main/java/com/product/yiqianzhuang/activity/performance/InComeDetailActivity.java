/*
 * Shows a paged list of orders from the server, titled as income details or as commission orders
 * depending on the "isShowIncom" extra. Pulling down calls onRefresh, which resets to page 1 and
 * replaces the list. Pulling up calls onLoadMore, which advances curPage until it passes maxPage.
 * Each request runs a PageLoadTask, which stores totalPage in maxPage, fills the adapter, ends the
 * pull animation and toggles the empty notice kept in the list header.
 */
package com.product.yiqianzhuang.activity.performance;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.adapter.IncomeAdapter;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.PullDownListView;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;
import com.product.yiqianzhuang.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收入明细
 * 
 */
public class InComeDetailActivity extends BaseActivity implements PullDownListener{
	PullDownView pullDownView;
	PullDownListView listView;
	IncomeAdapter incomeAdapter;
	LinearLayout emptyLayout;
	private View emptyView;
	private ImageView emptyImage;
	private Button emptyButton;
	/**
	 * 1-based page number sent with the next request.
	 */
	private int curPage = 1;
	/**
	 * Last page according to the latest response's totalPage; it stays 1 until a response arrives.
	 */
	int maxPage = 1;
	/**无更多数据标识*/
	private boolean noMoreData = false;
	
	LoadingDialog detailLoader;
	Boolean showIncome;
	Handler handler = new IncomeDetailHandler(this);
	
	/**
	 * Requests 15 orders per page at curPage. isLoadMore decides whether the task appends to the
	 * list or replaces it.
	 */
	private void loadData(boolean isLoadMore){
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("curPage", curPage);
		params.put("perPageSize", 15);
		params.put("state", 6);
		new PageLoadTask(this,this, params, true, isLoadMore).execute(AppConfig2.getBaseUrl(this)
				+ "/do/salesman/order/paginated");
	}
	
	private void initViews(){
		emptyButton.setOnClickListener(new ReloadClickListener(this));
	}
	


	private void initData(){
		onRefresh();
	}
	/**
	 * The empty notice is added as a list header, so it scrolls with the list and PageLoadTask
	 * only toggles emptyLayout's visibility. showIncome must already be set, because it picks the
	 * image.
	 */
	private void initListView(){
	
		emptyView = getLayoutInflater().inflate(R.layout.no_income_show, null);
		emptyLayout = (LinearLayout) emptyView.findViewById(R.id.no_income_layout);
		emptyImage = (ImageView) emptyView.findViewById(R.id.no_income_show_iv);
		emptyButton = (Button) emptyView.findViewById(R.id.no_income_show_bt);
		int drawableId = showIncome ?  R.drawable.none_income_bg : R.drawable.none_pay_success;
		emptyImage.setImageResource(drawableId);
		
		pullDownView = (PullDownView) findViewById(R.id.income_detail_listview);
		listView = (PullDownListView) pullDownView.getListView();
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		pullDownView.setOnPullDownListener(this); 
		listView.addHeaderView(emptyView);
      
	}
	private void initTitle(){
		if(showIncome){
			setTitleText("收益明细");
		}else {
			setTitleText("返佣订单");
		}
		initBackButton();
	}

	@Override
	public void onRefresh() {
		noMoreData = false;
		curPage = 1;
		// Ends the pull animation before the request starts; the task ends it again when the
		// response arrives or fails.
		pullDownView.refreshComplete();
		loadData(false);
	}
	@Override
	public void onLoadMore() {
		// Increments first, then checks. For example, with maxPage 3 and curPage 3, curPage
		// becomes 4 > 3, so no request is sent, noMoreData is set and curPage goes back to 3.
		// Later pulls only show the toast until onRefresh clears the flag.
		curPage++;
		if (noMoreData) {
            Toast.makeText(InComeDetailActivity.this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
            pullDownView.loadMoreComplete();
        }  else {
               if(curPage > maxPage){
                       pullDownView.loadMoreComplete();
                       noMoreData = true;
                       curPage = maxPage;
    			  Toast.makeText(InComeDetailActivity.this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
            }  else {
             loadData(true);    
           }
      }
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_income_detail);
		// Read before initTitle and initListView, which both unbox it. getBooleanExtra returns
		// false when the extra is absent, so showIncome is never null.
		showIncome = getIntent().getBooleanExtra("isShowIncom",false);
		initTitle();
		// Must run before initData, whose onRefresh uses pullDownView. initViews comes last
		// because emptyButton is created here.
		initListView();
		initData();
		initViews();	
	}

	/**
	 * 一页订单：第一页换掉列表，后面的页接在后面；记下总页数，没有订单时显示空白提示
	 */
	private static class PageLoadTask extends HttpPostTask {
		private final InComeDetailActivity activity;
		private final boolean isLoadMore;

		PageLoadTask(InComeDetailActivity activity, Context context, Map<String, Object> params,
				boolean showProgress, boolean isLoadMore) {
			// Passes no callback; results arrive through the overridden onSuccess and onFail
			// instead.
			super(context, params, showProgress, null);
			this.activity = activity;
			this.isLoadMore = isLoadMore;
		}

		@Override
		protected void onSuccess(Object datas) {
			JSONObject page = (JSONObject) datas;
			// A missing totalPage reads as 0, so any later load-more stops at once.
			activity.maxPage = page.optInt("totalPage");
			JSONArray list = page.optJSONArray("list");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (int i = 0; list != null && i < list.length(); i++) {
				rows.add(list.optJSONObject(i));
			}
			// The adapter is created on the first response, so until then the list holds only the
			// header.
			if (activity.incomeAdapter == null) {
				activity.incomeAdapter = new IncomeAdapter(activity);
				activity.listView.setAdapter(activity.incomeAdapter);
			}
			if (isLoadMore) {
				activity.incomeAdapter.addItems(rows);
				activity.pullDownView.loadMoreComplete();
			} else {
				activity.incomeAdapter.setItems(rows);
				activity.pullDownView.refreshComplete();
			}
			// Counts adapter rows only, not the header, so the notice shows exactly when no orders
			// are held.
			activity.emptyLayout.setVisibility(activity.incomeAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		protected void onFail(String message) {
			super.onFail(message);
			// Ends both pull states, whichever gesture started this request.
			activity.pullDownView.refreshComplete();
			activity.pullDownView.loadMoreComplete();
		}
	}

	/**
	 * 空白提示上的按钮：重新加载
	 */
	private static class ReloadClickListener implements View.OnClickListener {
		private final InComeDetailActivity activity;

		ReloadClickListener(InComeDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.onRefresh();
		}
	}

	/**
	 * 本页的消息处理；这个页面没有发给它的消息
	 */
	private static class IncomeDetailHandler extends Handler {
		private final InComeDetailActivity activity;

		IncomeDetailHandler(InComeDetailActivity activity) {
			this.activity = activity;
		}
	}
}
