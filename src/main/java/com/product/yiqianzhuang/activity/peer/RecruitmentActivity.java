/*
 * Builds a form for publishing a job posting, prefilled from AppConfig2 and CurrentUser, and talks
 * to the server only through the countTodayJob endpoint. On creation it posts that endpoint with
 * no parameters to learn how many postings were made today. On submit it posts the same endpoint
 * with the form fields. Both replies pass through CountTodayTask into RecruitmentHandler on the
 * main looper, which tells them apart by whether the reply has an "id". The chosen work city lives
 * in two places: its name is cityNameTv's text and its id is cityNameTv's tag, and the submit
 * reads both back.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.mypublish.CityChoiceActivity;
import com.product.yiqianzhuang.model.CityModel;
import com.product.yiqianzhuang.model.CurrentUser;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;

import org.json.JSONObject;

import java.util.HashMap;

@SuppressLint("InflateParams")
public class RecruitmentActivity extends BaseActivity {

    /**
     * Form fields bound in onCreate. validateInputs requires every one of them to be non-empty
     * before a submit is sent.
     */
    EditText jobTitleEt, countEt, requireEt, salaryEt;
    EditText contactEt, mobileEt, companyNameEt;
    TextView cityNameTv;
    /**
     * City taken from AppConfig2. It is given to the city picker as the located city, and as the
     * preselected city until the user picks another.
     */
    CityModel defaultCity;

    /**
     * Created with the activity and bound to the main looper, so reply handling and its Toasts run
     * on the UI thread whatever thread the task reports from.
     */
    private Handler handler = new RecruitmentHandler(this);

    // 有字段为空或有误时返回 true
    final boolean validateInputs() {
        // Texts are compared untrimmed, so a field holding only spaces counts as filled.
        String jobTitle = jobTitleEt.getText().toString();
        String count = countEt.getText().toString();
        String city = cityNameTv.getText().toString();
        String require = requireEt.getText().toString();
        String salary = salaryEt.getText().toString();
        String contact = contactEt.getText().toString();
        String mobile = mobileEt.getText().toString();
        String company = companyNameEt.getText().toString();
        // Checks run in form order and stop at the first failure, so only one Toast appears. For
        // example, an empty title and an empty count report only the title.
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

    /**
     * Last city returned by the picker. It is null until the user picks one, and CityClickListener
     * then falls back to defaultCity.
     */
    protected CityModel selectedCity;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String cityName = cityNameTv.getText().toString();
        String cityId = null;
        // Result code 101 is what the picker returns along with "cityModel"; the request code is
        // not checked. Only a city whose name differs from the shown one replaces it, so picking
        // the current city again shows no Toast and keeps the old tag.
        if (resultCode == 101) {
            selectedCity = (CityModel) data.getSerializableExtra("cityModel");
            if (selectedCity != null && !cityName.equals(selectedCity.getName())) {
                Toast.makeText(this, "您选择了" + selectedCity.getName(), Toast.LENGTH_SHORT).show();
                cityName = selectedCity.getName();
                // The id is kept as a string tag so the submit can send it as "cityId" next to the
                // shown name.
                cityId = selectedCity.getId() + "";
                cityNameTv.setText(cityName + "");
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

        // Contact and mobile come from AppConfig2 and the company from the current user. All three
        // stay editable.
        contactEt.setText(AppConfig2.contactName);
        mobileEt.setText(AppConfig2.mobile);

        defaultCity = new CityModel(AppConfig2.cityId, AppConfig2.cityName);

        companyNameEt.setText(CurrentUser.getInstance().getCompanyName());

        findViewById(R.id.back_btn).setOnClickListener(new BackButtonListener(this));

        {// 统计招聘次数

            // With no parameters the reply carries only today's count and no "id", so the handler
            // just reports the count.
            HashMap<String, Object> params = new HashMap<String, Object>();
            CountTodayTask countTodayTask = new CountTodayTask(this, params, true, handler);
            String baseUrl = AppConfig2.getBaseUrl(this);
            String url = baseUrl + "/do/message/countTodayJob";
            countTodayTask.execute(url);
        }

        // 地点
        findViewById(R.id.cityname_layout).setOnClickListener(new CityClickListener(this));
        cityNameTv = (TextView) findViewById(R.id.cityname_tv);

        findViewById(R.id.hand_up_btn).setOnClickListener(new HandUpClickListener(this));

        {// 初始化默认城市

            // Seeds the shown city and its tag with the same values as defaultCity, so a submit
            // without picking a city sends the configured one.
            String cityName = AppConfig2.cityName;
            cityNameTv.setText(cityName);

            String cityId = AppConfig2.cityId;
            cityNameTv.setTag(cityId + "");
        }

    }

    /**
     * 返回：关闭本页
     */
    private static class BackButtonListener implements View.OnClickListener {
        private final RecruitmentActivity activity;

        BackButtonListener(RecruitmentActivity activity) {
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
        private final RecruitmentActivity activity;

        CityClickListener(RecruitmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, CityChoiceActivity.class);
            intent.putExtra("locaCity", activity.defaultCity);
            // Preselects the last picked city, or the default when nothing has been picked yet.
            intent.putExtra("choiceCity", activity.selectedCity != null ? activity.selectedCity : activity.defaultCity);
            // The picker is started with 101; onActivityResult looks only at the result code.
            activity.startActivityForResult(intent, 101);
        }
    }

    /**
     * 提交：各项都填对后发布招聘。发布也走统计今日招聘的接口：带着表单时服务器先保存，再回复今日条数和新信息的id
     */
    private static class HandUpClickListener implements View.OnClickListener {
        private final RecruitmentActivity activity;

        HandUpClickListener(RecruitmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.validateInputs()) {
                return;
            }
            // cityId is the tag set either at startup or after picking. cityName is the text shown
            // beside it.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("title", activity.jobTitleEt.getText().toString());
            params.put("count", activity.countEt.getText().toString());
            params.put("cityId", activity.cityNameTv.getTag());
            params.put("cityName", activity.cityNameTv.getText().toString());
            params.put("require", activity.requireEt.getText().toString());
            params.put("salary", activity.salaryEt.getText().toString());
            params.put("contact", activity.contactEt.getText().toString());
            params.put("mobile", activity.mobileEt.getText().toString());
            params.put("companyName", activity.companyNameEt.getText().toString());
            // Each valid click starts a new task with a progress dialog. The reply reaches the
            // same handler as the startup count.
            new CountTodayTask(activity, params, true, activity.handler)
                    .execute(AppConfig2.getBaseUrl(activity) + "/do/message/countTodayJob");
        }
    }

    /**
     * 今日招聘条数的请求：服务器回复的datas交给handler
     */
    private static class CountTodayTask extends HttpPostTask {
        private final Handler handler;

        CountTodayTask(Context context, HashMap<String, Object> params, boolean showProgress, Handler handler) {
            // The result callback argument is null because this subclass handles the reply by
            // overriding onSuccess.
            super(context, params, showProgress, null);
            this.handler = handler;
        }

        @Override
        protected void onSuccess(Object datas) {
            // Sent as message 0 with the reply as msg.obj, which the handler casts to JSONObject.
            handler.obtainMessage(0, datas).sendToTarget();
        }
    }

    /**
     * 今日条数的回复：刚发布的（回复带id）提示成功并关闭本页，否则提示今天已发布的条数
     */
    private static class RecruitmentHandler extends Handler {
        private final RecruitmentActivity activity;

        RecruitmentHandler(RecruitmentActivity activity) {
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            JSONObject reply = (JSONObject) msg.obj;
            // optInt yields 0 when "count" is missing.
            int count = reply.optInt("count");
            // A reply with "id" means the posting was saved, so the page closes. Without an id, a
            // count of 0 shows nothing, while a count of 2 shows that 2 postings were made today.
            if (reply.has("id")) {
                Toast.makeText(activity, "发布成功，今天已发布" + count + "条招聘", Toast.LENGTH_SHORT).show();
                activity.finish();
            } else if (count > 0) {
                Toast.makeText(activity, "今天已发布" + count + "条招聘", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
