package com.product.yiqianzhuang.activity.productchoose;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.PullDownListView;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists pending orders page by page with pull-to-refresh and load-more, and submits the selected
 * orders together in one request.
 */
public class PendingOrderActivity extends BaseActivity implements PullDownListener {

	private PullDownView pullDownView;
	private PullDownListView listView;
	private TextView gotoOrderView;

	private int currentPage = 1;
	int totalPages = 1;
	private boolean noMoreData = false;
	ArrayList orderList;
	PendingOrderAdapter adapter;
	OrderSelection selection;
	private ResultCallback requestCallback = new PendingOrderCallback(this);
	private final int requestCodeFirst = 100;
	private final int requestCodeSecond = 101;
	private final int requestCodeThird = 102;
	Handler handler = new PendingOrderHandler(this);

	private void initViews() {
		initBackButton();
		setTitleText("待提交订单");

	}

	private void bindViews() {
		gotoOrderView = (TextView) findViewById(R.id.tv_gotoorder);
		pullDownView = (PullDownView) findViewById(R.id.pendingorder_pull_down_view);
		pullDownView.setOnPullDownListener(this);
		listView = (PullDownListView) pullDownView.getListView();
		listView.setDividerHeight(AppConfig2.dp2px(this, 12.0F));
		listView.setSelector(R.drawable.transparent);
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnItemClickListener(new ItemClickListener(this));
		findViewById(R.id.btn_next).setOnClickListener(
				new NextClickListener(this));
		gotoOrderView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		gotoOrderView
				.setOnClickListener(new GotoOrderClickListener(
						this));
	}

	/**
	 * Joins the selected item ids with commas and no trailing comma, e.g. ids 3, 7, 9 give
	 * "3,7,9"; an empty selection gives "". selection is assigned only in updateList's second and
	 * later calls.
	 */
	final String getSelectedIds() {
		List item = selection.getItems();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < item.size(); i++) {
			if (i != item.size() - 1) {
				buffer.append(((OrderItem) item.get(i)).getItemId() + ",");
			} else {
				buffer.append(((OrderItem) item.get(i)).getItemId());
			}
		}

		return buffer.toString();
	}

	/**
	 * True when two or more selected items share a product id. A null selection, an empty
	 * selection or a single item gives false.
	 */
	final boolean hasDuplicateItems() {
		boolean flag = false;
		List item;
		ArrayList list;
		if (selection != null) {
			item = selection.getItems();
			list = new ArrayList();
			if (item.size() != 1) {
				for (int i = 0; i < item.size(); i++)
					if (!list.contains(((OrderItem) item.get(i))
							.getProductId())) {
						list.add(((OrderItem) item.get(i)).getProductId());
					} else {
						flag = true;
					}
			}
		}

		return flag;
	}

	/**
	 * Requests the page held in currentPage; requestCallback handles the response.
	 */
	private void loadOrders() {
		HashMap hashMap = new HashMap<String, Object>();
		hashMap.put("curPage", currentPage);

		new PendingOrderTask(this, hashMap, true, requestCallback)
				.execute(new String[] { AppConfig2.getBaseUrl(this)
						+ "/do/salesman/elecApply/elecApply-paginated" });
	}

	/**
	 * The first call creates the adapter and ends a refresh. Later calls pass true on page 1 and
	 * end the refresh, otherwise pass false and end the load-more, then take the adapter's
	 * selection.
	 */
	final void updateList() {
		if (adapter == null) {
			adapter = new PendingOrderAdapter(this, orderList);
			listView.setAdapter(adapter);
			pullDownView.finishRefresh();
		} else {
			if (currentPage == 1) {
				adapter.update(orderList, true);
				pullDownView.finishRefresh();
			} else {
				adapter.update(orderList, false);
				pullDownView.finishLoadMore();
			}

			selection = adapter.getSelection();
		}
	}

	final void submitOrders() {
		HashMap hashMap = new HashMap<String, Object>();
		hashMap.put("supplementType", 1);
		// Uses the comma-joined ids from getSelectedIds.
		hashMap.put("applyIds", getSelectedIds()); // 申请编号，多个之间使用“,”分割
		hashMap.put("source", 4);

		new SubmitApplyTask(this, this, hashMap, true)
				.execute(new String[] { AppConfig2.getBaseUrl(this)
						+ "/do/salesman/elecapply/submit" });
	}

	@Override
	public void onRefresh() {
		// noMoreData is not cleared here, so once set, load-more keeps showing the toast after a
		// refresh.
		currentPage = 1;
		loadOrders();
	}

	@Override
	public void onLoadMore() {
		// The page advances before the checks; in the noMoreData branch it is not wound back.
		currentPage++;

		if (noMoreData) {
			Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			pullDownView.finishLoadMore();
		} else {
			/* 超出总页数 */
			if (currentPage > totalPages) {
				pullDownView.finishLoadMore();
				noMoreData = true;
				currentPage = totalPages;
				Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			} else {
				loadOrders();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A return on request code 1001 reloads from page 1 whatever the result code.
		if (requestCode == 1001) {
			onRefresh();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflateContent(R.layout.activity_pendingorder);
		initViews();
		bindViews();
		// Runs after bindViews, because updateList uses listView and pullDownView.
		loadOrders();
	}

}
