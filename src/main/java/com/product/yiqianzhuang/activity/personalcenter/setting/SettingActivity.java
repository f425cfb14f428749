/*
 * Runs the settings screen. It loads stored switches and a new-version flag from the
 * "client_preferences" store into the checkboxes and radio group, writes each change straight
 * back, and shows the combined size of two external-storage folders. onCreate must call initViews,
 * initPreferences, initData and bindListeners in that order: initData reads prefs and the views,
 * and listeners are attached only after the initial checked states are set, so filling the widgets
 * does not trigger a save. Clearing the cache and logging out each start from a confirmation
 * MessageDialog, then run a task whose ResultCallback either refreshes the size or closes the
 * screen. The static nested listeners and callbacks hold an explicit activity reference and call
 * back into its fields and methods.
 */
package com.product.yiqianzhuang.activity.personalcenter.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.task.ClearCacheTask;
import com.product.yiqianzhuang.task.LogoutTask;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.dialog.LoadingDialog;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;

import java.io.File;
import java.util.HashMap;

public class SettingActivity extends BaseActivity {

	private CheckBox newsCheckBox;
	private CheckBox msgCheckBox;
	private RadioGroup notificationGroup;
	private RelativeLayout updateCheckLayout;
	private RelativeLayout cleanCacheLayout;
	private TextView cacheSizeText;
	private TextView versionText;
	private TextView logoutText;
	ImageView newVersionImage;
	/**
	 * Opened in initPreferences and null before that, so initData and every preference listener
	 * rely on initPreferences having run first.
	 */
	SharedPreferences prefs;
	private final int firstRequestCode = 100;
	private final int secondRequestCode = 101;
	private final int thirdRequestCode = 102;
	private final int fourthRequestCode = 103;

	/**
	 * Shown by CacheClearConfirmListener just before the clear task starts, and dismissed by
	 * CacheClearedCallback when the task reports success.
	 */
	LoadingDialog loadingDialog;
	private LogoutTask logoutTask;

	/**
	 * Passed to ClearCacheTask in clearCache; its onSuccess closes the loading dialog and
	 * recomputes the size label.
	 */
	ResultCallback cacheCallback = new CacheClearedCallback(this);

	/**
	 * Bound to the main looper, so any message it receives recomputes the size label on the UI
	 * thread, whichever thread sent it.
	 */
	Handler handler = new SettingHandler(this);

	/**
	 * Recomputes the size label on success without touching the loading dialog.
	 */
	ResultCallback refreshCallback = new CacheSizeCallback(this);

	private void initViews()
	{
		newsCheckBox = (CheckBox) findViewById(R.id.cb_setting_news);
		msgCheckBox = (CheckBox)findViewById(R.id.cb_setting_msg);
		notificationGroup = (RadioGroup) findViewById(R.id.notification_setting_rg);
		updateCheckLayout = (RelativeLayout) findViewById(R.id.cb_setting_upatecheck);
		newVersionImage = (ImageView) findViewById(R.id.imv_setting_new);
		cacheSizeText = (TextView) findViewById(R.id.tv_setting_cachesize);
		cleanCacheLayout = (RelativeLayout) findViewById(R.id.layout_setting_clean);
		logoutText = (TextView) findViewById(R.id.tv_logout);
		versionText = (TextView) findViewById(R.id.tv_version);
	}

	private void initData()
	{
		setTitleText("设置");
		initBackButton();
		// The version label is a fixed string; it is not read from the installed package.
		versionText.setText("android_6.4.1");
		// The defaults apply when a key was never written: no new version, notifications on, sound
		// rather than vibration, and messages on. The three switch keys are written back by the
		// listeners bound in bindListeners.
		boolean newVersionFlag = prefs.getBoolean("hasNewVersion", false);
		boolean notificationEnabled = prefs.getBoolean("SETTINGS_NOTIFICATION_ENABLED", true);
		boolean soundEnabled = prefs.getBoolean("SETTINGS_SOUND_ENABLED", true);
		boolean msgFlag=prefs.getBoolean("msgSwitch", true);
		if (newVersionFlag)
		{
			newVersionImage.setVisibility(View.VISIBLE);
		}
		else
		{
			newVersionImage.setVisibility(View.GONE);
		}
		if (notificationEnabled)
		{
			newsCheckBox.setChecked(true);
		}
		else
		{
			newsCheckBox.setChecked(false);
		}
		if (msgFlag)
		{
			msgCheckBox.setChecked(true);
		}
		else
		{
			msgCheckBox.setChecked(false);
		}
		// true selects the sound button and false selects the vibrate button, which mirrors
		// NotificationCheckListener storing checkedId == sound_setting_rb.
		if (soundEnabled)
		{
			notificationGroup.check(R.id.sound_setting_rb);
		}
		else
		{
			notificationGroup.check(R.id.vibrate_setting_rb);
		}

		updateCacheSize();
	}


