/*
 * Collects a salesman's real name, agency and city plus a work-proof photo, and posts them for
 * certification. In onCreate, initViews first fills the fields from CurrentUser where those values
 * are non-empty, then the "name", "agency" and "city" intent extras overwrite all three. City
 * choice and photo upload run as child activities with request codes 101 and 100; onActivityResult
 * copies their results into the fields and into CurrentUser. CommitClickListener validates and
 * starts CertifyTask, and the isUploading flag blocks a second submit until the task reports back.
 */
package com.product.yiqianzhuang.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.UploadPhotoActivity;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.mypublish.CityChoiceActivity;
import com.product.yiqianzhuang.model.CityModel;
import com.product.yiqianzhuang.model.CurrentUser;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;

import java.util.HashMap;

/**
 * 机构实名认证
 *
 */
public class AgenciesCertifiedActivity extends BaseActivity {

    /**
     * Package-private so the static listeners and the task can read the inputs directly.
     */
    EditText realNameEdit;
    EditText agencyEdit;
    TextView districtText;
    private View districtLayout;
    private View uploadPhotoLayout;
    private Button completeButton;
    private Button backButton;

    private String realName;
    private String agencyName;
    private String cityName;

    /**
     * Starts as CurrentUser's saved photo path and is replaced by each successful upload result;
     * sent as workImg on submit.
     */
    String photoPath;
	/**
	 * Null until a city is picked in this session; passed to CityChoiceActivity as the choiceCity
	 * extra.
	 */
	protected CityModel selectedCity;//当前选中城市信息
	protected CityModel regionModel;

    /**
     * True from a submit until CertifyTask reports success or failure; while set, further taps on
     * the complete button do nothing.
     */
    boolean isUploading;

    private void initViews() {
        realNameEdit = (EditText) findViewById(R.id.real_name_et);
        agencyEdit = (EditText) findViewById(R.id.agency_et);
        districtText = (TextView)findViewById(R.id.distrinct_et);
        districtLayout = findViewById(R.id.distrinct_layout);
        uploadPhotoLayout = findViewById(R.id.upload_photo_layout);

        completeButton = (Button) findViewById(R.id.complete_btn);
        backButton = (Button) findViewById(R.id.back_btn);


        // Each field is prefilled only when the stored value is non-null and non-empty.
        String savedName = CurrentUser.getInstance().getRealName();
        if (savedName != null && !"".equals(savedName)) {
            realNameEdit.setText(savedName);
        }

        String agencyName = CurrentUser.getInstance().getAgencyName();
        if (agencyName != null && !"".equals(agencyName)) {
            agencyEdit.setText(agencyName);
        }

        String district = CurrentUser.getInstance().getDistrict();
        if (district != null && !"".equals(district)) {
            districtText.setText(district);
        }

        regionModel = new CityModel();
        regionModel.setParentId(UserSession.getInstance(this).getProvinceId());
        regionModel.setParentName(UserSession.getInstance(this).getProvinceName());
    }

    private void bindClicks() {
        districtLayout.setOnClickListener(new CityLayoutClickListener(this) );
        districtText.setOnClickListener(new CityTextClickListener(this) );
        uploadPhotoLayout.setOnClickListener(new UploadPhotoClickListener(this) );

        completeButton.setOnClickListener(new CommitClickListener(this));
        backButton.setOnClickListener(new BackClickListener(this));
    }

    /**
     * Returns true when input is rejected, after toasting the first rule that failed, and false
     * when all pass. The order is: name non-empty, length 2 to 6, Chinese per
     * AppConfig2.isChinese, agency non-empty and length 2 to 20, city text non-empty. For example,
     * a one-character name fails the length check, and a seven-character name is reported as too
     * long.
     */
    final boolean validateInput() {
        // Lengths count chars of the untrimmed text, so leading or trailing spaces count toward
        // the limits.
        if ("".equals(realNameEdit.getText().toString())) {
            Toast.makeText(this, "真实姓名不能为空", Toast.LENGTH_SHORT).show();
            return true;
        } else if (realNameEdit.getText().toString().length() < 2) {
            Toast.makeText(this, "真实姓名长度不符合",
                    Toast.LENGTH_SHORT).show();
            return true;
        } else if (realNameEdit.getText().toString().length() > 6) {
            Toast.makeText(this, "真实姓名长度太长",
                    Toast.LENGTH_SHORT).show();
            return true;
        }else if(!AppConfig2.isChinese(realNameEdit.getText().toString())){
            Toast.makeText(this, "真实姓名只能为中文",
                    Toast.LENGTH_SHORT).show();
            return true;
        } else if ("".equals(agencyEdit.getText().toString())) {
            Toast.makeText(this, "所在机构不能为空", Toast.LENGTH_SHORT).show();
            return true;
        } else if (agencyEdit.getText().toString().length() < 2) {
            Toast.makeText(this, "所在机构名字长度不符合", Toast.LENGTH_SHORT).show();
            return true;
        } else if (agencyEdit.getText().toString().length() > 20) {
            Toast.makeText(this, "所在机构名字长度不符合", Toast.LENGTH_SHORT).show();
            return true;
        } else if ("".equals(districtText.getText().toString())) {
            Toast.makeText(this, "城市不能为空", Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 100 is the photo upload; the path is kept only on RESULT_OK with a non-null "path"
        // extra, otherwise the earlier photo stays.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                String path = data.getStringExtra("path");
                if (path != null) {
                    photoPath = path;
                    CurrentUser.getInstance().setPhotoPath(photoPath);
                }
            }
        }
		//接收城市对象
        else if (requestCode == 101 && resultCode==101) {
			// The city picker must also return result code 101, and its data is expected to carry
			// a CityModel under cityModel.
			selectedCity=(CityModel)data.getSerializableExtra("cityModel");
			districtText.setText(selectedCity.name);
			// CurrentUser is where CommitClickListener reads cityId, so picking a city here
			// changes what is submitted.
			CurrentUser.getInstance().setCityId(selectedCity.id);
			CurrentUser.getInstance().setCityName(selectedCity.name);
		}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The registration-step layout has its own back button, so the base title bar is hidden.
        inflateContent(R.layout.fragment_register_third);
        hideTitle();

        initViews();
        bindClicks();

        // Read before the extras below; the upload result in onActivityResult may replace it
        // later.
        photoPath = CurrentUser.getInstance().getPhotoPath();

        // These extras overwrite whatever initViews filled in from CurrentUser.
        realName = getIntent().getStringExtra("name");
        agencyName = getIntent().getStringExtra("agency");
        cityName = getIntent().getStringExtra("city");

        realNameEdit.setText(realName);
        agencyEdit.setText(agencyName);
        districtText.setText(cityName);
    }

