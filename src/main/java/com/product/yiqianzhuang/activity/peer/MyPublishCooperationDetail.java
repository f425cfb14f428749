/*
 * Read-only view of one published cooperation request passed as "myCooperation". The type code
 * becomes text through AppConfig, and every other field is copied into its TextView. Status 2
 * reveals the error section and hides the bottom area; any other status does the opposite.
 */
package com.product.yiqianzhuang.activity.peer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.utility.AppConfig;

public class MyPublishCooperationDetail extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.mypublish_my_publish_cooperation_detail);
		hideTitle();
		// The caller must put a CooperationItem under this key; MyPublishCooperationActivity does
		// so on row tap.
		CooperationItem myCooperation=(CooperationItem) getIntent().getSerializableExtra("myCooperation");
		((TextView)findViewById(R.id.cooperation_type_tv)).setText(AppConfig.getCooperationTypeText(myCooperation.type));
		((TextView)findViewById(R.id.cooperation_rack_back_tv)).setText(myCooperation.rebateDesc);
		((TextView)findViewById(R.id.cooperation_company_name_tv)).setText(myCooperation.companyName);
		((TextView)findViewById(R.id.cooperation_require_tv)).setText(myCooperation.require);
		((TextView)findViewById(R.id.cooperation_city_name_tv)).setText(myCooperation.cityName);
		((TextView)findViewById(R.id.cooperation_contact_tv)).setText(myCooperation.contact);
		((TextView)findViewById(R.id.cooperation_mobile_tv)).setText(myCooperation.mobile);
		((TextView)findViewById(R.id.cooperation_created_date_tv)).setText(myCooperation.createdDate);
		((TextView)findViewById(R.id.cooperation_end_date_tv)).setText(myCooperation.endDate);
		((TextView)findViewById(R.id.job_error_tv)).setText(myCooperation.errorMessage);
		((TextView)findViewById(R.id.cooperation_status_tv)).setText(AppConfig.getStatusText(myCooperation.status));
		findViewById(R.id.back_btn).setOnClickListener(new CooperationBackClickListener(this));
		// Status 2 is the only case that shows the error section and divider, and it hides the
		// bottom area.
		if(myCooperation.status==2){
			((TextView)findViewById(R.id.job_error_tv)).setText(myCooperation.errorMessage);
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
	private static class CooperationBackClickListener implements View.OnClickListener {
		private final MyPublishCooperationDetail activity;

		CooperationBackClickListener(MyPublishCooperationDetail activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
