/*
 * Provides the shared base screen: onCreate sets activity_base, which has a title bar (left,
 * middle and right buttons, a progress bar, a right image and unread text) above a content area.
 * Subclasses call inflateContent after super.onCreate to put their own layout into that area, then
 * style the title bar through the setters and getters. Each instance is added to
 * AppConfig2.openActivities on create and removed on destroy, and the Umeng analytics agent is
 * told of each resume and pause. A screen rebuilt from saved state is replaced by the login
 * screen.
 */
package com.product.yiqianzhuang.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.login.LoginActivity;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
	private View titleLayout;
	private Button midButton;
	private Button midButton2;
	private Button leftButton;
	private ImageView rightImageView;
	private Button rightButton;
	private LinearLayout contentLayout;
	private ProgressBar progressBar;
	private Button rightButton2;
	private View pageView;
	private RelativeLayout titleContainer;
	private TextView rightUnreadText;

	/**
	 * Must run after setContentView. Most views are looked up inside the title layout, while the
	 * content area, right image and unread text are searched in the whole window.
	 */
	private void initViews() {
		titleLayout = findViewById(R.id.base_layout_title);

		midButton = (Button) titleLayout.findViewById(R.id.base_title_btn_mid);
		midButton2 = (Button) titleLayout.findViewById(R.id.base_title_btn_mid2);
		leftButton = (Button) titleLayout.findViewById(R.id.base_title_btn_left);
		rightButton = (Button) titleLayout.findViewById(R.id.base_title_btn_right);
		titleContainer = (RelativeLayout) titleLayout.findViewById(R.id.layout_title);
		contentLayout = (LinearLayout) findViewById(R.id.base_layout_content);
		progressBar = (ProgressBar) titleLayout.findViewById(R.id.progressbar);
		rightButton2 = (Button) titleLayout.findViewById(R.id.base_title_btn_right2);

		rightImageView = (ImageView) findViewById(R.id.base_title_imv_right);
		rightUnreadText=(TextView)findViewById(R.id.base_title_tv_right_unread);
	}


	/**
	 * 填充子activity的View至基本模版的Content中
	 *
	 * @param layoutId
	 *            布局资源的Id
	 */
	public void inflateContent(int layoutId) {
		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root's own layout params are dropped; explicit
		// fill-parent params are set instead before the view is added.
		pageView = inflate.inflate(layoutId, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		pageView.setLayoutParams(params);
		// contentLayout is null until onCreate has run initViews, so calling this earlier adds
		// nothing and raises no error.
		if (contentLayout != null) {
			contentLayout.addView(pageView);
		}
	}

	/**
	 * 设置左侧按钮的背景资源
	 *
	 * @param resId
	 *            背景资源的Id
	 */
	public void setLeftBackground(int resId) {
		if (leftButton != null) {
			leftButton.setBackgroundResource(resId);
		}
	}

	/**
	 * 设置标题栏标题
	 *
	 * @param titleText
	 *            标题文字
	 */
	public void setTitleText(String titleText) {
		if (midButton != null) {
			midButton.setText(titleText);
		}
	}

	/**
	 * 设置左侧按钮文字
	 *
	 * @param leftText
	 *            按钮文字
	 * @return 左侧按钮，不存在时为null
	 */
	public Button setLeftText(String leftText) {
		if (leftButton != null) {
			leftButton.setText(leftText);
			return leftButton;
		} else {
			return null;
		}
	}

	/**
	 * 设置右侧按钮背景
	 *
	 * @param resId
	 *            背景资源的Id
	 */
	public void setRightBackground(int resId) {
		if (rightButton != null) {
			rightButton.setBackgroundResource(resId);
		}
	}

	/**
	 * Unlike the setters above, this has no null check, so call it only after onCreate. The
	 * listener just finishes this activity.
	 */
	public void initBackButton() {
		leftButton.setBackgroundResource(R.drawable.back_button_selector);
		leftButton.setOnClickListener(new BackButtonListener(this));
	}

	/**
	 * Fetching the right image, or the right button below, also makes it visible, so a caller that
	 * only reads it still shows it.
	 */
	public ImageView getRightImageView() {
		rightImageView.setVisibility(View.VISIBLE);
		return rightImageView;
	}

	public Button getLeftButton() {
		return leftButton;
	}

	public Button getRightButton() {
		rightButton.setVisibility(View.VISIBLE);
		return rightButton;
	}

	public Button getRightButton2() {
		return rightButton2;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public Button getMidButton() {
		return midButton;
	}

	public Button getMidButton2() {
		return midButton2;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		setContentView(R.layout.activity_base);

		//添加此acitivity 为未关闭
		AppConfig2.openActivities.add(this);

		initViews();

		// onSaveInstanceState always stores needRestart=true, so any rebuild from saved state
		// opens LoginActivity and finishes this screen instead of restoring it; a subclass's
		// onCreate still runs its own steps after this returns.
		if ((savedInstanceState != null)
				&& savedInstanceState.getBoolean("needRestart")) {
			savedInstanceState.putBoolean("needRestart", false);
			Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		//关闭时去除此activity；
		AppConfig2.openActivities.remove(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume below, so the analytics agent sees each period the
		// screen is in front.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("needRestart", true);
	}

	public View getTitleLayout() {
		return titleLayout;
	}

	public void hideTitle() {
		if (titleLayout != null) {
			titleLayout.setVisibility(View.GONE);
		}
	}

	public void showTitle() {
		if (titleLayout != null) {
			titleLayout.setVisibility(View.VISIBLE);
		}
	}

	public void hideRightButton() {
		if (rightButton != null) {
			rightButton.setVisibility(View.GONE);
		}
	}

	public void setContentLayout(View view) {
		if (contentLayout != null) {
			contentLayout.addView(view);
		}
	}

	/**
	 * Overrides the framework title setter: the resource id becomes the middle button's
	 * background, not title text.
	 */
	@Override
	public void setTitle(int resId) {
		midButton.setBackgroundResource(resId);
	}

	@Override
	public void startActivity(Intent intent) {
		// Every start from this screen or a subclass, including startActivityForResult below, gets
		// the right-to-left slide transition.
		super.startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 标题栏返回按钮：关闭当前页面
	 */
	private static class BackButtonListener implements View.OnClickListener {
		private final BaseActivity activity;

		BackButtonListener(BaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	private long lastClickTime;

	/** 距上次调用不到半秒时为true（防止连点） */
	public boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClickTime < 500;
		lastClickTime = now;
		return fast;
	}
}
