/*
 * Lets the user choose whether a customer's materials are submitted in the app or by email. The
 * two option rows only set submitType and swap the check icons. The submit button either opens the
 * product detail screen with the lender list, or asks for an email address, saves it to shared
 * preferences and posts a send-mail request whose success dialog then opens that same screen. The
 * close button and the back key ask whether to abandon, and confirming finishes this screen and
 * the flow's earlier screens through their static instance fields. onCreate binds views and
 * listeners and opens the preferences before any click is handled.
 */
package com.product.yiqianzhuang.smart;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.LenderInfo;
import com.product.yiqianzhuang.model.UserInfoManager;
import com.product.yiqianzhuang.network.RequestTask;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.utility.UrlConfig;
import com.product.yiqianzhuang.widget.dialog.CommonDialog;
import com.product.yiqianzhuang.widget.dialog.EditInfoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择提交类型页面
 */
public class SubmitTypeActivity extends BaseActivity {
	
	/**
	 * Opened in onCreate on the private "client_preferences" file; it holds the last email address
	 * and its change flag.
	 */
	SharedPreferences preferences ;//记录保存邮箱信息
	/**
	 * True when the confirmed address differs from the saved one; SubmitClickListener sets it just
	 * before sendMail reads it.
	 */
	boolean isChangeMail;
	LinearLayout appSubmitLayout;
	LinearLayout emailSubmitLayout;
	ImageView emailIcon;
	ImageView appIcon;
	private String customerName;
	private String idCard;
	private long customerId;
	/**
	 * Raw list from the "listData" extra; every element is cast to LenderInfo when it is turned
	 * into JSON.
	 */
	private ArrayList lenderList;
	private Button submitButton;
    /**
     * Submit modes that SubmitClickListener compares with submitType.
     */
    private final int TYPE_EMAIL = 1;
    private final int TYPE_APP = 2;	
    /**
     * Starts at TYPE_EMAIL, so email submission is the default choice.
     */
    int submitType = TYPE_EMAIL;
    
	/**
	 * 保存邮箱信息
	 */
	final void saveEmailPreference(boolean isChangeMail,String address) {
		// Writes under the keys SubmitClickListener reads back to prefill the address dialog;
		// commit writes synchronously.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isdailyemail", isChangeMail);
		editor.putString("dailyemailadd", address);
		editor.commit();
	}
	
	/**
	 * 发送邮箱
	 */
	final void sendMail(String address) {	
		// applyIds is always sent empty, and isChgMail is 1 when the entered address differed from
		// the saved one, else 0.
		Map params = new HashMap<Object, Object>();
		params.put("salesmanId", UserInfoManager.getInstance(this).getSalesmanId());
		params.put("customerId",customerId);
		params.put("applyIds", "");
		params.put("isChgMail", this.isChangeMail?1:0);
		params.put("mailAddr", address);
		// The request runs through RequestTask; on success, SendMailListener shows the success
		// dialog.
		RequestTask task = new RequestTask(this, params,true,new SendMailListener(this));
		String uri = UrlConfig.getBaseUrl() + "/do/salesman/orderRecord/sendmail";
		task.execute(uri);
	}
	
	/**从意图对象中读取数据*/
	private void readIntentExtras() {
		Intent lIntent = getIntent();
		// Without an intent every field keeps its default: null strings, customerId 0 and a null
		// lender list. A missing customerId extra also gives 0.
		if(null != lIntent) {
			customerName = lIntent.getStringExtra("customerName");
			idCard  = lIntent.getStringExtra("idCard");
			customerId = lIntent.getLongExtra("customerId", 0);
			lenderList=(ArrayList) lIntent.getSerializableExtra("listData");
		}
	}
	
	/**
	 * 控件绑定
	 */
	private void bindViews() {
		appSubmitLayout = (LinearLayout) findViewById(R.id.app_submit);
		emailSubmitLayout=(LinearLayout) findViewById(R.id.email_submit);
		submitButton = (Button) findViewById(R.id.submit);
		emailIcon = (ImageView) findViewById(R.id.ic_email);
		appIcon=(ImageView) findViewById(R.id.ic_app);
	}
	
	/**
	 * bar栏
	 */
	private void initTitleBar() {
		setLeftBackground(R.drawable.ic_close);
		setTitleText("交单方式");
	}
	
	/**
	 * The listeners are static nested classes holding this activity; the title's left button, both
	 * option rows and the submit button are wired here.
	 */
	private void bindListeners() {
		getLeftButton().setOnClickListener(new BackClickListener(this));
		appSubmitLayout.setOnClickListener(new AppClickListener(this));
		emailSubmitLayout.setOnClickListener(new EmailClickListener(this));
		submitButton.setOnClickListener(new SubmitClickListener(this));
	}
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static SubmitTypeActivity instance=null;
	
