/*
 * Form screen for publishing a cooperation request. onCreate fills contact, mobile, company and
 * city from AppConfig and the current user. It also posts an empty request to the count-today
 * endpoint, so CooperationHandler can show how many requests were published today. The city row
 * opens CityChoiceActivity, and onActivityResult stores the chosen name as cityNameTv's text and
 * its id as the view's tag. On submit, validateInputs runs first, then the whole form is posted to
 * that same endpoint, and a reply carrying "id" means the request was published and the screen
 * closes. Network replies reach the views only through the main-looper handler.
 */
package com.product.yiqianzhuang.activity.peer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.mypublish.CityChoiceActivity;
import com.product.yiqianzhuang.model.CityModel;
import com.product.yiqianzhuang.model.CurrentUser;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig;
import com.product.yiqianzhuang.widget.CustomerSpinner;

import org.json.JSONObject;

import java.util.HashMap;

@SuppressLint("InflateParams")
public class CooperationActivity extends BaseActivity {
	private CustomerSpinner jobTypeSpinner;
	/**
	 * Zero-based position of the chosen entry in R.array.loantype, written by
	 * JobTypeSelectListener and sent as cooperationType; it keeps the int default 0 until a
	 * selection callback arrives.
	 */
	int loanType;
	EditText rebateDescEt;		//返佣描述
	EditText requireEt;			//申请条件
	TextView cityNameTv;		//工作地点
	EditText contactEt;			//联系人
	EditText mobileEt;			//电话
	EditText companyNameEt;		//公司名称
	EditText remarkEt;			//备注
	
	/**
	 * Built in onCreate from AppConfig's city; CityClickListener passes it as the located city and
	 * falls back to it while selectedCity is still null.
	 */
	protected CityModel defaultCity;
	protected CityModel selectedCity;
	
	/**
	 * Created with the activity and bound to the main looper, so task callbacks that post to it
	 * always update views on the UI thread.
	 */
	private Handler handler=new CooperationHandler(this);
	
