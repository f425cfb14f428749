/*
 * Shows the "mine" page: a header that switches between a logged-in view (head image, name,
 * account) and a logged-out view, plus rows that open other screens. onCreateView binds the views,
 * builds the image options and loading dialog, syncs the header with UserSession and only then
 * wires each row to the single onClick, which routes by view id. Several rows consult
 * UserSession.isLoggedIn first and either show a toast or open LoginActivity when no one is logged
 * in. Logging out runs from a confirm dialog to LogoutTask, whose success callback calls
 * updateLoginState so the header is redrawn from UserSession.
 */
package com.product.yiqianzhuang.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.WebViewActivity;
import com.product.yiqianzhuang.activity.customermanager.CustomerManagerActivity;
import com.product.yiqianzhuang.activity.login.LoginActivity;
import com.product.yiqianzhuang.activity.more.AboutAcitivity;
import com.product.yiqianzhuang.activity.more.PersonalInfoActivity;
import com.product.yiqianzhuang.activity.mypublish.OrderManagerActivity;
import com.product.yiqianzhuang.activity.peer.CooperationListActivity;
import com.product.yiqianzhuang.activity.peer.RecruitmentListActivity;
import com.product.yiqianzhuang.activity.performance.PerformanceActivity;
import com.product.yiqianzhuang.activity.personalcenter.setting.SettingActivity;
import com.product.yiqianzhuang.activity.productchoose.PendingOrderActivity;
import com.product.yiqianzhuang.task.LogoutTask;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.dialog.LoadingDialog;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;

import java.util.HashMap;

/**
 * Implements OnClickListener itself, so one onClick switch serves all twelve clickable views
 * registered in setClickListeners.
 */
public class MyinfoFragment extends Fragment implements View.OnClickListener {
	ImageView headImage;
	private TextView accountNameText;
	private TextView telNumberText;// 手机号
	/**
	 * Exactly one of these two is visible at a time, chosen by updateLoginState; loginLayout is
	 * also the tap target that opens PersonalInfoActivity.
	 */
	RelativeLayout loginLayout, unloginLayout;

	private TextView loginButton;// 登录
	private RelativeLayout myCustomerLayout;// 我的客户
	private RelativeLayout achievementLayout;// 我的业绩
	private RelativeLayout cooperateLayout;// 合作通知
	private RelativeLayout recruitLayout;// 招聘通知
	private RelativeLayout recommendLayout;// 邀请推荐
	private RelativeLayout settingLayout;// 设置
	private RelativeLayout aboutLayout;// 关于
	Button exitButton;// 登出
	LoadingDialog loadingDialog;
	private RelativeLayout allOrderLayout;
	private RelativeLayout unsubmitOrderLayout;
	private TextView unsubmitOrderCountText;

	/**
	 * Built in initOptionsAndDialog and handed to ImageLoader by updateLoginState whenever a
	 * remote head image is loaded.
	 */
	private DisplayImageOptions headImageOptions;
	/**
	 * This result code and the request code below must both match in onActivityResult before the
	 * header is refreshed.
	 */
	private final int RESULT_REFRESH_CODE = 1001;
	private final int REQUEST_PERSONAL_INFO = 101;

	Handler handler = new MyinfoHandler(this);

