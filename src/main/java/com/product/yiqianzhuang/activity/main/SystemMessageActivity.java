package com.product.yiqianzhuang.activity.main;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.PullDownListView;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;

import java.util.HashMap;

public class SystemMessageActivity extends BaseActivity implements
		PullDownListener {
	PullDownListView messageList;
	PullDownView pullDownView;
	MessageAdapter messageAdapter;
	int currentPage = 1;
	/**
	 * Stays 0 until set elsewhere. While it is 0, the first load-more stops at once because page 2
	 * is greater than 0.
	 */
	int totalPages;
	private boolean lastPageReached = false;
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
		currentPage = 1;
		loadMessages();
		// Refresh is ended as soon as the request is started, not when its response arrives.
		pullDownView.finishRefresh();
	}

	@Override
	public void onLoadMore() {
		// Incremented before checking. For example, with totalPages=3 on page 3, this gives 4;
		// that is past the end, so it goes back to 3, sends no request, and sets lastPageReached.
		currentPage++;
		// Once set, every later load-more only shows the toast.
		if (lastPageReached) {
			Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			pullDownView.finishLoadMore();
		} else {
			if (currentPage > totalPages) {
				pullDownView.finishLoadMore();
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
		// Content must be inflated before bindViews looks up its views.
		inflateContent(R.layout.activity_systemmessage);
		initViews();
		bindViews();
		loadMessages();
	}

}
