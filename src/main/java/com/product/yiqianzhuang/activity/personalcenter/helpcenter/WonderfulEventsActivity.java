package com.product.yiqianzhuang.activity.personalcenter.helpcenter;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.task.AdvertiseTask;
import com.product.yiqianzhuang.utility.AppConfig2;

import java.util.HashMap;
import java.util.Map;

public class WonderfulEventsActivity extends BaseActivity{

	ListView eventList;

	/**
	 * Receives the results of the events request started in onCreate.
	 */
	private Handler eventHandler = new CommitClickListener(this);

	private void initViews() {
		eventList = (ListView) findViewById(R.id.wonderfulevents_pulldownview);

	}

	private void initData() {
		initBackButton();
		setTitleText("精彩活动");
		hideRightButton();
	}

	/**
	 * Events are requested once, in onCreate, after eventList has been looked up. Results are
	 * delivered through eventHandler.
	 */
	private void requestEvents() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("position", 6);
		params.put("max", 5);
		new AdvertiseTask(WonderfulEventsActivity.this, params, true, eventHandler,2).execute(AppConfig2.getBaseUrl(this) + "/do/advertise/position-query");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_wonderful_events);

		initViews();
		initData();
		requestEvents();
	}
}
