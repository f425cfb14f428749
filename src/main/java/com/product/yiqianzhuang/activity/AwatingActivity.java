/*
 * Shows a static waiting page from the activity_awating layout, with its title taken from the
 * "title" intent extra and the standard back button.
 */
package com.product.yiqianzhuang.activity;

import android.os.Bundle;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;

public class AwatingActivity extends BaseActivity {

	private void setupTitle() {
		String title = getIntent().getStringExtra("title");
		setTitleText(title);
		initBackButton();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_awating);
		setupTitle();
	}
}
