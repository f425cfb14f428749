package com.product.yiqianzhuang.activity.peer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.CityModel;
import com.product.yiqianzhuang.model.CurrentUser;
import com.product.yiqianzhuang.utility.AppConfig2;

import java.util.HashMap;

/**
 * Form for publishing a recruitment message. Contact, mobile, company and city are prefilled from
 * the current config and session.
 */
@SuppressLint("InflateParams")
public class RecruitmentActivity extends BaseActivity {

    EditText jobTitleEt, countEt, requireEt, salaryEt;
    EditText contactEt, mobileEt, companyNameEt;
    TextView cityNameTv;
    CityModel defaultCity;

    private Handler handler = new RecruitmentHandler(this);

    // 有字段为空或有误时返回 true
    final boolean validateInputs() {
        String jobTitle = jobTitleEt.getText().toString();
        String count = countEt.getText().toString();
        String city = cityNameTv.getText().toString();
        String require = requireEt.getText().toString();
        String salary = salaryEt.getText().toString();
        String contact = contactEt.getText().toString();
        String mobile = mobileEt.getText().toString();
        String company = companyNameEt.getText().toString();
        // Fields are checked in order, and only the first failure gets a toast. Text is not
        // trimmed, so spaces alone count as filled.
        if ("".equals(jobTitle)) {
            Toast.makeText(this, "职位名称不能为空", Toast.LENGTH_LONG).show();
        } else if ("".equals(count)) {
            Toast.makeText(this, "招聘人数不能为空", Toast.LENGTH_LONG).show();
        } else if ("".equals(city)) {
            Toast.makeText(this, "工作地点不能为空", Toast.LENGTH_LONG).show();
        } else if ("".equals(require)) {
            Toast.makeText(this, "任职资格不能为空", Toast.LENGTH_LONG).show();
        } else if ("".equals(salary)) {
            Toast.makeText(this, "薪资福利不能为空", Toast.LENGTH_LONG).show();
        } else if ("".equals(contact)) {
            Toast.makeText(this, "联系人不能为空", Toast.LENGTH_LONG).show();
        } else if ("".equals(mobile)) {
            Toast.makeText(this, "电话不能为空", Toast.LENGTH_LONG).show();
        } else if (mobile.length() != 11) {
            Toast.makeText(this, "手机号位数有误，请重新输入", Toast.LENGTH_LONG).show();
        } else if ("".equals(company)) {
            Toast.makeText(this, "公司不能为空", Toast.LENGTH_LONG).show();
        } else {
            return false;
        }

        return true;
    }

    protected CityModel selectedCity;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String cityName = cityNameTv.getText().toString();
        String cityId = null;
        // The request code is not checked, so any result returned with code 101 is read as a city
        // pick.
        if (resultCode == 101) {
            selectedCity = (CityModel) data.getSerializableExtra("cityModel");
            // Choosing the city already shown changes nothing and shows no toast.
            if (selectedCity != null && !cityName.equals(selectedCity.getName())) {
                Toast.makeText(this, "您选择了" + selectedCity.getName(), Toast.LENGTH_SHORT).show();
                cityName = selectedCity.getName();
                cityId = selectedCity.getId() + "";
                cityNameTv.setText(cityName + "");
                // The tag keeps the city id as a string, while the text keeps the name.
                cityNameTv.setTag(cityId + "");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflateContent(R.layout.messagecenter_publish_recuritment);

        hideTitle();

        jobTitleEt = (EditText) findViewById(R.id.job_title_et);
        countEt = (EditText) findViewById(R.id.count_et);
        requireEt = (EditText) findViewById(R.id.require_et);
        salaryEt = (EditText) findViewById(R.id.salary_et);
        contactEt = (EditText) findViewById(R.id.contact_et);
        mobileEt = (EditText) findViewById(R.id.mobile_et);
        companyNameEt = (EditText) findViewById(R.id.company_name_et);

        contactEt.setText(AppConfig2.contactName);
        mobileEt.setText(AppConfig2.mobile);

        // Built once from the config values present when the screen opens.
        defaultCity = new CityModel(AppConfig2.cityId, AppConfig2.cityName);

        companyNameEt.setText(CurrentUser.getSession().getCompanyName());

        findViewById(R.id.back_btn).setOnClickListener(new BackButtonListener(this));

        {// 统计招聘次数

            HashMap<String, Object> params = new HashMap<String, Object>();
            // Runs on every creation with no parameters, and the reply goes to handler.
            CountTodayTask countTodayTask = new CountTodayTask(this, params, true, handler);
            String baseUrl = AppConfig2.getBaseUrl(this);
            String url = baseUrl + "/do/message/countTodayJob";
            countTodayTask.execute(url);
        }

        // 地点
        findViewById(R.id.cityname_layout).setOnClickListener(new CityClickListener(this));
        // Must be bound before the default city block below writes its text and tag.
        cityNameTv = (TextView) findViewById(R.id.cityname_tv);

        findViewById(R.id.hand_up_btn).setOnClickListener(new HandUpClickListener(this));

        {// 初始化默认城市

            String cityName = AppConfig2.cityName;
            cityNameTv.setText(cityName);

            String cityId = AppConfig2.cityId;
            // Concatenating with "" makes the tag a String, so a null id becomes "null".
            cityNameTv.setTag(cityId + "");
        }

    }
}
