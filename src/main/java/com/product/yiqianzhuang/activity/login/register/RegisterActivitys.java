package com.product.yiqianzhuang.activity.login.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.CityModel;
import com.product.yiqianzhuang.model.CurrentUser;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registration form. The validators report in opposite ways: validatePhoneAndPassword returns true
 * when input is valid, while validateInfoStep and validatePhone return true when it is invalid.
 */
public class RegisterActivitys extends BaseActivity{
	int countdownSeconds = 120;
	Runnable countdownRunnable = new CountdownRunnable(this);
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
	protected CityModel selectedCity;

	/**
	 * Static, so it outlives any one activity instance; onDestroy replaces it with a new
	 * CurrentUser. It is a different object from CurrentUser.getInstance(), and the selected city
	 * is written to both.
	 */
	public static CurrentUser userManager=new CurrentUser();
	public CityModel savedCity;
	
	LinearLayout layoutFirst;
	LinearLayout layoutSecond;
	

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

		// Queries the position only when no located city name is known. savedCity is built only
		// when both the name and the id are non-null.
		loadCityList();
		if(AppConfig2.locatedCityName!=null&&AppConfig2.locatedCityId!=null){
			
			savedCity=new CityModel();
			savedCity.setName(AppConfig2.locatedCityName);
			savedCity.setId(AppConfig2.locatedCityId);
		}
	}

	
	private void loadCityList() {
		if(AppConfig2.locatedCityName==null){
			HashMap<String,Object> data=new HashMap<String, Object>();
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
		// Sex is fixed to 1 here, and submitRegistration always sends gender 1 as well.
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
	 * Returns true when valid. Checks stop at the first failure, so their order decides which
	 * toast appears.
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
			// k counts how many of four classes occur: lowercase, digit, uppercase, other. At
			// least two are needed. "abcdef" gives 1 and fails; "abc123" gives 2 and passes;
			// "ABCdef" also gives 2 and passes.
			int k=0;			
			Pattern grepLetter = Pattern.compile("[a-z]+");
			Matcher letterMatcher = grepLetter.matcher(str);
			boolean lettercheck = letterMatcher.find();//遍历字符串，是否有字母
			
			if(lettercheck){
				k++;
			}
			Pattern grepNumber = Pattern.compile("[0-9]+");
			Matcher em = grepNumber.matcher(str);			
			if(em.find()){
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
		// Length is checked after the class rule, so "a1" passes the class check and then fails
		// here.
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
		if("".equals(cityTv.getText().toString())){
			Toast.makeText(RegisterActivitys.this, "城市不能为空", Toast.LENGTH_SHORT).show();
			return true;
		}
		if("".equals(passcodeEt.getText().toString())){
			Toast.makeText(RegisterActivitys.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return true;
		}
		String email = emailEt.getText().toString();
		// Email and introducer phone are optional and are checked only when non-empty.
		if(!"".equals(email)){
			if(!AppConfig2.isEmail(email)){
				Toast.makeText(RegisterActivitys.this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		String iPhone = introducerPhoneEt.getText().toString();
		// The introducer's length is checked before its format, as for the main phone.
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
		// The company name must be 2 to 20 characters. The real name below must be 2 to 6
		// characters and Chinese.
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
		// Same three phone checks as validatePhoneAndPassword, but with the inverted return value.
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
	final void submitRegistration(){
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("mobile",phoneEt.getText().toString());
		data.put("name", usernameEt.getText().toString());
		data.put("passwords", passwordEt.getText().toString());
		data.put("gender",1);
		data.put("agency",companyEt.getText().toString());
		// cityId is read from the singleton, not from userManager. It is left out only when it
		// equals "", so a null id is still put.
		String cityId = CurrentUser.getInstance().getCityId();
		if(!"".equals(CurrentUser.getInstance().getCityId())){
			data.put("cityId",cityId);
		}
		if(emailEt.getText().toString() != null && !"".equals(emailEt.getText().toString())){
			// Email is trimmed before sending; the introducer number is sent as typed.
			String email = emailEt.getText().toString().trim();
			data.put("email",email);
		}
		if(introducerPhoneEt.getText().toString() != null && !"".equals(introducerPhoneEt.getText().toString())){
			data.put("introducer", introducerPhoneEt.getText().toString());
		}
		data.put("smsSecurityCodes", passcodeEt.getText().toString());
		data.put("did",AppConfig2.getDeviceId(RegisterActivitys.this));
		data.put("registrationId",UserSession.getInstance(RegisterActivitys.this).getRegistrationId());
		RegisterTask t = new RegisterTask(RegisterActivitys.this, RegisterActivitys.this, data);
		t.execute(AppConfig2.getBaseUrl(RegisterActivitys.this)+"/do/salesman/personal/register-for-new");
	}

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// The city picker answers with result code 101, not RESULT_OK; any other result leaves the
		// city unchanged.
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
		initViews();
		// Must run before bindListeners, which attaches listeners to the views looked up here.
		bindViews();
		bindListeners();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Replaces the shared static user so the next registration starts from a new CurrentUser.
		RegisterActivitys.userManager = new CurrentUser();
	}


	
}
