/*
 * Read-only view of one published job posting passed as "myApplication". Each field is copied into
 * its TextView; status 2 reveals the error section with errorMessage and hides the bottom area,
 * and any other status does the opposite.
 */
package com.product.yiqianzhuang.activity.peer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.JobItem;
import com.product.yiqianzhuang.utility.AppConfig;

public class MyPublishApplicatonDetail extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.messagecenter_recruit_item_detail);
		hideTitle();
		// The caller must put a JobItem under this key; MyPublishApplication does so on row tap.
		JobItem myApplication=(JobItem) getIntent().getSerializableExtra("myApplication");
		((TextView)findViewById(R.id.job_create_date_tv)).setText(myApplication.createDate);
		((TextView)findViewById(R.id.job_title_tv)).setText(myApplication.title);
		((TextView)findViewById(R.id.job_count_tv)).setText(myApplication.count+"");
		((TextView)findViewById(R.id.job_city_name_tv)).setText(myApplication.cityName);
		((TextView)findViewById(R.id.job_require_tv)).setText(myApplication.require);
		((TextView)findViewById(R.id.job_salary_tv)).setText(myApplication.salary);
		((TextView)findViewById(R.id.job_end_date_tv)).setText(myApplication.endDate);
		((TextView)findViewById(R.id.job_contact_tv)).setText(myApplication.contact);
		((TextView)findViewById(R.id.job_mobile_tv)).setText(myApplication.mobile);
		((TextView)findViewById(R.id.job_company_name_tv)).setText(myApplication.companyName);
		((TextView)findViewById(R.id.job_status_tv)).setText(AppConfig.getStatusText(myApplication.status));
		findViewById(R.id.back_btn).setOnClickListener(new ApplicationBackClickListener(this));
		// Status 2 is the only status that shows the error text and its divider, and it hides the
		// bottom area.
		if(myApplication.status==2){
			((TextView)findViewById(R.id.job_error_tv)).setText(myApplication.errorMessage);
			findViewById(R.id.bound).setVisibility(View.VISIBLE);
			findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom).setVisibility(View.GONE);
		}else{
			findViewById(R.id.bound).setVisibility(View.GONE);
			findViewById(R.id.error_layout).setVisibility(View.GONE);
			findViewById(R.id.bottom).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 返回：关闭本页
	 */
	private static class ApplicationBackClickListener implements View.OnClickListener {
		private final MyPublishApplicatonDetail activity;

		ApplicationBackClickListener(MyPublishApplicatonDetail activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