	/**
	 * Adds the byte totals of both folders and shows the result in megabytes to two decimals. For
	 * example, 3,145,728 + 524,288 = 3,670,016 bytes, and 3,670,016 / 1024 / 1024 = 3.5, which
	 * displays as "3.50M". Runs when the screen opens, after a clear, and from the handler and
	 * refresh callback.
	 */
	final void updateCacheSize()
	{
		double totalCacheSize = 0;
		totalCacheSize = getImageCacheSize() + getCrashCacheSize();
		// The division is done on a double, so a fraction of a megabyte is kept rather than
		// truncated to 0.
		totalCacheSize = totalCacheSize / 1024 / 1024;

		this.cacheSizeText.setText((String.format("%.2f", totalCacheSize) + "M"));
	}

	/**
	 * Counts only the direct entries of the folder; nested folders are not walked. Returns 0 when
	 * the folder does not exist or cannot be listed.
	 */
	private double getImageCacheSize()
	{
		int cacheSize = 0;
		File cacheDirectory = new File(Environment.getExternalStorageDirectory() + "/myImage/");
		if (cacheDirectory.exists())
		{
			File[] cacheFiles = cacheDirectory.listFiles();
			if (cacheFiles != null && cacheFiles.length > 0)
			{
				for (File file : cacheFiles)
				{
					// Entries that disappear between listing and measuring are skipped rather than
					// counted.
					if (file.exists())
					{
						cacheSize += file.length();
					}
				}
			}
		}

		return cacheSize;
	}

	/**
	 * Measures the crash folder the same way getImageCacheSize measures the image folder: it
	 * counts only the direct entries and returns 0 when the folder is missing or cannot be listed.
	 */
	private double getCrashCacheSize()
	{
		int cacheSize = 0;
		File cacheDirectory = new File(Environment.getExternalStorageDirectory() + "/eqianzhuangcrash/");
		if (cacheDirectory.exists())
		{
			File[] cacheFiles = cacheDirectory.listFiles();
			if (cacheFiles != null && cacheFiles.length > 0)
			{
				for (File file : cacheFiles)
				{
					if (file.exists())
					{
						cacheSize += file.length();
					}
				}
			}
		}

		return cacheSize;
	}

	private void initPreferences()
	{
		// Both values must exist before initData reads prefs and before any cache clear shows
		// loadingDialog.
		prefs = getSharedPreferences("client_preferences", MODE_PRIVATE);
		loadingDialog = new LoadingDialog(this, R.style.transparentDialog);
	}

	/**
	 * Each preference listener persists its change immediately with commit, so the stored value
	 * matches the widget as soon as the click is handled.
	 */
	private void bindListeners()
	{
		newsCheckBox.setOnCheckedChangeListener(new NewsCheckListener(this));

		msgCheckBox.setOnCheckedChangeListener(new MsgCheckListener(this));
		
		notificationGroup.setOnCheckedChangeListener(new NotificationCheckListener(this));

		updateCheckLayout.setOnClickListener(new UpdateCheckClickListener(this));

		cleanCacheLayout.setOnClickListener(new CleanCacheClickListener(this));

		logoutText.setOnClickListener(new LogoutClickListener(this));
	}

	final void showClearCacheDialog()
	{
		MessageDialog messageDialog = new MessageDialog(this);
		messageDialog.show();
		messageDialog.setDialogTitle("清理缓存");
		// The message embeds the label text as last set by updateCacheSize, so it shows the size
		// at the last refresh, not a fresh measurement.
		messageDialog.setDialogMessage("发现文件缓存大小" + this.cacheSizeText.getText() + ",是否清理");
		// Each button listener receives this dialog so it can dismiss it before acting.
		messageDialog.setPositiveButton("清理", new CacheClearConfirmListener(this, messageDialog));
		messageDialog.setNegativeButton("取消", new CacheClearCancelListener(this, messageDialog));
	}

	/**
	 * prepare is called before execute. Completion is reported only through cacheCallback, which
	 * is also what dismisses the loading dialog shown by the confirm listener.
	 */
	final void clearCache()
	{
		ClearCacheTask asyncTask = new ClearCacheTask(this, cacheCallback);
		asyncTask.prepare();
		asyncTask.execute();
	}

	final void showLogoutDialog()
	{
		MessageDialog messageDialog = new MessageDialog(this);
		messageDialog.show();
		messageDialog.setDialogTitle("退出登录");
		messageDialog.setDialogMessage("确定退出当前账号？");
		messageDialog.setPositiveButton("确定", new LogoutConfirmListener(this, messageDialog));
		messageDialog.setNegativeButton("取消", new LogoutCancelListener(this, messageDialog));
	}