	public MyinfoFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_mine, container, false);
		// bindViews must run first, since initOptionsAndDialog calls updateLoginState, which
		// writes to the bound views.
		bindViews(rootView);
		initOptionsAndDialog();
		setClickListeners();
		return rootView;
	}

	private void setClickListeners() {
		loginLayout.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		myCustomerLayout.setOnClickListener(this);
		achievementLayout.setOnClickListener(this);
		cooperateLayout.setOnClickListener(this);
		recruitLayout.setOnClickListener(this);
		recommendLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		unsubmitOrderLayout.setOnClickListener(this);
		allOrderLayout.setOnClickListener(this);
	}

	/**
	 * The logged-in head drawable is shown while loading, for an empty URI and on failure;
	 * resetViewBeforeLoading clears any earlier bitmap first, and memory and disk caching let a
	 * repeat visit reuse the image.
	 */
	private void initOptionsAndDialog() {
		headImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.logined_head)
				.showImageForEmptyUri(R.drawable.logined_head).showImageOnFail(R.drawable.logined_head).resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).build();

		loadingDialog = new LoadingDialog(getActivity(),R.style.transparentDialog);
		// Runs after the options above are built, so a head image loaded here already has its
		// placeholders and caching.
		updateLoginState();
	}

	private void openOrderManager() {
		Intent intent = new Intent(getActivity(), OrderManagerActivity.class);
		getActivity().startActivity(intent);
	}

	/**
	 * Both buttons dismiss the dialog; only the positive one goes on to logout(), the negative one
	 * just closes it.
	 */
	private void confirmLogout() {
		final MessageDialog messageDialog = new MessageDialog(getActivity());
		messageDialog.show();
		messageDialog.setDialogTitle("退出登录");
		messageDialog.setDialogMessage("确定退出当前账号？");
		messageDialog.setPositiveButton(new LogoutConfirmListener(this,messageDialog));
		messageDialog.setNegativeButton(new LogoutCancelListener(this,messageDialog));
	}

	/**
	 * A logged-out user gets a "log in first" toast and stays here; unlike startIfLoggedIn this
	 * does not redirect to LoginActivity.
	 */
	private void openSettings() {
		if (!UserSession.getInstance(getActivity()).isLoggedIn()) {
			Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(getActivity(), SettingActivity.class);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Opens the share page in WebViewActivity, passing the title, a share flag of true and the
	 * page URL as extras; logged-out users only get the toast.
	 */
	private void openRecommendShare() {
		if (!UserSession.getInstance(getActivity()).isLoggedIn()) {
			Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("title", "推荐下载");
			intent.putExtra("share", true);
			intent.putExtra("url", "http://www.loanbroker.example/salesman/wapPay/advertise/share.html");
			getActivity().startActivity(intent);
		}
	}

	private void bindViews(View rootView) {
		headImage = (ImageView) rootView.findViewById(R.id.mine_fragment_head);
		accountNameText = (TextView) rootView
				.findViewById(R.id.mine_fragment_account_name_tv);
		telNumberText = (TextView) rootView
				.findViewById(R.id.mine_fragment_tel_number);
		loginLayout = (RelativeLayout) rootView.findViewById(R.id.mine_fragment_login_rl);
		unloginLayout = (RelativeLayout) rootView.findViewById(R.id.mine_fragment_unlogin_rl);
		loginButton = (TextView) rootView.findViewById(R.id.mine_fragment_login_bt);
		myCustomerLayout = (RelativeLayout) rootView.findViewById(R.id.mine_fragment_my_customer);
		achievementLayout = (RelativeLayout) rootView.findViewById(R.id.mine_fragment_achievement_rl);
		cooperateLayout = (RelativeLayout) rootView.findViewById(R.id.mine_fragment_cooperate_rl);
		recruitLayout = (RelativeLayout) rootView.findViewById(R.id.mine_fragment_recruit_rl);

		recommendLayout = (RelativeLayout) rootView.findViewById(R.id.mine_fragment_recommend_rl);
		settingLayout = (RelativeLayout) rootView.findViewById(R.id.mine_fragment_setting_rl);
		aboutLayout = (RelativeLayout) rootView.findViewById(R.id.mine_fragment_about_rl);
		exitButton = (Button) rootView.findViewById(R.id.mine_fragment_exit_bt);
		// Set from the session at bind time; updateLoginState later sets it again so it follows
		// login and logout.
		exitButton.setVisibility(UserSession.getInstance(getActivity()).isLoggedIn() ? View.VISIBLE
				: View.GONE);
		allOrderLayout = (RelativeLayout) rootView.findViewById(R.id.all_order_rl);
		unsubmitOrderCountText = (TextView) rootView.findViewById(R.id.unsubmit_order_count);
		unsubmitOrderLayout = (RelativeLayout) rootView.findViewById(R.id.unsubmit_order_rl);
		unsubmitOrderCountText.setVisibility(View.GONE);// 默认不显示未提交订单条数
	}

	/**
	 * Logged out, the given intent is dropped and LoginActivity opens instead; for example tapping
	 * "my customers" while logged out shows the login screen, not CustomerManagerActivity, and
	 * nothing reopens the customer screen afterwards.
	 */
	private void startIfLoggedIn(Intent intent) {
		if (!UserSession.getInstance(getActivity()).isLoggedIn()) {
			getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			getActivity().startActivity(intent);
		}
	}

	/**
	 * With no network the host's error dialog is shown, and the cast requires the host to be
	 * MainActivity; with network, a request goes out only while a session exists, and its success
	 * is handled by LogoutTaskCallback.
	 */
	protected void logout() {
		if(!AppConfig2.isNetworkAvailable(getActivity())){
			((MainActivity)getActivity()).showNetworkErrorDialog();
		}else{
			if(UserSession.getInstance(getActivity()).isLoggedIn()){
				// The logout request sends no parameters, so the map stays empty.
				final HashMap params = new HashMap();
				LogoutTask task=new LogoutTask(getActivity(),params,true,new LogoutTaskCallback(this));
				task.execute(AppConfig2.getBaseUrl(getActivity())+"/do/salesman/personal/logout");
			}
		}
	}

	/**
	 * Public so it can be called whenever the session may have changed; every value is read fresh
	 * from UserSession on each call.
	 */
	public void updateLoginState() {
		exitButton.setVisibility(UserSession.getInstance(getActivity()).isLoggedIn() ? View.VISIBLE : View.GONE);
		if (UserSession.getInstance(getActivity()).isLoggedIn()) {
			loginLayout.setVisibility(View.VISIBLE);
			unloginLayout.setVisibility(View.GONE);
			// The default head is set first, so it stays visible whenever the stored URL is not
			// loaded below.
			headImage.setImageDrawable(getResources().getDrawable(R.drawable.logined_head));
			accountNameText.setText(UserSession.getInstance(getActivity()).getName());
			telNumberText.setText(UserSession.getInstance(getActivity()).getAccount());
			// Only a URL containing "portrait/" is fetched; for example a URL ending in
			// "portrait/a.jpg" is loaded into headImage, while any URL without that segment leaves
			// the default drawable.
			if (UserSession.getInstance(getActivity()).getHeadImageUrl().contains("portrait/")) {
				ImageLoader.getInstance().displayImage(UserSession.getInstance(getActivity()).getHeadImageUrl(), headImage,
						headImageOptions);
			}
		} else {
			headImage.setImageDrawable(getResources().getDrawable(R.drawable.mine_unlogin));
			loginLayout.setVisibility(View.GONE);
			unloginLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(RESULT_REFRESH_CODE==resultCode && REQUEST_PERSONAL_INFO==requestCode){
			updateLoginState();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.mine_fragment_login_bt:
				 // The intent given is LoginActivity, so both branches of startIfLoggedIn open the
				 // login screen.
				 startIfLoggedIn(new Intent(getActivity(), LoginActivity.class));
				break;
			case R.id.mine_fragment_login_rl: 
				// No login check here; the row is only visible while loginLayout is shown, which
				// updateLoginState allows only for a logged-in session.
				Intent mIntent=new Intent(getActivity(),PersonalInfoActivity.class);
				// Started through the host activity with REQUEST_PERSONAL_INFO, the request code
				// onActivityResult checks for.
				getActivity().startActivityForResult(mIntent, REQUEST_PERSONAL_INFO);
				break;
			case R.id.all_order_rl: 
				openOrderManager();
				break;
			// Pending orders, all orders and About open without any login check.
			case R.id.unsubmit_order_rl: {
				Intent intent=new Intent(getActivity(),PendingOrderActivity.class);
				getActivity().startActivity(intent);
			}
				break;
			case R.id.mine_fragment_my_customer: 
				 startIfLoggedIn(new Intent(getActivity(), CustomerManagerActivity.class));
				break;
			case R.id.mine_fragment_achievement_rl: 
				 startIfLoggedIn(new Intent(getActivity(), PerformanceActivity.class));
				break;
			case R.id.mine_fragment_cooperate_rl: {
				Intent intent = new Intent(getActivity(), CooperationListActivity.class);
				// msgType 1 here and 2 for recruitment below are the only extras set on these list
				// screens; both go through the login gate.
				intent.putExtra("msgType", 1);
				 startIfLoggedIn(intent);
			}
				break;
			case R.id.mine_fragment_recruit_rl: {
				Intent intent = new Intent(getActivity(), RecruitmentListActivity.class);
				intent.putExtra("msgType", 2);
				 startIfLoggedIn(intent);
			}
				break;
			case R.id.mine_fragment_recommend_rl: 
				openRecommendShare();
				break;
			case R.id.mine_fragment_setting_rl: 
				openSettings();
				break;
			case R.id.mine_fragment_about_rl: {
				Intent intent = new Intent(getActivity(), AboutAcitivity.class);
				getActivity().startActivity(intent);
			}
				break;
			case R.id.mine_fragment_exit_bt: // 确认退出登录
				confirmLogout();
				break;

			default:
				break;
		}
	}

	private static class MyinfoHandler extends Handler {
		MyinfoHandler(MyinfoFragment fragment) {
		}
	}

	/** 确定退出：关掉对话框，向服务器退出登录 */
	private static class LogoutConfirmListener implements View.OnClickListener {
		private final MyinfoFragment fragment;
		private final MessageDialog dialog;

		LogoutConfirmListener(MyinfoFragment fragment, MessageDialog dialog) {
			this.fragment = fragment;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The dialog is closed before logout() so the network error dialog or task progress is
			// not shown beneath it.
			dialog.dismiss();
			fragment.logout();
		}
	}

	/**
	 * Keeps only the dialog; the fragment argument is accepted but not stored.
	 */
	private static class LogoutCancelListener implements View.OnClickListener {
		private final MessageDialog dialog;

		LogoutCancelListener(MyinfoFragment fragment, MessageDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/** 已退出（任务已清除本地会话）：头部换回未登录的样子 */
	private static class LogoutTaskCallback implements ResultCallback {
		private final MyinfoFragment fragment;

		LogoutTaskCallback(MyinfoFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onSuccess(Object object) {
			// Toast first, then the header is rebuilt from the session.
			Toast.makeText(fragment.getActivity(), "已退出登录", Toast.LENGTH_SHORT).show();
			fragment.updateLoginState();
		}
	}
}