    /**
     * 点击城市一栏：选择所在城市，结果以101返回
     */
    private static class CityLayoutClickListener implements View.OnClickListener {
        private final AgenciesCertifiedActivity activity;

        CityLayoutClickListener(AgenciesCertifiedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Same as the text listener below: both open the picker with request code 101 and the
            // current selection.
            Intent intent = new Intent(activity, CityChoiceActivity.class);
            intent.putExtra("choiceCity", activity.selectedCity);
            activity.startActivityForResult(intent, 101);
        }
    }

    /**
     * 点击城市文字：选择所在城市，结果以101返回
     */
    private static class CityTextClickListener implements View.OnClickListener {
        private final AgenciesCertifiedActivity activity;

        CityTextClickListener(AgenciesCertifiedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, CityChoiceActivity.class);
            intent.putExtra("choiceCity", activity.selectedCity);
            activity.startActivityForResult(intent, 101);
        }
    }

    /**
     * 上传工作证明照片，结果以100返回
     */
    private static class UploadPhotoClickListener implements View.OnClickListener {
        private final AgenciesCertifiedActivity activity;

        UploadPhotoClickListener(AgenciesCertifiedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Request code 100 routes the result to the photo branch of onActivityResult.
            activity.startActivityForResult(new Intent(activity, UploadPhotoActivity.class), 100);
        }
    }

    /**
     * 返回
     */
    private static class BackClickListener implements View.OnClickListener {
        private final AgenciesCertifiedActivity activity;

        BackClickListener(AgenciesCertifiedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /**
     * 提交认证资料，不能重复提交
     */
    private static class CommitClickListener implements View.OnClickListener {
        private final AgenciesCertifiedActivity activity;

        CommitClickListener(AgenciesCertifiedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Validation runs first, so a rejected input still shows its toast while an upload is
            // running.
            if (activity.validateInput() || activity.isUploading) {
                return;
            }
            // Set before the task starts so a quick second tap is ignored.
            activity.isUploading = true;
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("realName", activity.realNameEdit.getText().toString());
            params.put("agency", activity.agencyEdit.getText().toString());
            // City id comes from CurrentUser, set by the city picker result or by earlier screens.
            params.put("cityId", CurrentUser.getInstance().getCityId());
            params.put("workImg", activity.photoPath);
            new CertifyTask(activity, params).execute(AppConfig2.getBaseUrl(activity) + "/do/salesman/personal/modify-personal-myself");
        }
    }

    /**
     * 提交认证资料：成功后调用者以112重新读取个人信息；失败后可以再提交
     */
    private static class CertifyTask extends HttpPostTask {
        private final AgenciesCertifiedActivity activity;

        CertifyTask(AgenciesCertifiedActivity activity, HashMap<String, Object> params) {
            // No ResultCallback is passed; the outcome is handled by the onSuccess and onFail
            // overrides below.
            super(activity, params, true, null);
            this.activity = activity;
        }

        @Override
        protected void onSuccess(Object datas) {
            activity.isUploading = false;
            Toast.makeText(activity, "提交成功，请等待审核", Toast.LENGTH_SHORT).show();
            // Result code 112 tells the caller the certification data was accepted for review.
            activity.setResult(112);
            activity.finish();
        }

        @Override
        protected void onFail(String message) {
            super.onFail(message);
            // Cleared after the base failure handling so the user can fix the input and submit
            // again.
            activity.isUploading = false;
        }
    }
}