	// returns true when a required field is empty or the mobile number is invalid
	final boolean validateInputs(){
		// Starts as true (a failure) and only the final else clears it, so any failed check leaves
		// the method returning true.
		boolean result =true;
		String rebateDescStr=rebateDescEt.getText().toString();
		String cityStr=cityNameTv.getText().toString();
		String requireStr=requireEt.getText().toString();
		String contactStr=contactEt.getText().toString();
		String mobileStr=mobileEt.getText().toString();
		String companyNameStr=companyNameEt.getText().toString();
		// Checks run in form order and stop at the first failure, so each call shows at most one
		// toast.
		if ("".equals(rebateDescStr)) {
			Toast.makeText(CooperationActivity.this, "返佣描述不能为空", Toast.LENGTH_LONG).show();
		} else if ("".equals(requireStr)) {
			Toast.makeText(CooperationActivity.this, "申请条件不能为空", Toast.LENGTH_LONG).show();
		} else if ("".equals(cityStr)) {
			Toast.makeText(CooperationActivity.this, "工作地点不能为空", Toast.LENGTH_LONG).show();
		} else if ("".equals(contactStr)) {
			Toast.makeText(CooperationActivity.this, "联系人不能为空", Toast.LENGTH_LONG).show();
		} else if ("".equals(mobileStr)) {
			Toast.makeText(CooperationActivity.this, "电话不能为空", Toast.LENGTH_LONG).show();
		} else if (mobileStr.length()!=11){
			Toast.makeText(CooperationActivity.this, "手机号位数有误，请重新输入", Toast.LENGTH_LONG).show();
		} else if ("".equals(companyNameStr)) {
			Toast.makeText(CooperationActivity.this, "公司不能为空", Toast.LENGTH_LONG).show();
		} else {
			result =false;
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Captured before the switch so that picking the city already shown causes no toast and no
		// change.
		final String curCityName=cityNameTv.getText().toString();
		// The chosen city comes back with result code 101; any other result code, cancellation
		// included, leaves the city as it was.
		switch (resultCode) {
		case 101:
			selectedCity=(CityModel) data.getSerializableExtra("cityModel");
			if(selectedCity!=null&&!curCityName.equals(selectedCity.getName())){
				Toast.makeText(this, "您选择了"+selectedCity.getName(), Toast.LENGTH_SHORT).show();
				cityNameTv.setText(selectedCity.getName()+"");
				// The id is stored as a String tag, and HandUpClickListener sends that tag as
				// cityId.
				cityNameTv.setTag(selectedCity.getId()+"");
			}
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.messagecenter_publish_cooperation);
		hideTitle();
		// Kept apart from selectedCity so the picker can always be told the configured city.
		defaultCity=new CityModel(AppConfig.cityId, AppConfig.cityName);
		
		jobTypeSpinner=(CustomerSpinner)findViewById(R.id.job_type_spinner);
		// Spinner positions follow R.array.loantype, and those positions become loanType.
		jobTypeSpinner.setTextArrayAdapter(this, R.array.loantype);
		
		rebateDescEt=(EditText) findViewById(R.id.rack_back_et);
		rebateDescEt.setFocusable(true);
		rebateDescEt.setFocusableInTouchMode(true);
		rebateDescEt.requestFocus();
		requireEt=(EditText) findViewById(R.id.require_et);
		remarkEt=(EditText) findViewById(R.id.remark_et);
		contactEt=(EditText) findViewById(R.id.contact_et);
		mobileEt=(EditText) findViewById(R.id.mobile_et);
		companyNameEt=(EditText) findViewById(R.id.company_name_et);
		findViewById(R.id.back_btn).setOnClickListener(new BackClickListener(this));
		// Posts with no form fields; the reply carries no "id", so the handler shows at most a
		// count toast and the screen stays open.
		new CountTodayTask(CooperationActivity.this, new HashMap<String, Object>(), true, handler).execute(AppConfig.getDefaultBaseUrl()+"/do/message/countTodayCooperation");
		// Contact, mobile and company start out filled so a user usually only types the rebate,
		// conditions and remark.
		contactEt.setText(AppConfig.userName);
		mobileEt.setText(AppConfig.mobile);
		companyNameEt.setText(CurrentUser.getInstance().getCompanyName());
		
		jobTypeSpinner.setOnItemSelectedListener(new JobTypeSelectListener(this));
		
		findViewById(R.id.cityname_layout).setOnClickListener(new CityClickListener(this));
		
		cityNameTv = (TextView) findViewById(R.id.cityname_tv);
		
		findViewById(R.id.hand_up_btn).setOnClickListener(new HandUpClickListener(this));
		// Text and tag both come from AppConfig, so a form whose city is never changed still
		// submits a matching cityName and cityId.
		cityNameTv.setText((AppConfig.cityName));
		cityNameTv.setTag(AppConfig.cityId+"");
		
	}

	/**
	 * 返回：关闭本页
	 */
	private static class BackClickListener implements View.OnClickListener {
		private final CooperationActivity activity;

		BackClickListener(CooperationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * 工作地点：打开城市选择，选中的城市以结果码101带"cityModel"返回
	 */
	private static class CityClickListener implements View.OnClickListener {
		private final CooperationActivity activity;

		CityClickListener(CooperationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, CityChoiceActivity.class);
			intent.putExtra("locaCity", activity.defaultCity);
			// Marks the currently chosen city in the picker: the last returned one, or the
			// configured one before any choice.
			intent.putExtra("choiceCity", activity.selectedCity != null ? activity.selectedCity : activity.defaultCity);
			// Request code 101; onActivityResult reads the reply by its result code.
			activity.startActivityForResult(intent, 101);
		}
	}

	/**
	 * 选择贷款类型：按下拉项的位置记下类型
	 */
	private static class JobTypeSelectListener implements AdapterView.OnItemSelectedListener {
		private final CooperationActivity activity;

		JobTypeSelectListener(CooperationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			activity.loanType = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * 提交：各项都填对后发布求合作。发布也走统计今日求合作的接口：带着表单时服务器先保存，再回复今日条数和新信息的id
	 */
	private static class HandUpClickListener implements View.OnClickListener {
		private final CooperationActivity activity;

		HandUpClickListener(CooperationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// validateInputs returns true on failure and has already shown the reason, so nothing
			// is sent.
			if (activity.validateInputs()) {
				return;
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("cooperationType", activity.loanType);
			params.put("rebateDesc", activity.rebateDescEt.getText().toString());
			params.put("require", activity.requireEt.getText().toString());
			// Sends the tag set from AppConfig in onCreate or from the picker in onActivityResult.
			params.put("cityId", activity.cityNameTv.getTag());
			params.put("cityName", activity.cityNameTv.getText().toString());
			params.put("contact", activity.contactEt.getText().toString());
			params.put("mobile", activity.mobileEt.getText().toString());
			params.put("companyName", activity.companyNameEt.getText().toString());
			params.put("remark", activity.remarkEt.getText().toString());
			// Same endpoint as the count request in onCreate; the form fields in params are what
			// distinguish a publish from a plain count.
			new CountTodayTask(activity, params, true, activity.handler).execute(AppConfig.getDefaultBaseUrl()+"/do/message/countTodayCooperation");
		}
	}

	/**
	 * 今日求合作条数的请求：服务器回复的datas交给handler
	 */
	private static class CountTodayTask extends HttpPostTask {
		private final Handler handler;

		CountTodayTask(Context context, HashMap<String, Object> params, boolean showProgress, Handler handler) {
			super(context, params, showProgress, null);
			this.handler = handler;
		}

		@Override
		protected void onSuccess(Object datas) {
			// The what code is 0, and CooperationHandler reads only msg.obj, so both requests
			// share one reply path.
			handler.obtainMessage(0, datas).sendToTarget();
		}
	}

	/**
	 * 今日条数的回复：刚发布的（回复带id）提示成功并关闭本页，否则提示今天已发布的条数
	 */
	private static class CooperationHandler extends Handler {
		private final CooperationActivity activity;

		CooperationHandler(CooperationActivity activity) {
			// Bound to the main looper explicitly, so messages sent from a task callback on any
			// thread are handled on the UI thread.
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			JSONObject reply = (JSONObject) msg.obj;
			// optInt yields 0 when "count" is absent, so a reply with neither field shows nothing.
			int count = reply.optInt("count");
			// Example: {"count":3,"id":9} shows the success toast with 3 and closes the form;
			// {"count":2} only shows the count; {"count":0} shows nothing.
			if (reply.has("id")) {
				Toast.makeText(activity, "发布成功，今天已发布"+count+"条求合作", Toast.LENGTH_SHORT).show();
				activity.finish();
			} else if (count > 0) {
				Toast.makeText(activity, "今天已发布"+count+"条求合作", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
