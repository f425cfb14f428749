package com.product.yiqianzhuang.activity.mypublish;

import android.os.Bundle;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;

/**
 * Shows the credit fee passed in the intent and offers online and offline payment buttons.
 */
public class PayCreditActivity extends BaseActivity {
	
	TextView creditCostView;
	protected int orderId;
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
		// Both extras default to 0 when absent, so a missing fee is shown as "0".
		this.orderId = getIntent().getIntExtra("orderId", 0);
		this.creditFee = getIntent().getIntExtra("creditFee", 0);
		initTitle();
		// initViews reads creditFee, so it must run after the extras are read.
		initViews();
		bindListeners();
	}
	


}
