/*
 * Shows a credit-report fee passed in through the Intent and offers two buttons. The online button
 * only shows a toast. The offline button opens a dialog that tells the user how to pay in person.
 */
package com.product.yiqianzhuang.activity.mypublish;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;

public class PayCreditActivity extends BaseActivity {
	
	TextView creditCostView;
	protected int orderId;
	/**
	 * Defaults to 0 when the extra is missing. It is shown as plain digits and reused in the
	 * offline dialog text.
	 */
	private int creditFee;

	private void initViews(){
		this.creditCostView = (TextView)findViewById(R.id.credit_cost_count_et);
		creditCostView.setText(creditFee + "");
	}
	private void initTitle(){
		setTitleText("支付征信费");
		initBackButton();
	}
	private void bindListeners(){
		findViewById(R.id.pay_credit_offline).setOnClickListener(new PayOfflineClickListener(this));
		findViewById(R.id.pay_credit).setOnClickListener(new PayClickListener(this));
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.inflateContent(R.layout.activity_credit_pay_activity);
		// Both extras are read before initViews, which writes creditFee into the text view.
		this.orderId = getIntent().getIntExtra("orderId", 0);
		this.creditFee = getIntent().getIntExtra("creditFee", 0);
		initTitle();
		initViews();
		bindListeners();
	}
	


	/** 在线支付：没有接入支付服务，支付不会发生，提示未支付 */
	private static class PayClickListener implements View.OnClickListener {
		private final PayCreditActivity activity;

		PayClickListener(PayCreditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Toast.makeText(activity, "未支付：在线支付暂不可用", Toast.LENGTH_SHORT).show();
		}
	}

	/** 线下支付：提示线下交费的办法 */
	private static class PayOfflineClickListener implements View.OnClickListener {
		private final PayCreditActivity activity;

		PayOfflineClickListener(PayCreditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The dialog is shown before its title, message and button are set. Its positive
			// button only dismisses it.
			final MessageDialog dialog = new MessageDialog(activity);
			dialog.show();
			dialog.setDialogTitle("线下支付");
			// Example: creditFee 50 places 50 in the message, followed by the currency unit.
			dialog.setDialogMessage("请将征信费" + activity.creditFee + "元交给机构的客户经理，并保留收据");
			dialog.setPositiveButton(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
		}
	}
}