	/**
	 * When the session is not logged in nothing happens: no request is sent and the screen stays
	 * open. Otherwise the task posts an empty parameter map to the logout path, and
	 * LogoutResultCallback closes the screen on success.
	 */
	final void logout()
	{
		if (UserSession.getInstance(this).isLoggedIn())
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			logoutTask = new LogoutTask(this, params, true, new LogoutResultCallback(this));
			logoutTask.execute(AppConfig2.getBaseUrl(this) + "/do/salesman/personal/logout");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The content layout must be inflated before initViews looks up its views, and the order
		// of the calls that follow is required, as described above.
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_setting);
		initViews();
		initPreferences();
		initData();
		bindListeners();
	}

	/**
	 * 缓存清理完成：关闭加载框，重新计算缓存大小
	 */
	private static class CacheClearedCallback implements ResultCallback {
		private final SettingActivity activity;

		CacheClearedCallback(SettingActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object)
		{
			// The dialog is dismissed before the size is recomputed, so the loading overlay is
			// gone when the new label appears.
			activity.loadingDialog.dismiss();
			activity.updateCacheSize();
			Toast.makeText(activity, "缓存已清理", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 重新计算缓存大小
	 */
	private static class CacheSizeCallback implements ResultCallback {
		private final SettingActivity activity;

		CacheSizeCallback(SettingActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object)
		{
			activity.updateCacheSize();
		}
	}

	/**
	 * 收到消息时重新计算缓存大小
	 */
	private static class SettingHandler extends Handler {
		private final SettingActivity activity;

		SettingHandler(SettingActivity activity)
		{
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg)
		{
			activity.updateCacheSize();
		}
	}

	/**
	 * 消息通知开关
	 */
	private static class NewsCheckListener implements CompoundButton.OnCheckedChangeListener {
		private final SettingActivity activity;

		NewsCheckListener(SettingActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// The key is the same one initData reads, so the switch is restored to this state the
			// next time the screen opens.
			activity.prefs.edit().putBoolean("SETTINGS_NOTIFICATION_ENABLED", isChecked).commit();
		}
	}

	/**
	 * 消息开关
	 */
	private static class MsgCheckListener implements CompoundButton.OnCheckedChangeListener {
		private final SettingActivity activity;

		MsgCheckListener(SettingActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			activity.prefs.edit().putBoolean("msgSwitch", isChecked).commit();
		}
	}

	/**
	 * 提醒方式：声音或震动
	 */
	private static class NotificationCheckListener implements RadioGroup.OnCheckedChangeListener {
		private final SettingActivity activity;

		NotificationCheckListener(SettingActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// Any checked id other than the sound button, including the vibrate button, is stored
			// as false.
			activity.prefs.edit().putBoolean("SETTINGS_SOUND_ENABLED", checkedId == R.id.sound_setting_rb).commit();
		}
	}

	/**
	 * 检查更新：按保存的新版本标记提示
	 */
	private static class UpdateCheckClickListener implements View.OnClickListener {
		private final SettingActivity activity;

		UpdateCheckClickListener(SettingActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			// This only reads the flag stored in preferences at click time; nothing here contacts
			// a server to look for updates.
			if (activity.prefs.getBoolean("hasNewVersion", false))
			{
				Toast.makeText(activity, "发现新版本，请到应用市场更新", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 清理缓存：先确认
	 */
	private static class CleanCacheClickListener implements View.OnClickListener {
		private final SettingActivity activity;

		CleanCacheClickListener(SettingActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			activity.showClearCacheDialog();
		}
	}

	/**
	 * 确认清理缓存
	 */
	private static class CacheClearConfirmListener implements View.OnClickListener {
		private final SettingActivity activity;
		private final MessageDialog dialog;

		CacheClearConfirmListener(SettingActivity activity, MessageDialog dialog)
		{
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v)
		{
			// The confirmation dialog is closed first, then the loading dialog is shown while the
			// clear task runs.
			dialog.dismiss();
			activity.loadingDialog.show();
			activity.clearCache();
		}
	}

	/**
	 * 不清理缓存
	 */
	private static class CacheClearCancelListener implements View.OnClickListener {
		private final SettingActivity activity;
		private final MessageDialog dialog;

		CacheClearCancelListener(SettingActivity activity, MessageDialog dialog)
		{
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v)
		{
			dialog.dismiss();
		}
	}

	/**
	 * 退出登录：先确认
	 */
	private static class LogoutClickListener implements View.OnClickListener {
		private final SettingActivity activity;

		LogoutClickListener(SettingActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			activity.showLogoutDialog();
		}
	}

	/**
	 * 确认退出登录
	 */
	private static class LogoutConfirmListener implements View.OnClickListener {
		private final SettingActivity activity;
		private final MessageDialog dialog;

		LogoutConfirmListener(SettingActivity activity, MessageDialog dialog)
		{
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v)
		{
			dialog.dismiss();
			// logout returns without effect when no user is logged in, so in that case the screen
			// stays open after this dialog closes.
			activity.logout();
		}
	}

	/**
	 * 不退出登录
	 */
	private static class LogoutCancelListener implements View.OnClickListener {
		private final SettingActivity activity;
		private final MessageDialog dialog;

		LogoutCancelListener(SettingActivity activity, MessageDialog dialog)
		{
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v)
		{
			dialog.dismiss();
		}
	}

	/**
	 * 已退出登录(会话已在LogoutTask中清除)：提示并关闭设置
	 */
	private static class LogoutResultCallback implements ResultCallback {
		private final SettingActivity activity;

		LogoutResultCallback(SettingActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object)
		{
			Toast.makeText(activity, "已退出登录", Toast.LENGTH_SHORT).show();
			// The settings screen closes only after logout succeeds; the session itself is cleared
			// elsewhere, as the class comment states.
			activity.finish();
		}
	}
}
