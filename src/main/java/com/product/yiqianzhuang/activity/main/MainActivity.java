/*
 * Hosts four tab fragments in one container. All four are added hidden at the start, and switching
 * tabs shows one and hides the others, so each keeps its state while hidden. Intents, both at
 * launch and when the activity is reused, can set a title, jump to the first tab, or pass a push
 * target to the home fragment. While no city has been located yet, it asks the server for the
 * position and fills in the shared city settings.
 */
package com.product.yiqianzhuang.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.fragment.HomeFragment;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 主界面：首页、订单、查号、我的四个标签页，底部标签栏切换
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	HomeFragment homeFragment;
	OrderFragment orderFragment;
	SearchNumberFragment searchNumberFragment;
	MyinfoFragment myinfoFragment;
	/**
	 * fragments and tabs are parallel arrays: index i of each is the same tab, and showTab and
	 * onClick rely on that order (0 home, 1 order, 2 check, 3 mine).
	 */
	private Fragment[] fragments;
	private TextView[] tabs;
	/**
	 * Stays -1 until the first showTab call.
	 */
	int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_main);
		hideTitle();
		homeFragment = new HomeFragment();
		orderFragment = new OrderFragment();
		searchNumberFragment = new SearchNumberFragment();
		myinfoFragment = new MyinfoFragment();
		fragments = new Fragment[] { homeFragment, orderFragment, searchNumberFragment, myinfoFragment };
		tabs = new TextView[] { (TextView) findViewById(R.id.main_tab_home),
				(TextView) findViewById(R.id.main_tab_order),
				(TextView) findViewById(R.id.main_tab_check),
				(TextView) findViewById(R.id.main_tab_mine) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment f : fragments) {
			ft.add(R.id.main_content, f);
			ft.hide(f);
		}
		// All four fragments are added and hidden in one transaction. Executing it at once
		// attaches them before showTab and handleIntent touch them, including the call to
		// homeFragment.openPushTarget.
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
		showTab(0);
		handleIntent(getIntent());
		// 启动时定位一次所在城市（同注册页），作为当前城市
		if (AppConfig2.locatedCityName == null) {
			// Runs only while AppConfig2.locatedCityName is null. Once a response has set it,
			// later creations of this activity in the same process skip the query.
			new HttpPostTask(this, new HashMap<String, Object>(), false, new PositionCallback())
					.execute(AppConfig2.getBaseUrl(this) + "/do/common/query-position");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从登录、设置等界面回来时，“我的”显示此时的登录状态
		myinfoFragment.updateLoginState();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls see these extras instead of the
		// launch ones.
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * 首页九宫格带来的标题显示在标题栏；toProductList 回到首页；推送通知带来的来源和编号交给首页打开对应界面
	 */
	private void handleIntent(Intent intent) {
		if (intent.getStringExtra("title") != null) {
			showTitle();
			setTitleText(intent.getStringExtra("title"));
		}
		if (intent.getBooleanExtra("toProductList", false)) {
			showTab(0);
		}
		String type = intent.getStringExtra("NOTIFICATION_ID_TYPE");
		String sid = intent.getStringExtra("NOTIFICATION_SID");
		// Both extras must be present and non-empty. The home tab is shown before the target is
		// opened.
		if (type != null && !"".equals(type) && sid != null && !"".equals(sid)) {
			showTab(0);
			homeFragment.openPushTarget(type, sid);
		}
	}

	void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				ft.show(fragments[i]);
				tabs[i].setTextColor(getResources().getColor(R.color.main_color));
			} else {
				ft.hide(fragments[i]);
				tabs[i].setTextColor(Color.GRAY);
			}
		}
		ft.commit();
		// Applying the transaction at once makes the visibility change take effect before
		// currentTab is updated.
		getSupportFragmentManager().executePendingTransactions();
		currentTab = index;
	}

	/**
	 * The dialog is shown first, and its title, message and single button are set on the visible
	 * dialog.
	 */
	public void showNetworkErrorDialog() {
		MessageDialog dialog = new MessageDialog(this);
		dialog.show();
		dialog.setDialogTitle("网络错误");
		dialog.setDialogMessage("网络不可用，请检查网络设置");
		dialog.setSingleButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_home:
			showTab(0);
			break;
		case R.id.main_tab_order:
			showTab(1);
			break;
		case R.id.main_tab_check:
			showTab(2);
			break;
		case R.id.main_tab_mine:
			showTab(3);
			break;
		default:
			break;
		}
	}

	/** 定位到的城市：记下，未另选城市时也作为当前城市 */
	private static class PositionCallback implements ResultCallback {
		@Override
		public void onSuccess(Object datas) {
			// The success payload must be a JSONObject. A missing cityId or cityName becomes an
			// empty string, which is non-null and so stops the query from repeating.
			JSONObject position = (JSONObject) datas;
			AppConfig2.locatedCityId = position.optString("cityId");
			AppConfig2.locatedCityName = position.optString("cityName");
			// A city chosen earlier is left alone. Only when none is set does the located city
			// also become the current one, written to both AppConfig2 and AppConfig so they agree.
			if (AppConfig2.cityId == null) {
				AppConfig2.cityId = AppConfig.cityId = AppConfig2.locatedCityId;
				AppConfig2.cityName = AppConfig.cityName = AppConfig2.locatedCityName;
			}
		}
	}
}
