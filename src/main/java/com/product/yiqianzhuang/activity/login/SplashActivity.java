/*
 * Shows a static splash image for three seconds, then either opens MainActivity or, when the
 * stored version string sorts below the built-in one, clears the cache and switches to a swipeable
 * guide. The choice is made once in onCreate from the Version value in client_preferences, and the
 * chosen runnable is posted on SplashHandler. The guide pager holds five image pages plus a final
 * inflated page whose button opens MainActivity. Both paths write showGuide as true before the
 * delay.
 */
package com.product.yiqianzhuang.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.main.MainActivity;
import com.product.yiqianzhuang.adapter.SplashAdapter;
import com.product.yiqianzhuang.task.ClearCacheTask;

import java.util.ArrayList;

public class SplashActivity extends BaseActivity{
	
	private ViewPager viewPager;
	/**
	 * Only posts delayed runnables, which it runs on the main looper so they may touch views.
	 */
	private Handler handler = new SplashHandler(this);

	private void addSplashPages(ArrayList<View> views){
		int[] resIds = {R.drawable.splash_01, R.drawable.splash_02, R.drawable.splash_03, 
				R.drawable.splash_04, R.drawable.splash_05};
		// One full-size page per drawable id, each using its drawable as the background, so the
		// pager gets five image pages before the start page.
		for (int i = 0; i < resIds.length; i++) {
			ImageView page = new ImageView(this);
			page.setLayoutParams(new RelativeLayout.LayoutParams (
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			page.setBackgroundResource(resIds[i]);
			
			views.add(page);
		}
	}
	
	@SuppressLint("InflateParams")
	private void addStartPage(ArrayList<View> views){
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.splash_buttonview, null);
		Button startButton = (Button) layout.findViewById(R.id.splash_btn_start);
		ImageView pageFrame = (ImageView) layout.findViewById(R.id.splash_imv_start);
		pageFrame.setBackgroundResource(R.drawable.splash_06);
		
		startButton.setOnClickListener(new StartButtonClickListener(this));
		views.add(layout);
	}
	
	private void setupPager(ArrayList<View> views){
		SplashAdapter adapter = new SplashAdapter(views);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
	}
	
	/**
	 * Called from OpenGuideRunnable on the main thread. It swaps the splash image for the pager
	 * and adds the pages in order, so the start page is last.
	 */
	final void initViews(){
		viewPager.setVisibility(View.VISIBLE);
		findViewById(R.id.splash_iv).setVisibility(View.GONE);
		
		ArrayList<View> views = new ArrayList<View>();
		addSplashPages(views);
		addStartPage(views);
		setupPager(views);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		inflateContent(R.layout.activity_new_features);
		hideTitle();
		
		//判断是否是首次登陆或者版本更新
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		SharedPreferences preferences = getSharedPreferences("client_preferences", MODE_PRIVATE);
		// compareToIgnoreCase compares character by character. With no stored value, the default
		// 'android_1.0.0' sorts below, giving a positive result and the guide path. Once
		// 'android_6.4.1' is saved, the result is 0 and later launches go straight to main.
		if("android_6.4.1".compareToIgnoreCase(preferences.getString("Version", "android_1.0.0"))>0){
			new ClearCacheTask().execute();
			viewPager.setVisibility(View.GONE);
			findViewById(R.id.splash_iv).setVisibility(View.VISIBLE);
			SharedPreferences.Editor editor = preferences.edit(); 
			editor.putString("Version", "android_6.4.1");
			editor.putBoolean("showGuide", true);
			// The new Version is committed before the delay, so the next launch takes the else
			// branch even if the guide is left early.
			editor.commit();
			// 3000 ms keeps the splash image on screen before the guide replaces it.
			handler.postDelayed(new OpenGuideRunnable(this), 3000);
		}else{
			viewPager.setVisibility(View.GONE);
			findViewById(R.id.splash_iv).setVisibility(View.VISIBLE);
			SharedPreferences.Editor editor = preferences.edit(); 
			editor.putBoolean("showGuide", true);
			editor.commit();
			handler.postDelayed(new OpenMainRunnable(this), 3000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The JPushInterface pause and resume calls are paired with the activity lifecycle.
		JPushInterface.onPause(SplashActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(SplashActivity.this);
	}


	private static class SplashHandler extends Handler {
		SplashHandler(SplashActivity activity) {
			super(Looper.getMainLooper());
		}
	}

	/** 首次启动：闪屏之后显示引导页 */
	private static class OpenGuideRunnable implements Runnable {
		private final SplashActivity activity;

		OpenGuideRunnable(SplashActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.initViews();
		}
	}

	/** 以后的启动：闪屏之后进入主界面 */
	private static class OpenMainRunnable implements Runnable {
		private final SplashActivity activity;

		OpenMainRunnable(SplashActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.startActivity(new Intent(activity, MainActivity.class));
			activity.finish();
		}
	}

	/** 引导页最后一页的“立即体验”：进入主界面 */
	private static class StartButtonClickListener implements View.OnClickListener {
		private final SplashActivity activity;

		StartButtonClickListener(SplashActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// finish drops the splash screen, so back from MainActivity does not return here.
			activity.startActivity(new Intent(activity, MainActivity.class));
			activity.finish();
		}
	}

	private static class PageChangeListener implements ViewPager.OnPageChangeListener {
		PageChangeListener(SplashActivity activity) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