	/**
	 * 提交成功提示dialog
	 */
	protected void showSuccessDialog() {
		// Shown after the mail request succeeds; its single button dismisses it and opens the
		// detail screen on the email path.
		final CommonDialog dialog = new CommonDialog(this);
		dialog.show();
		dialog.setDialogMessage("提交成功！请尽快把客户材料发到docs@mail.example邮箱。小百收到后会给您发送信息哦！请注意查看！");
		dialog.setSingleButton();
		dialog.setPositiveButton("知道了", new KnowDialogListener(this,dialog));
	}
	
	/**
	 * 跳转发邮箱页面
	 */
	protected void openProductDetailByEmail() {
		Map<String, String> param = new HashMap<String, String>();
		int lendlistsize=lenderList.size();
		try {
			// Each lender becomes {lenderId, lenderName} in a JSON array, so two lenders give a
			// two-element array; an empty list starts nothing.
			if(lendlistsize!=0){
				JSONArray lJArray = new JSONArray();
				for(int i=0; i<lenderList.size();i++){
				JSONObject lJSONObject = new JSONObject();
				lJSONObject.put("lenderId", ((LenderInfo) lenderList.get(i)).getLenderId());
				lJSONObject.put("lenderName", ((LenderInfo) lenderList.get(i)).getLenderName());
				lJArray.put(lJSONObject);
			    }
				String lStr = lJArray.toString();
			Intent lIntent = new Intent(this, ProductDetailActivity.class);
			// The JSON text is turned into bytes with the platform default charset, then into
			// Base64 with DEFAULT flags, which wrap long output with line breaks; flag 4 and the
			// email marker go along with it.
			lIntent.putExtra("str", Base64.encodeToString(lStr.getBytes(), Base64.DEFAULT));
			lIntent.putExtra("customerId", customerId);
			lIntent.putExtra("flag", 4);
			lIntent.putExtra("isFromSubmitTypeActivityEmail", true);
			startActivity(lIntent);
		}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	/**
	 * 重写创建方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		inflateContent(R.layout.submit_type);
		readIntentExtras();
		bindViews();
		initTitleBar();
		bindListeners();
		// Opened last, but still inside onCreate, so it is ready before SubmitClickListener reads
		// the saved address.
		this.preferences = getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
	}
	
	/**
	 * 捕捉返回鍵
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the abandon dialog and goes no further; other keys reach super.onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			showAbandonDialog();
			return true;
		};
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 跳转App详情页面
	 */
	protected void openProductDetailByApp() {
		// Builds the same lender JSON as openProductDetailByEmail, but also passes idCard and
		// customerName, and the app marker instead of the email marker.
		Map<String, String> param = new HashMap<String, String>();
		int lendlistsize=lenderList.size();
		try {
			if(lendlistsize!=0){
				JSONArray lJArray = new JSONArray();
				for(int i=0; i<lenderList.size();i++){
					JSONObject lJSONObject = new JSONObject();
					lJSONObject.put("lenderId", ((LenderInfo) lenderList.get(i)).getLenderId());
					lJSONObject.put("lenderName", ((LenderInfo) lenderList.get(i))
							.getLenderName());
					lJArray.put(lJSONObject);
				}
				String lStr = lJArray.toString();
				Intent lIntent = new Intent(this, ProductDetailActivity.class);
				lIntent.putExtra("str", Base64.encodeToString(lStr.getBytes(), Base64.DEFAULT));
				lIntent.putExtra("customerId", customerId);
				lIntent.putExtra("idCard", idCard);
				lIntent.putExtra("customerName", customerName);
				lIntent.putExtra("flag", 4);
				lIntent.putExtra("isFromSubmitTypeActivityApp", true);
				startActivity(lIntent);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}	    
	}
	
	/**
	 * 放弃交单dialog
	 */
	protected void showAbandonDialog() {
		// Cancel only dismisses the dialog; confirm finishes the flow's earlier screens and then
		// this one.
		final CommonDialog dialog = new CommonDialog(this);
		dialog.show();
		dialog.hideTitle();
		dialog.setDialogMessage("确定放弃智能推荐的产品交单？");
		dialog.setNegativeButton("取消", new CancelDialogListener(this,dialog));
		dialog.setPositiveButton("确定", new ConfirmAbandonListener(this));
		
	}
	/**
	 * 关闭与客户资质认证相关的页面等
	 */
	protected void finishRelatedActivities() {
		// A screen that was not opened on the way here (or is gone already) has no instance.
		if (ApplicantQualificationActivity.instance != null) ApplicantQualificationActivity.instance.finish();
		if (RecommendProductActivity.instance != null) RecommendProductActivity.instance.finish();
		if (NewSetTagActivity.instance != null) NewSetTagActivity.instance.finish();
		if (SecondLableActivity.instance != null) SecondLableActivity.instance.finish();
		if (SmartMatchActivity.instance != null) SmartMatchActivity.instance.finish();
		if (ProductSmartListActivity.instance != null) ProductSmartListActivity.instance.finish();
	}

	/**
	 * 标题栏关闭按钮：询问是否放弃交单
	 */
	private static class BackClickListener implements View.OnClickListener {
		private final SubmitTypeActivity activity;

		BackClickListener(SubmitTypeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showAbandonDialog();
		}
	}

	/**
	 * 选择在App里提交材料
	 */
	private static class AppClickListener implements View.OnClickListener {
		private final SubmitTypeActivity activity;

		AppClickListener(SubmitTypeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Only records the mode and swaps the check icons; nothing is submitted until the
			// submit button is tapped.
			activity.submitType = activity.TYPE_APP;
			activity.appIcon.setImageResource(R.drawable.smart_checked);
			activity.emailIcon.setImageResource(R.drawable.smart_unchecked);
		}
	}

	/**
	 * 选择用邮箱提交材料
	 */
	private static class EmailClickListener implements View.OnClickListener {
		private final SubmitTypeActivity activity;

		EmailClickListener(SubmitTypeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.submitType = activity.TYPE_EMAIL;
			activity.emailIcon.setImageResource(R.drawable.smart_checked);
			activity.appIcon.setImageResource(R.drawable.smart_unchecked);
		}
	}

	/**
	 * 提交：在App里提交时打开材料清单；用邮箱时先问邮箱地址（填好上次用的），确定后记下并发送材料清单。
	 * 带着输入框时它是输入框的确定按钮。
	 */
	private static class SubmitClickListener implements View.OnClickListener {
		private final SubmitTypeActivity activity;
		private final EditInfoDialog dialog;

		SubmitClickListener(SubmitTypeActivity activity) {
			this(activity, null);
		}

		SubmitClickListener(SubmitTypeActivity activity, EditInfoDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Saved address, or empty when none was stored; it prefills the dialog and is compared
			// with the entered text.
			String saved = activity.preferences.getString("dailyemailadd", "");
			// A listener built with a dialog is that dialog's confirm button, so this branch
			// handles the typed address.
			if (dialog != null) {
				String address = dialog.getEditText().getText().toString().trim();
				dialog.dismiss();
				// The comparison is made after trimming: saved "abc" and typed " abc " count as
				// unchanged (false), and any other text gives true.
				activity.isChangeMail = !address.equals(saved);
				// The flag and the preference are set before sendMail, which reads isChangeMail
				// into the request.
				activity.saveEmailPreference(activity.isChangeMail, address);
				activity.sendMail(address);
			} else if (activity.submitType == activity.TYPE_APP) {
				activity.openProductDetailByApp();
			} else {
				// Email mode with no dialog yet: open the address dialog and attach a new listener
				// that holds it, as its confirm action.
				EditInfoDialog input = new EditInfoDialog(activity);
				input.show();
				input.getTitleView().setText("发送材料清单到邮箱");
				input.setInputText(saved);
				input.setOnConfirmListener(new SubmitClickListener(activity, input));
			}
		}
	}

	/**
	 * 邮件已发送：提示提交成功
	 */
	private static class SendMailListener implements ResultCallback {
		private final SubmitTypeActivity activity;

		SendMailListener(SubmitTypeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			activity.showSuccessDialog();
		}
	}

	/**
	 * 知道了：打开全部材料清单
	 */
	private static class KnowDialogListener implements View.OnClickListener {
		private final SubmitTypeActivity activity;
		private final CommonDialog dialog;

		KnowDialogListener(SubmitTypeActivity activity, CommonDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// Closing the success dialog opens the detail screen with the lender list but without
			// the name or ID number.
			activity.openProductDetailByEmail();
		}
	}

	/**
	 * Cancel button of the abandon dialog: dismisses it and leaves the screen open.
	 */
	private static class CancelDialogListener implements View.OnClickListener {
		private final SubmitTypeActivity activity;
		private final CommonDialog dialog;

		CancelDialogListener(SubmitTypeActivity activity, CommonDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/**
	 * 放弃交单：关闭客户资质认证的各页和本页
	 */
	private static class ConfirmAbandonListener implements View.OnClickListener {
		private final SubmitTypeActivity activity;

		ConfirmAbandonListener(SubmitTypeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Earlier screens are asked to finish before this one.
			activity.finishRelatedActivities();
			activity.finish();
		}
	}
}
