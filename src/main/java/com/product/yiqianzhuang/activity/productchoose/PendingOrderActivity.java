/*
 * Shows the pending electronic applications as a paged pull-to-refresh list, lets the user tick
 * rows, and submits the ticked ones together. loadOrders posts the current page number, and
 * PendingOrderCallback parses the reply into OrderItem objects, stores them in orderList and
 * totalPages, and posts LOADED to a main-looper handler. That handler calls updateList to create
 * or feed the adapter. Ticks live in the adapter's OrderSelection, which the activity mirrors in
 * its selection field. The Next button checks that selection, SubmitApplyTask opens
 * MoreCustomerInfoActivity under request code 1001, and coming back reloads from page one.
 */
package com.product.yiqianzhuang.activity.productchoose;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.PullDownListView;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PendingOrderActivity extends BaseActivity implements PullDownListener {

	private PullDownView pullDownView;
	private PullDownListView listView;
	private TextView gotoOrderView;

	/**
	 * One-based page sent as curPage; onRefresh resets it to 1, onLoadMore advances it, and
	 * updateList reads it to choose between replacing and appending rows.
	 */
	private int currentPage = 1;
	int totalPages = 1;
	/**
	 * Once set, further pulls only show the toast and send no request, until onRefresh clears it.
	 */
	private boolean noMoreData = false;
	ArrayList orderList;
	PendingOrderAdapter adapter;
	/**
	 * Stays null until updateList runs with an existing adapter or a row is tapped, because the
	 * first load only creates the adapter; NextClickListener treats null as nothing ticked and
	 * hasDuplicateItems returns false for it.
	 */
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
	 * Joins the ticked orders' item ids with commas in tick order, with no trailing comma: ticks
	 * with ids 12 then 15 give "12,15", and no ticks give an empty string. selection must be
	 * non-null here, which NextClickListener checks before submitOrders is reached.
	 */
	final String getSelectedIds() {
		List items = selection.getItems();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			if (i != items.size() - 1) {
				buffer.append(((OrderItem) items.get(i)).getItemId() + ",");
			} else {
				buffer.append(((OrderItem) items.get(i)).getItemId());
			}
		}

		return buffer.toString();
	}

	/**
	 * Walks the ticks once, keeping each seen productId (filled from the row's lenderId) in a
	 * list; a repeat sets the flag. The ids are boxed to Long, so contains compares by value:
	 * productIds 7, 9, 7 give true. A null selection or a single tick gives false without looping.
	 */
	final boolean hasDuplicateItems() {
		boolean flag = false;
		List items;
		ArrayList list;
		if (selection != null) {
			items = selection.getItems();
			list = new ArrayList();
			if (items.size() != 1) {
				for (int i = 0; i < items.size(); i++)
					if (!list.contains(((OrderItem) items.get(i))
							.getProductId())) {
						list.add(((OrderItem) items.get(i)).getProductId());
					} else {
						flag = true;
					}
			}
		}

		return flag;
	}

	private void loadOrders() {
		HashMap hashMap = new HashMap<String, Object>();
		hashMap.put("curPage", currentPage);

		new PendingOrderTask(this, hashMap, true, requestCallback)
				.execute(AppConfig2.getBaseUrl(this)
						+ "/do/salesman/elecApply/elecApply-paginated");
	}

	/**
	 * Runs on the main thread through PendingOrderHandler. Later replies replace all rows when
	 * currentPage is 1 and append otherwise, ending the matching pull animation. selection is
	 * re-read afterwards because a replace gives the adapter a fresh, empty OrderSelection, and
	 * the old one would still hold ticks for rows no longer shown.
	 */
	final void updateList() {
		if (adapter == null) {
			adapter = new PendingOrderAdapter(this, orderList);
			listView.setAdapter(adapter);
			pullDownView.refreshComplete();
		} else {
			if (currentPage == 1) {
				adapter.update(orderList, true);
				pullDownView.refreshComplete();
			} else {
				adapter.update(orderList, false);
				pullDownView.loadMoreComplete();
			}

			selection = adapter.getSelection();
		}
	}

	/**
	 * supplementType and source are sent as fixed values. No callback is passed because
	 * SubmitApplyTask handles success itself.
	 */
	final void submitOrders() {
		HashMap hashMap = new HashMap<String, Object>();
		hashMap.put("supplementType", 1);
		hashMap.put("applyIds", getSelectedIds()); // 申请编号，多个之间使用“,”分割
		hashMap.put("source", 4);

		new SubmitApplyTask(this, this, hashMap, true)
				.execute(AppConfig2.getBaseUrl(this)
						+ "/do/salesman/elecapply/submit");
	}

	@Override
	public void onRefresh() {
		// noMoreData is cleared here, so load-more works again after a refresh.
		currentPage = 1;
		noMoreData = false;
		loadOrders();
	}

	/**
	 * currentPage is advanced before the checks. Going past totalPages, for example to 4 when
	 * totalPages is 3, ends the animation, sets noMoreData and steps currentPage back to 3;
	 * otherwise the page is requested and updateList appends it.
	 */
	@Override
	public void onLoadMore() {
		currentPage++;

		if (noMoreData) {
			Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			pullDownView.loadMoreComplete();
		} else {
			/* 超出总页数 */
			if (currentPage > totalPages) {
				pullDownView.loadMoreComplete();
				noMoreData = true;
				currentPage = totalPages;
				Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			} else {
				loadOrders();
			}
		}
	}

	/**
	 * 1001 is the request code SubmitApplyTask uses, so returning from the customer-info page
	 * reloads from page one, whatever the result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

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
		loadOrders();
	}

	/**
	 * 一个待提交订单（电子申请）：申请编号、客户、机构和产品
	 */
	private static class OrderItem {
		long itemId;
		long productId;
		long customerId;
		String customerName;
		String companyName;
		String lenderName;
		String productName;
		String createTime;

		long getItemId() {
			return itemId;
		}

		long getProductId() {
			return productId;
		}
	}

	/**
	 * 勾选的订单，按勾选的顺序
	 */
	private static class OrderSelection {
		/**
		 * Ticks in tick order. OrderItem does not override equals, so contains and remove match by
		 * object identity, and a reloaded copy of the same order counts as a different item.
		 */
		private final List items = new ArrayList();

		List getItems() {
			return items;
		}

		boolean contains(OrderItem item) {
			return items.contains(item);
		}

		/** 未勾选的勾上，已勾选的取消 */
		void toggle(OrderItem item) {
			if (!items.remove(item)) {
				items.add(item);
			}
		}
	}

	/**
	 * 请求一页待提交订单；失败时提示原因并结束刷新和加载更多
	 */
	private static class PendingOrderTask extends HttpPostTask {
		private final PendingOrderActivity activity;

		PendingOrderTask(PendingOrderActivity activity, HashMap params, boolean showProgress, ResultCallback callback) {
			super(activity, params, showProgress, callback);
			this.activity = activity;
		}

		/**
		 * Ends both the refresh and the load-more animations because the task is given no sign of
		 * which one started it.
		 */
		@Override
		protected void onFail(String message) {
			super.onFail(message);
			activity.pullDownView.refreshComplete();
			activity.pullDownView.loadMoreComplete();
		}
	}

	/**
	 * 一页订单到了：记下这一页和总页数，交给handler显示
	 */
	private static class PendingOrderCallback implements ResultCallback {
		private final PendingOrderActivity activity;

		PendingOrderCallback(PendingOrderActivity activity) {
			this.activity = activity;
		}

		/**
		 * A missing list gives an empty page, and absent fields become 0 or an empty string.
		 * productId comes from lenderId, which is what hasDuplicateItems compares. totalPages is
		 * clamped to at least 1, so 0 or no field still counts as one page. Both fields are
		 * written before the message is sent because updateList reads them when it runs.
		 */
		@Override
		public void onSuccess(Object object) {
			JSONObject page = (JSONObject) object;
			JSONArray rows = page.optJSONArray("list");
			ArrayList items = new ArrayList();
			for (int i = 0; rows != null && i < rows.length(); i++) {
				JSONObject row = rows.optJSONObject(i);
				OrderItem item = new OrderItem();
				item.itemId = row.optLong("id");
				item.productId = row.optLong("lenderId");
				item.customerId = row.optLong("customerId");
				item.customerName = row.optString("customerName");
				item.companyName = row.optString("companyName");
				item.lenderName = row.optString("lenderName");
				item.productName = row.optString("productName");
				item.createTime = row.optString("createTime");
				items.add(item);
			}
			activity.orderList = items;
			activity.totalPages = Math.max(1, page.optInt("totalPages", 1));
			activity.handler.sendEmptyMessage(PendingOrderHandler.LOADED);
		}
	}

	/**
	 * 显示到了的一页订单
	 */
	private static class PendingOrderHandler extends Handler {
		static final int LOADED = 1;
		private final PendingOrderActivity activity;

		/**
		 * Bound to the main looper, so updateList and its adapter changes run on the UI thread
		 * whichever thread delivered the reply.
		 */
		PendingOrderHandler(PendingOrderActivity activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOADED) {
				activity.updateList();
			}
		}
	}

	/**
	 * 待提交订单的行：勾选标记、客户、机构和产品、加入时间。第一页替换全部行（勾选清空），之后的页接在后面。
	 */
	private static class PendingOrderAdapter extends BaseAdapter {
		private final Context context;
		private final List items = new ArrayList();
		private OrderSelection selection = new OrderSelection();

		PendingOrderAdapter(Context context, List items) {
			this.context = context;
			this.items.addAll(items);
		}

		/**
		 * With replace true, rows and ticks are both dropped and the page becomes the whole list;
		 * with false the page is appended and existing ticks are kept.
		 */
		void update(List page, boolean replace) {
			if (replace) {
				items.clear();
				selection = new OrderSelection();
			}
			items.addAll(page);
			notifyDataSetChanged();
		}

		OrderSelection getSelection() {
			return selection;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return ((OrderItem) items.get(position)).getItemId();
		}

		/**
		 * A reused convertView keeps old content, so every field, the tick image included, is set
		 * on each call. Company "A", lender "B" and product "C" give "A B（C）", and an empty
		 * product gives "A B".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_pending_order, parent, false);
			}
			OrderItem item = (OrderItem) items.get(position);
			((ImageView) convertView.findViewById(R.id.pending_order_check)).setImageResource(
					selection.contains(item) ? R.drawable.pending_order_checked : R.drawable.pending_order_unchecked);
			((TextView) convertView.findViewById(R.id.pending_order_customer)).setText(item.customerName);
			((TextView) convertView.findViewById(R.id.pending_order_product)).setText(
					item.companyName + " " + item.lenderName
							+ (item.productName.length() == 0 ? "" : "（" + item.productName + "）"));
			((TextView) convertView.findViewById(R.id.pending_order_time)).setText(item.createTime);
			return convertView;
		}
	}

	/**
	 * 点一行：勾选或取消这个订单
	 */
	private static class ItemClickListener implements AdapterView.OnItemClickListener {
		private final PendingOrderActivity activity;

		ItemClickListener(PendingOrderActivity activity) {
			this.activity = activity;
		}

		/**
		 * The adapter's selection is re-read first so the activity's field is non-null and
		 * current; notifyDataSetChanged then redraws the tick images.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.selection = activity.adapter.getSelection();
			activity.selection.toggle((OrderItem) parent.getItemAtPosition(position));
			activity.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 下一步：勾选的订单（不能有同一产品的两个）一起提交
	 */
	private static class NextClickListener implements View.OnClickListener {
		private final PendingOrderActivity activity;

		NextClickListener(PendingOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.selection == null || activity.selection.getItems().isEmpty()) {
				Toast.makeText(activity, "请选择要提交的订单", Toast.LENGTH_SHORT).show();
			} else if (activity.hasDuplicateItems()) {
				Toast.makeText(activity, "同一产品只能选择一个订单", Toast.LENGTH_SHORT).show();
			} else {
				activity.submitOrders();
			}
		}
	}

	/**
	 * 提交成功：打开服务器给的补充客户信息页（返回时重新加载列表）
	 */
	private static class SubmitApplyTask extends HttpPostTask {
		private final PendingOrderActivity activity;

		SubmitApplyTask(PendingOrderActivity activity, Context context, HashMap params, boolean showProgress) {
			super(context, params, showProgress, null);
			this.activity = activity;
		}

		/**
		 * Absent reply fields arrive as empty strings or 0. Request code 1001 makes
		 * onActivityResult reload the list on return.
		 */
		@Override
		protected void onSuccess(Object datas) {
			JSONObject reply = (JSONObject) datas;
			Intent intent = new Intent(activity, MoreCustomerInfoActivity.class);
			intent.putExtra("title", reply.optString("title"));
			intent.putExtra("url", reply.optString("url"));
			intent.putExtra("customerId", reply.optLong("customerId"));
			intent.putExtra("customerName", reply.optString("customerName"));
			intent.putExtra("idCard", reply.optString("idCard"));
			intent.putExtra("applyIds", reply.optString("applyIds"));
			activity.startActivityForResult(intent, 1001);
		}
	}

	/**
	 * 去下单：到多家机构选择产品
	 */
	private static class GotoOrderClickListener implements View.OnClickListener {
		private final PendingOrderActivity activity;

		GotoOrderClickListener(PendingOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, MoreProductChooseActivity.class));
		}
	}

}
