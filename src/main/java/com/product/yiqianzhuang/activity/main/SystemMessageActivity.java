/*
 * Shows a paged list of system messages, loading page 1 in onCreate and further pages as the user
 * pulls up. Each request is an HttpPostTask that posts curPage to the messagePaginated endpoint,
 * and MessageResultCallback applies the response: it records totalPage, creates the adapter on
 * first use, and replaces rows for page 1 or appends them otherwise. The pull handlers and the
 * callback share currentPage, totalPages and lastPageReached, so the callback decides between
 * replacing and appending from the page that is current when the response arrives.
 */
package com.product.yiqianzhuang.activity.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.LinearLayout;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemMessageActivity extends BaseActivity implements
		PullDownListener {
	PullDownListView messageList;
	PullDownView pullDownView;
	MessageAdapter messageAdapter;
	/**
	 * Page sent as curPage, counting from 1; the callback clears the rows when it is 1.
	 */
	int currentPage = 1;
	/**
	 * Set from each response; it stays 0 until the first response arrives, so a pull-up before
	 * then takes the no-more branch in onLoadMore.
	 */
	int totalPages;
	private boolean lastPageReached = false;
	/**
	 * Created with this activity, so one callback serves every request.
	 */
	private ResultCallback callback = new MessageResultCallback(this);
	LinearLayout noDataLayout;

	private void initViews() {
		initBackButton();
		setTitleText("消息中心");
	}

	private void bindViews() {
		pullDownView = (PullDownView) findViewById(R.id.lv_systemmessage);
		messageList = (PullDownListView) pullDownView.getListView();
		pullDownView.setOnPullDownListener(this);
		noDataLayout = (LinearLayout) findViewById(R.id.layout_nodata);
	}

	private void loadMessages() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("curPage", currentPage);
		new MessagePageTask(this, params, true, callback)
				.execute(AppConfig2.getBaseUrl()
						+ "/do/msgCenter/controller/messagePaginated");
	}

	@Override
	public void onRefresh() {
		// Resetting the page and the flag makes the callback replace the rows instead of appending
		// them.
		currentPage = 1;
		lastPageReached = false;
		loadMessages();
		pullDownView.refreshComplete();
	}

	@Override
	public void onLoadMore() {
		currentPage++;
		// Once set, every later load-more only shows the toast, until a refresh clears it.
		if (lastPageReached) {
			Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			pullDownView.loadMoreComplete();
		} else {
			// Example: with totalPages 3 and currentPage 3, the increment gives 4, which is past
			// the end, so the page is set back to 3 and the flag is set without a request.
			if (currentPage > totalPages) {
				pullDownView.loadMoreComplete();
				lastPageReached = true;
				currentPage = totalPages;
				Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			} else {
				loadMessages();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Content must be inflated before bindViews looks up views by id.
		inflateContent(R.layout.activity_systemmessage);
		initViews();
		bindViews();
		loadMessages();
	}

	private static class MessagePageTask extends HttpPostTask {
		MessagePageTask(SystemMessageActivity activity, Map<String, ?> params, boolean showProgress,
				ResultCallback callback) {
			super(activity, params, showProgress, callback);
		}
	}

	/** 一页消息到来：第一页换掉列表，以后的页接在后面；没有消息时显示空页 */
	private static class MessageResultCallback implements ResultCallback {
		private final SystemMessageActivity activity;

		MessageResultCallback(SystemMessageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			JSONObject page = (JSONObject) object;
			activity.totalPages = page.optInt("totalPage");
			JSONArray list = page.optJSONArray("list");
			// The adapter is built on the first response and reused afterwards.
			if (activity.messageAdapter == null) {
				activity.messageAdapter = new MessageAdapter(activity);
				activity.messageList.setAdapter(activity.messageAdapter);
			}
			if (activity.currentPage == 1) {
				activity.messageAdapter.messages.clear();
			}
			for (int i = 0; list != null && i < list.length(); i++) {
				activity.messageAdapter.messages.add(list.optJSONObject(i));
			}
			activity.messageAdapter.notifyDataSetChanged();
			activity.pullDownView.loadMoreComplete();
			activity.noDataLayout.setVisibility(activity.messageAdapter.messages.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	private static class MessageAdapter extends BaseAdapter {
		private final SystemMessageActivity activity;
		final ArrayList<JSONObject> messages = new ArrayList<JSONObject>();

		MessageAdapter(SystemMessageActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused, but each call sets all three texts, so a recycled row never
				// keeps old text; optString gives empty text for a missing field.
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_system_message, parent, false);
			}
			JSONObject message = messages.get(position);
			((TextView) convertView.findViewById(R.id.item_message_title)).setText(message.optString("title"));
			((TextView) convertView.findViewById(R.id.item_message_time)).setText(message.optString("createDate"));
			((TextView) convertView.findViewById(R.id.item_message_content)).setText(message.optString("content"));
			return convertView;
		}
	}
}
