/*
 * Shows up to five promotional events fetched by AdvertiseTask. onCreate finds the list, sets the
 * title, then starts the request. AdvertiseTask reports back through EventHandler, which builds
 * one title-and-content row per event and attaches a SimpleAdapter.
 */
package com.product.yiqianzhuang.activity.personalcenter.helpcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.SimpleAdapter;
import android.widget.ListView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.task.AdvertiseTask;
import com.product.yiqianzhuang.utility.AppConfig2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WonderfulEventsActivity extends BaseActivity{

	ListView eventList;

	private Handler eventHandler = new EventHandler(this);

	private void initViews() {
		eventList = (ListView) findViewById(R.id.wonderfulevents_pulldownview);

	}

	private void initData() {
		initBackButton();
		setTitleText("精彩活动");
		hideRightButton();
	}

	private void requestEvents() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("position", 6);
		params.put("max", 5);
		// EventHandler acts only on messages whose what is 2, the same number passed here as the
		// last argument.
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

	/**
	 * 活动列表到了(消息2，内容是服务器返回的活动数组)：每行显示标题和介绍
	 */
	private static class EventHandler extends Handler {
		private final WonderfulEventsActivity activity;

		EventHandler(WonderfulEventsActivity activity) {
			// Bound to the main looper, so the adapter is set on the UI thread whichever thread
			// posts the message.
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Other message codes and non-array payloads are ignored, leaving the list empty.
			if (msg.what != 2 || !(msg.obj instanceof JSONArray)) {
				return;
			}
			JSONArray events = (JSONArray) msg.obj;
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < events.length(); i++) {
				JSONObject event = events.optJSONObject(i);
				Map<String, Object> row = new HashMap<String, Object>();
				// optString gives an empty string for a missing field, so such a row shows blank
				// text.
				row.put("title", event.optString("title"));
				row.put("content", event.optString("content"));
				rows.add(row);
			}
			// The key array and the id array pair up by index: "title" goes to event_title_tv and
			// "content" to event_content_tv.
			activity.eventList.setAdapter(new SimpleAdapter(activity, rows, R.layout.list_item_wonderful_event,
					new String[] {"title", "content"}, new int[] {R.id.event_title_tv, R.id.event_content_tv}));
		}
	}
}
