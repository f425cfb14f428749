/*
 * Shows the salesman's performance summary and links to related screens. Each onResume posts the
 * user id to the performance endpoint. PerformanceCallback turns the payload into text for
 * showPerformance, which fills in total income, order count and whether a bank card is bound. The
 * click listeners open the income or commission lists, a call dialog, or the bank card screen,
 * which learns the binding state from the label showPerformance set.
 */
package com.product.yiqianzhuang.activity.performance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.dialog.CallDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceActivity extends BaseActivity {
	
	/**
	 * Expects a JSON object with resultCode at the top level; a missing resultCode reads as 0 and
	 * counts as success. A JSONException leaves the previous figures on screen.
	 */
	final void showPerformance(String strJson) {
		JSONObject json;
		try {
			json = new JSONObject(strJson);
			String resultCode = json.optInt("resultCode") + "";
			if ("0".equals(resultCode)) {	
				int successCount = json.optInt("successCount");
                // optDouble gives NaN when totalIncome is absent, and that is shown as "NaN".
                Double totalIncome = json.optDouble("totalIncome");
                // A bank value of 0 means bound: 0 becomes 1, shown as "已绑定". A missing value
                // becomes -1 then 0, shown as "未绑定", and so does any other value such as 1.
                int bankFlag = json.optInt("bank",-1) ==0 ? 1 : 0;
                ((TextView) findViewById(R.id.tv_performance_totalIncome)).setText(totalIncome + "");
                ((TextView) findViewById(R.id.tv_performance_ordernums)).setText(successCount + "");
                ((TextView) findViewById(R.id.tv_bankcard_hasbank)).setText(bankFlag != 0 ? "已绑定" : "未绑定");
			}else {
				Toast.makeText(PerformanceActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	private void initViews() {
		
	}
	
	private void initTitle() {
		showTitle();
		initBackButton();
		setTitleText("我的业绩");
	}

	private void bindListeners() {
		findViewById(R.id.layout_performancetop).setOnClickListener(
				new IncomeClickListener(this));
		findViewById(R.id.layout_sucesspay).setOnClickListener(
				new SuccessPayClickListener(this));
		findViewById(R.id.layout_pkperformance).setOnClickListener(
				new PkClickListener(this));
		findViewById(R.id.layout_telperformance).setOnClickListener(
				new CallClickListener(this));
		findViewById(R.id.layout_bankcardperformance).setOnClickListener(
				new BankCardClickListener(this));	
	}
	private void requestPerformance() {
		Map<String, Object> params = new HashMap<String, Object>();
		String id = UserSession.getInstance(this).getUserId();
		params.put("id", id);                     
		new HttpPostTask(this, params, true, new PerformanceCallback(
				this)).execute(AppConfig2.getBaseUrl(this) +
				"/do/salesman/personal/performance");		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_performance);
		initViews();
		initTitle();
		bindListeners();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Requesting in onResume refreshes the figures each time the user returns from a child
		// screen such as the bank card screen.
		requestPerformance();
	}
	
	
	
	/**
	 * 业绩数据：服务器的datas交给showPerformance
	 */
	private static class PerformanceCallback implements ResultCallback {
		private final PerformanceActivity activity;

		PerformanceCallback(PerformanceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			// String.valueOf turns the payload into JSON text. A null payload becomes "null",
			// which fails to parse and is only logged.
			activity.showPerformance(String.valueOf(object));
		}
	}

	/**
	 * 总收益：打开收益明细
	 */
	private static class IncomeClickListener implements View.OnClickListener {
		private final PerformanceActivity activity;

		IncomeClickListener(PerformanceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, InComeDetailActivity.class);
			// true selects the income title and image in InComeDetailActivity.
			intent.putExtra("isShowIncom", true);
			activity.startActivity(intent);
		}
	}

	/**
	 * 成功放款：打开返佣订单
	 */
	private static class SuccessPayClickListener implements View.OnClickListener {
		private final PerformanceActivity activity;

		SuccessPayClickListener(PerformanceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, InComeDetailActivity.class);
			// false selects the commission-order title and the other empty-list image.
			intent.putExtra("isShowIncom", false);
			activity.startActivity(intent);
		}
	}

	/**
	 * 业绩PK：还没有这个功能，提示敬请期待
	 */
	private static class PkClickListener implements View.OnClickListener {
		private final PerformanceActivity activity;

		PkClickListener(PerformanceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Toast.makeText(activity, "敬请期待", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 电话咨询：拨打客服电话
	 */
	private static class CallClickListener implements View.OnClickListener {
		private final PerformanceActivity activity;

		CallClickListener(PerformanceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			new CallDialog(activity).show();
		}
	}

	/**
	 * 我的银行卡：带上是否已绑定
	 */
	private static class BankCardClickListener implements View.OnClickListener {
		private final PerformanceActivity activity;

		BankCardClickListener(PerformanceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			TextView bankText = (TextView) activity.findViewById(R.id.tv_bankcard_hasbank);
			Intent intent = new Intent(activity, BankCardActivity.class);
			// Relies on the label text set by showPerformance. Before the first response, the
			// layout's initial text is compared instead.
			intent.putExtra("isbind", "已绑定".equals(bankText.getText().toString()));
			activity.startActivity(intent);
		}
	}
}
