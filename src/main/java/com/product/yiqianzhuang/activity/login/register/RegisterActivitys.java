/*
 * Runs a two-step sign-up. The first panel takes phone and password; the second takes city, SMS
 * code, company, real name, and an optional email and introducer phone, then posts everything to
 * the register endpoint. NextClickListener switches panels after validatePhoneAndPassword.
 * SendSmsClickListener requests a code and starts a 120-second countdown driven by
 * CountdownRunnable and CountdownHandler, and SubmitClickListener runs validateInfoStep before
 * submitRegistration. The city comes from a position query or from CityChoiceActivity and is
 * written to the static userManager, to the CurrentUser singleton and to cityTv. After
 * registration succeeds, a dialog offers to continue to agency certification or to close.
 */
package com.product.yiqianzhuang.activity.login.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.login.AgenciesCertifiedActivity;
import com.product.yiqianzhuang.activity.mypublish.CityChoiceActivity;
import com.product.yiqianzhuang.model.CityModel;
import com.product.yiqianzhuang.model.CurrentUser;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivitys extends BaseActivity{
	/**
	 * Seconds left before another code can be requested; CountdownRunnable decrements it, and
	 * CountdownHandler resets it to 120 when it reaches 0.
	 */
	int countdownSeconds = 120;
	Runnable countdownRunnable = new CountdownRunnable(this);
	/**
	 * Bound to the main looper, so the countdown runnable and the button updates it triggers run
	 * on the UI thread.
	 */
	Handler countdownHandler = new CountdownHandler(this);
	Button sendSmsButton;
	private TextView usernameTv;
	private TextView companyTv;
	private TextView cityLabelTv;
	private TextView passcodeTv;
	private TextView phoneTv;
	private TextView passwordTv;
	private TextView passwordConfirmTv;
	private Button nextButton;
	private View cityLayout;
	TextView cityTv;
	EditText phoneEt;
	EditText passcodeEt;
	EditText introducerPhoneEt;
	EditText emailEt;
	private EditText passwordEt;
	private EditText passwordConfirmEt;
	private Button commitButton;
	EditText companyEt;
	EditText usernameEt;
	/**
	 * City last picked in CityChoiceActivity, passed back to it as choiceCity.
	 */
	protected CityModel selectedCity;

	/**
	 * Static, so it outlives this instance; onDestroy replaces it with a fresh CurrentUser.
	 */
	public static CurrentUser userManager=new CurrentUser();
	/**
	 * City from the position query or from cached AppConfig2 values, passed to CityChoiceActivity
	 * as locaCity.
	 */
	public CityModel savedCity;
	
	LinearLayout layoutFirst;
	LinearLayout layoutSecond;
	

	/**
	 * Called from RegisterTask after the server accepts the registration; both dialog buttons
	 * dismiss it and finish this activity.
	 */
	final void showSuccessDialog(){
		MessageDialog dialog = new MessageDialog(this);
		dialog.show();
		dialog.setDialogTitle("提示");
		dialog.setDialogMessage("恭喜！您已注册成功。\n为更快通过审核，请继续补充公司、产品和工作证明。");
		dialog.setNegativeButton("取消", new CancelDialogListener(this, dialog));
		dialog.setPositiveButton("现在补充", new CompleteSupplementListener(this, dialog));
	}
	

	private void initViews(){
		initBackButton();
		setTitleText("注册");

		// queryPosition posts only when no city has been located yet. When AppConfig2 already
		// holds a located name and id, savedCity is built from them here at once.
		queryPosition();
		if(AppConfig2.locatedCityName!=null&&AppConfig2.locatedCityId!=null){
			
			savedCity=new CityModel();
			savedCity.setName(AppConfig2.locatedCityName);
			savedCity.setId(AppConfig2.locatedCityId);
		}
	}

	
	private void queryPosition() {
		if(AppConfig2.locatedCityName==null){
			HashMap<String,Object> data=new HashMap<String, Object>();
			// Its result is cached in AppConfig2, so later calls skip the query while
			// locatedCityName is set.
			PositionQueryTask task=new PositionQueryTask(this,this,data, true);
			task.execute(AppConfig2.getBaseUrl(RegisterActivitys.this)+"/do/common/query-position");
		}
		
		
	}

	private void bindViews(){
		phoneEt = (EditText)findViewById(R.id.register_phone_et);
		passcodeEt = (EditText)findViewById(R.id.register_passcode_et);
		passwordEt = (EditText)findViewById(R.id.register_password_et);
		passwordConfirmEt = (EditText) findViewById(R.id.register_password_second_et);
		usernameEt = (EditText)findViewById(R.id.register_username_et);
		companyEt = (EditText)findViewById(R.id.register_company_et);
		cityTv = (TextView)findViewById(R.id.register_city_et);
		emailEt = (EditText)findViewById(R.id.register_mail_et);
		introducerPhoneEt = (EditText)findViewById(R.id.register_friend_phone_et);
		cityLayout = findViewById(R.id.register_city_layout);
		
		
		phoneTv=(TextView)findViewById(R.id.register_phone_tv);
		passcodeTv=(TextView)findViewById(R.id.register_passcode_tv);
		passwordTv=(TextView) findViewById(R.id.register_password_tv);
		passwordConfirmTv=(TextView) findViewById(R.id.register_password_second_tv);
		usernameTv=(TextView)findViewById(R.id.register_username_tv);
		companyTv=(TextView)findViewById(R.id.register_company_tv);
		cityLabelTv=(TextView)findViewById(R.id.register_city_tv);
		
		layoutFirst=(LinearLayout) findViewById(R.id.layout_frist);
		layoutSecond=(LinearLayout) findViewById(R.id.layout_second);
		nextButton=(Button) findViewById(R.id.next_btn);
		
		commitButton = (Button)findViewById(R.id.commit_btn);
		sendSmsButton = (Button) findViewById(R.id.sendSMS_btn);
		// userManager starts as male, and submitRegistration sends gender 1 regardless.
		userManager.setSex(1);
		setLabels();

	}

	private void setLabels(){
		usernameTv.setText(Html.fromHtml("<font color='red'>*</font><font color='#777777'>"+"真实姓名"+"</font>"));          
		companyTv.setText(Html.fromHtml("<font color='red'>*</font><font color='#777777'>"+"所在机构"+"</font>"));    
		cityLabelTv.setText(Html.fromHtml("<font color='red'>*</font><font color='#777777'>"+"所在城市"+"</font>"));
		passcodeTv.setText(Html.fromHtml("<font color='red'>*</font><font color='#777777'>"+"验证码"+"</font>"));
	}


	private void bindListeners(){
		commitButton.setOnClickListener(new SubmitClickListener(this));
		sendSmsButton.setOnClickListener(new SendSmsClickListener(this));
		cityLayout.setOnClickListener(new CityClickListener(this));
		nextButton.setOnClickListener(new NextClickListener(this));
	}



	/**
	 * Unlike the other validators, this returns true when the input is acceptable. The phone must
	 * be 11 chars and pass isMobileNumber. Password composition, a length of at least 6 and a
	 * matching confirmation are then checked in that order, stopping at the first failure with a
	 * long toast.
	 */
	final boolean validatePhoneAndPassword() {
		if("".equals(phoneEt.getText().toString())){
			Toast.makeText(RegisterActivitys.this, "手机号不能为空", Toast.LENGTH_LONG).show();
			return false;
		}
		if(phoneEt.getText().toString().length()!=11){
			Toast.makeText(RegisterActivitys.this, "手机号位数有误，请重新输入", Toast.LENGTH_LONG).show();
			return false;
		}
		if(!AppConfig2.isMobileNumber(phoneEt.getText().toString())){
			Toast.makeText(RegisterActivitys.this, "手机号格式有错，请重新输入" ,Toast.LENGTH_LONG).show();
			return false;
		}
		if("".equals(passwordEt.getText().toString())){
			Toast.makeText(RegisterActivitys.this, "密码不能为空", Toast.LENGTH_LONG).show();
			return false;
		}
		if(!"".equals(passwordEt.getText().toString())){
			
			String str=passwordEt.getText().toString();
			// k counts how many of four character classes appear: lowercase a-z, digits, uppercase
			// A-Z and anything else. 'abcdef' gives 1 and is rejected; 'abc123' and 'Abcdef' each
			// give 2 and pass; non-ASCII letters fall in the last class.
			int k=0;			
			Pattern grepLetter = Pattern.compile("[a-z]+");
			Matcher letterMatcher = grepLetter.matcher(str);
			boolean lettercheck = letterMatcher.find();//遍历字符串，是否有字母
			
			if(lettercheck){
				k++;
			}
			Pattern grepNumber = Pattern.compile("[0-9]+");
			Matcher numberMatcher = grepNumber.matcher(str);			
			if(numberMatcher.find()){
				k++;
			}
			Pattern grepBigLetter = Pattern.compile("[A-Z]+");
			Matcher bigLetterMatcher = grepBigLetter.matcher(str);
			boolean bigLettercheck = bigLetterMatcher.find();//遍历字符串，是否有字母
			if(bigLettercheck){
				k++;
			}
			
			//其他字符
			Pattern grepOtherStr = Pattern.compile("[^a-zA-Z0-9]+");
			Matcher otherStrMatcher = grepOtherStr.matcher(str);
			if(otherStrMatcher.find()){
				k++;
			}
			if(k<=1){
				Toast.makeText(RegisterActivitys.this, "密码必须为数字和字母组合", Toast.LENGTH_LONG).show();
				return false;
			}
			
		}
		// Length is checked after composition, so 'a1' passes the class count and is then rejected
		// as shorter than 6.
		if(passwordEt.getText().toString().length()<6){
			Toast.makeText(RegisterActivitys.this, "密码不能小于6位", Toast.LENGTH_LONG).show();
			return false;
		}
		
		
		if("".equals(passwordConfirmEt.getText().toString())){
			Toast.makeText(RegisterActivitys.this, "确认密码不能为空", Toast.LENGTH_LONG).show();
			return false;
		}
		if(!passwordEt.getText().toString().equals(passwordConfirmEt.getText().toString())){
			Toast.makeText(RegisterActivitys.this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
			return false;
		}
		
		
		return true;	
	}

	// returns true when the input is invalid
	final boolean validateInfoStep(){
		// Checks stop at the first failure: city, SMS code, email format, introducer phone (11
		// chars, then mobile format), company 2 to 20 chars, and real name 2 to 6 Chinese
		// characters. An empty email or introducer skips its checks.
		if("".equals(cityTv.getText().toString())){
			Toast.makeText(RegisterActivitys.this, "城市不能为空", Toast.LENGTH_SHORT).show();
			return true;
		}
		if("".equals(passcodeEt.getText().toString())){
			Toast.makeText(RegisterActivitys.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return true;
		}
		String email = emailEt.getText().toString();
		if(!"".equals(email)){
			if(!AppConfig2.isEmail(email)){
				Toast.makeText(RegisterActivitys.this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		String iPhone = introducerPhoneEt.getText().toString();
		if(!"".equals(iPhone)&&iPhone.length()!=11){
			Toast.makeText(RegisterActivitys.this, "推荐人号码位数不对", Toast.LENGTH_SHORT).show();
			return true;
		}
		if(!"".equals(iPhone)&&!AppConfig2.isMobileNumber(iPhone)){
			Toast.makeText(RegisterActivitys.this, "推荐人号码格式不正确", Toast.LENGTH_SHORT).show();
			return true;
		}
		if("".equals(companyEt.getText().toString())){
			Toast.makeText(RegisterActivitys.this, "所在机构不能为空", Toast.LENGTH_SHORT).show();
			return true;
		}
		if(companyEt.getText().toString().length()<2){
			Toast.makeText(RegisterActivitys.this, "所在机构名字长度不符合", Toast.LENGTH_SHORT).show();
			return true;
		}
		if(companyEt.getText().toString().length()>20){
			Toast.makeText(RegisterActivitys.this, "所在机构名字长度不符合", Toast.LENGTH_SHORT).show();
			return true;
		}
		if("".equals(usernameEt.getText().toString())){
			Toast.makeText(RegisterActivitys.this, "真实姓名不能为空", Toast.LENGTH_SHORT).show();
			return true;
		}
		if(usernameEt.getText().toString().length()<2){
			Toast.makeText(RegisterActivitys.this, "真实姓名长度不对", Toast.LENGTH_SHORT).show();
			return true;
		}
		if(usernameEt.getText().toString().length()>6){
			Toast.makeText(RegisterActivitys.this, "真实姓名长度不对", Toast.LENGTH_SHORT).show();
			return true;
		}
		if(!AppConfig2.isChinese(usernameEt.getText().toString())){
			Toast.makeText(RegisterActivitys.this, "真实姓名只能为中文", Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}
	// returns true when the phone number is invalid
	final boolean validatePhone(){
		// Same phone checks as the start of validatePhoneAndPassword, but true here means invalid.
		if("".equals(phoneEt.getText().toString())){
			Toast.makeText(RegisterActivitys.this, "手机号不能为空", Toast.LENGTH_LONG).show();
			return true;
		}
		if(phoneEt.getText().toString().length()!=11){
			Toast.makeText(RegisterActivitys.this, "手机号位数有误，请重新输入", Toast.LENGTH_LONG).show();
			return true;
		}
		if(!AppConfig2.isMobileNumber(phoneEt.getText().toString())){
			Toast.makeText(RegisterActivitys.this, "手机号格式有错，请重新输入" ,Toast.LENGTH_LONG).show();
			return true;
		}
		
		
		return false;
	}
	/**
	 * Gender is always sent as 1. cityId comes from the CurrentUser singleton, which
	 * onActivityResult and PositionQueryTask update together with userManager.
	 */
	final void submitRegistration(){
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("mobile",phoneEt.getText().toString());
		data.put("name", usernameEt.getText().toString());
		data.put("passwords", passwordEt.getText().toString());
		data.put("gender",1);
		data.put("agency",companyEt.getText().toString());
		String cityId = CurrentUser.getInstance().getCityId();
		// Only an empty-string id is left out; a null id is still put into the map.
		if(!"".equals(CurrentUser.getInstance().getCityId())){
			data.put("cityId",cityId);
		}
		if(emailEt.getText().toString() != null && !"".equals(emailEt.getText().toString())){
			// The email is trimmed only here; validateInfoStep checks the untrimmed text.
			String email = emailEt.getText().toString().trim();
			data.put("email",email);
		}
		if(introducerPhoneEt.getText().toString() != null && !"".equals(introducerPhoneEt.getText().toString())){
			data.put("introducer", introducerPhoneEt.getText().toString());
		}
		data.put("smsSecurityCodes", passcodeEt.getText().toString());
		// The device id and the session's registrationId go out with the sign-up.
		data.put("did",AppConfig2.getDeviceId(RegisterActivitys.this));
		data.put("registrationId",UserSession.getInstance(RegisterActivitys.this).getRegistrationId());
		RegisterTask t = new RegisterTask(RegisterActivitys.this, RegisterActivitys.this, data);
		t.execute(AppConfig2.getBaseUrl(RegisterActivitys.this)+"/do/salesman/personal/register-for-new");
	}

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Both request and result code must be 101; CityClickListener starts CityChoiceActivity
		// with 101. A null cityModel extra leaves the previous choice in place.
		if(requestCode==101&&resultCode==101){
			selectedCity = (CityModel) data.getSerializableExtra("cityModel");
			if(selectedCity != null){
				cityTv.setText(selectedCity.getName());
				userManager.setCityId(selectedCity.getId());
				userManager.setCityName(selectedCity.getName());
				CurrentUser.getInstance().setCityId(selectedCity.getId());
				CurrentUser.getInstance().setCityName(selectedCity.getName());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_registers);
		// initViews runs before bindViews, so view fields are still null during it; it only uses
		// title helpers and AppConfig2.
		initViews();
		bindViews();
		bindListeners();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the static userManager so the next registration does not inherit this one's city
		// or sex.
		RegisterActivitys.userManager = new CurrentUser();
	}


	
	/**
	 * 每秒倒数一次，直到可以重新获取验证码
	 */
	private static class CountdownRunnable implements Runnable {
		private final RegisterActivitys activity;

		CountdownRunnable(RegisterActivitys activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Trace from 120: the first run sends 119 and reposts after 1000 ms. The run that
			// reaches 0 sends 0 and stops reposting, and the handler then restores the button and
			// resets the count to 120.
			activity.countdownSeconds--;
			activity.countdownHandler.sendEmptyMessage(activity.countdownSeconds);
			if (activity.countdownSeconds > 0) {
				activity.countdownHandler.postDelayed(this, 1000);
			}
		}
	}

	/**
	 * 显示倒数的秒数，倒数结束后恢复发送按钮
	 */
	private static class CountdownHandler extends Handler {
		private final RegisterActivitys activity;

		CountdownHandler(RegisterActivitys activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the remaining seconds; any positive value keeps the button disabled
			// with the count shown.
			if (msg.what > 0) {
				activity.sendSmsButton.setEnabled(false);
				activity.sendSmsButton.setText(msg.what + "秒后重发");
			} else {
				activity.sendSmsButton.setEnabled(true);
				activity.sendSmsButton.setText("获取验证码");
				activity.countdownSeconds = 120;
			}
		}
	}

	/**
	 * 发送验证码：手机号有效才发送，发送成功后开始倒数
	 */
	private static class SendSmsClickListener implements View.OnClickListener {
		private final RegisterActivitys activity;

		SendSmsClickListener(RegisterActivitys activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// validatePhone returns true on failure, so no request is sent after its toast.
			if (activity.validatePhone()) {
				return;
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("mobile", activity.phoneEt.getText().toString());
			params.put("type", "register");
			new HttpPostTask(activity, params, true, new SmsSentCallback(activity))
					.execute(AppConfig2.getBaseUrl(activity) + "/do/common/send-sms-code");
		}
	}

	private static class SmsSentCallback implements ResultCallback {
		private final RegisterActivitys activity;

		SmsSentCallback(RegisterActivitys activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			Toast.makeText(activity, "验证码已发送", Toast.LENGTH_SHORT).show();
			// The countdown starts only after the server confirms the send, so a failed request
			// leaves the button usable.
			activity.countdownHandler.post(activity.countdownRunnable);
		}
	}

	/**
	 * 下一步：手机号和密码有效后填写其余资料
	 */
	private static class NextClickListener implements View.OnClickListener {
		private final RegisterActivitys activity;

		NextClickListener(RegisterActivitys activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// True here means valid. The first panel is hidden rather than cleared, so its phone
			// and password stay available to submitRegistration.
			if (activity.validatePhoneAndPassword()) {
				activity.layoutFirst.setVisibility(View.GONE);
				activity.layoutSecond.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 提交注册
	 */
	private static class SubmitClickListener implements View.OnClickListener {
		private final RegisterActivitys activity;

		SubmitClickListener(RegisterActivitys activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// validateInfoStep returns true on failure, hence the negation.
			if (!activity.validateInfoStep()) {
				activity.submitRegistration();
			}
		}
	}

	/**
	 * 选择所在城市，结果在onActivityResult中以101返回
	 */
	private static class CityClickListener implements View.OnClickListener {
		private final RegisterActivitys activity;

		CityClickListener(RegisterActivitys activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, CityChoiceActivity.class);
			// Either city may be null: savedCity until a location is known, and selectedCity until
			// the user picks one.
			intent.putExtra("locaCity", activity.savedCity);
			intent.putExtra("choiceCity", activity.selectedCity);
			intent.putExtra("isFromRegister", true);
			activity.startActivityForResult(intent, 101);
		}
	}

	/**
	 * 定位所在城市，作为默认的所在城市
	 */
	private static class PositionQueryTask extends HttpPostTask {
		private final RegisterActivitys activity;

		PositionQueryTask(RegisterActivitys activity, Context context, HashMap<String, Object> data, boolean showProgress) {
			super(context, data, showProgress, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			JSONObject position = (JSONObject) datas;
			// optString gives an empty string for missing keys, so locatedCityName is non-null
			// after any success and queryPosition will not post again.
			AppConfig2.locatedCityId = position.optString("cityId");
			AppConfig2.locatedCityName = position.optString("cityName");
			// The app-wide city is set from the located one only when none was set before.
			if (AppConfig2.cityId == null) {
				AppConfig2.cityId = AppConfig2.locatedCityId;
				AppConfig2.cityName = AppConfig2.locatedCityName;
			}
			activity.savedCity = new CityModel();
			activity.savedCity.setId(AppConfig2.locatedCityId);
			activity.savedCity.setName(AppConfig2.locatedCityName);
			// cityTv is assigned by bindViews, which onCreate calls right after initViews. The
			// located city fills the form only when the label is still empty, so a city the user
			// already picked is kept.
			if ("".equals(activity.cityTv.getText().toString())) {
				activity.cityTv.setText(AppConfig2.locatedCityName);
				userManager.setCityId(AppConfig2.locatedCityId);
				userManager.setCityName(AppConfig2.locatedCityName);
				CurrentUser.getInstance().setCityId(AppConfig2.locatedCityId);
				CurrentUser.getInstance().setCityName(AppConfig2.locatedCityName);
			}
		}

		@Override
		protected void onFail(String message) {
			// 定位失败时由用户自己选择城市
		}
	}

	/**
	 * 注册，成功后提示继续补充资料
	 */
	private static class RegisterTask extends HttpPostTask {
		private final RegisterActivitys activity;

		RegisterTask(RegisterActivitys activity, Context context, HashMap<String, Object> data) {
			super(context, data, true, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			// The returned user JSON is stored in the session before the dialog appears.
			UserSession.getInstance(activity).setUser((JSONObject) datas);
			activity.showSuccessDialog();
		}
	}

	/**
	 * 暂不补充：回到登录
	 */
	private static class CancelDialogListener implements View.OnClickListener {
		private final RegisterActivitys activity;
		private final MessageDialog dialog;

		CancelDialogListener(RegisterActivitys activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			activity.finish();
		}
	}

	/**
	 * 现在补充：带着填好的姓名、机构和城市去机构认证
	 */
	private static class CompleteSupplementListener implements View.OnClickListener {
		private final RegisterActivitys activity;
		private final MessageDialog dialog;

		CompleteSupplementListener(RegisterActivitys activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			Intent intent = new Intent(activity, AgenciesCertifiedActivity.class);
			// Values are read from the second panel's fields and the city label, which still hold
			// what was submitted.
			intent.putExtra("name", activity.usernameEt.getText().toString());
			intent.putExtra("agency", activity.companyEt.getText().toString());
			intent.putExtra("city", activity.cityTv.getText().toString());
			activity.startActivity(intent);
			activity.finish();
		}
	}
}
