/*
 * Lets the user edit real name, ID card number, gender and ID card photo, then posts them to the
 * personal-modify endpoint and hands the server's reply back to the caller. onCreate fills the
 * form from intent extras and from the CurrentUser singleton, and each static listener class holds
 * the activity to reach its fields. Gender and photo choices are written to CurrentUser as soon as
 * they are made. Name and ID number are copied into fields only when Complete passes
 * validateInput. The photo path comes from CurrentUser at start, or from the upload screen's
 * result with request code 100.
 */
package com.product.yiqianzhuang.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.UploadPhotoActivity;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.CurrentUser;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.adapter.StringListAdapter;
import com.product.yiqianzhuang.widget.dialog.ActionSheet;

import org.json.JSONObject;

import java.util.HashMap;

public class PersonalMsgActivity extends BaseActivity{
	private Button backButton;
	EditText realNameEt;
	EditText identityCardEt;
	private Button completeButton;
	private View uploadPhotoLayout;
	/**
	 * Holds 1 for male and 2 for female once chosen in the sheet; on start it takes whatever
	 * CurrentUser holds.
	 */
	int sex;
	String realName;
	String identityCard;
	/**
	 * Path of the ID card image, later sent as idcardPhotoUrl; it is seeded from CurrentUser and
	 * replaced by the upload screen's result.
	 */
	String photoPath;
	TextView  sexTextView;
	// returns true when the input is invalid
	final boolean validateInput(){
		// Checks run in order and stop at the first failure, each with one toast: name non-empty,
		// 2 to 6 characters and Chinese only; ID number non-empty and well formed; then the photo
		// path. Only an empty-string photoPath is rejected here, so a null one is not caught by
		// this check.
		if("".equals(realNameEt.getText().toString())){
			Toast.makeText(PersonalMsgActivity.this, "真实姓名不能为空", Toast.LENGTH_SHORT).show();
			return true;
		}	
		// Length counts Java chars, so a 2-char name passes and a 7-char name fails before the
		// Chinese-only check runs.
		if(realNameEt.getText().toString().length()<2||realNameEt.getText().toString().length()>6){
			Toast.makeText(PersonalMsgActivity.this, "真实姓名长度不对", Toast.LENGTH_SHORT).show();
			return true;
		}
		if(!AppConfig2.isChinese(realNameEt.getText().toString())){
			Toast.makeText(PersonalMsgActivity.this, "真实姓名只能为中文", Toast.LENGTH_SHORT).show();
			return true;
		}
		if("".equals(identityCardEt.getText().toString())){
			Toast.makeText(PersonalMsgActivity.this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
			return true;
		}
		if(!AppConfig2.isIdCardNumber(identityCardEt.getText().toString())){ 
			Toast.makeText(PersonalMsgActivity.this, "身份证号格式不对", Toast.LENGTH_SHORT).show();
			return true;
		}
		if("".equals(photoPath)){
			Toast.makeText(this, "身份证图片不能为空", Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}
	
	public void setSex(int sex){
		this.sex=sex;
	}
	 
	public void setRealName(String text){
		realName=text;
	}
	
	public void setIdentityCard(String text){
		identityCard=text;
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 100, sent by UploadPhotoClickListener, with RESULT_OK is handled; a missing
		// path extra keeps the previous photoPath. The path also goes to CurrentUser, which
		// onCreate reads, so reopening this screen shows it as already uploaded.
		if(requestCode==100&&resultCode==RESULT_OK){
			String path=data.getStringExtra("path");
			if(path!=null){
				photoPath=path;
				CurrentUser.getInstance().setPhotoPath(photoPath);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.alter_personal_msg);
		hideTitle();
		realNameEt=(EditText) findViewById(R.id.real_name_et);
		identityCardEt=(EditText) findViewById(R.id.identityCard_et);
		backButton=(Button) findViewById(R.id.back_btn);
		completeButton=(Button) findViewById(R.id.complete_btn);
		uploadPhotoLayout=findViewById(R.id.upload_photo_layout);
		sexTextView=(TextView) findViewById(R.id.sex_tv);
		// Starting from CurrentUser's stored path lets an earlier upload satisfy validation
		// without uploading again.
		photoPath=CurrentUser.getInstance().getPhotoPath();
		
		ActionSheet sexSheet=new ActionSheet(this);
		String[] sexs= {"男","女"};
		sexSheet.setAdapter(new StringListAdapter(sexs,this));
		// The same sheet instance is shared by the listener that shows it and the item listener
		// that dismisses it.
		sexSheet.setOnItemClickListener(new GenderSelectListener(this,sexSheet));
		sexTextView.setOnClickListener(new GenderClickListener(this,sexSheet));
		sex=CurrentUser.getInstance().getSex();
		// Any value other than 1 displays 女, so the label always shows one of the two options.
		if(sex==1){
			sexTextView.setText("男");
		}else{
			sexTextView.setText("女");
			
		}
		
		Intent  intent=getIntent();
		// Name and ID number come only from the launching intent, not from CurrentUser.
		realName=intent.getStringExtra("realName");
		identityCard=intent.getStringExtra("identityCard");
		realNameEt.setText(realName);
		identityCardEt.setText(identityCard);
		backButton.setOnClickListener(new BackClickListener(this));
		uploadPhotoLayout.setOnClickListener(new UploadPhotoClickListener(this));
		completeButton.setOnClickListener(new CompleteClickListener(this));
		
		
	}
	

	/**
	 * 返回
	 */
	private static class BackClickListener implements View.OnClickListener {
		private final PersonalMsgActivity activity;

		BackClickListener(PersonalMsgActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * 点击性别，弹出选项
	 */
	private static class GenderClickListener implements View.OnClickListener {
		private final PersonalMsgActivity activity;
		private final ActionSheet sheet;

		GenderClickListener(PersonalMsgActivity activity, ActionSheet sheet) {
			this.activity = activity;
			this.sheet = sheet;
		}

		@Override
		public void onClick(View v) {
			sheet.show();
		}
	}

	/**
	 * 选择性别：男为1，女为2
	 */
	private static class GenderSelectListener implements AdapterView.OnItemClickListener {
		private final PersonalMsgActivity activity;
		private final ActionSheet sheet;

		GenderSelectListener(PersonalMsgActivity activity, ActionSheet sheet) {
			this.activity = activity;
			this.sheet = sheet;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 maps to 1 and any other position to 2. setSex must run before
			// activity.sex is read on the CurrentUser line, or the old value would be saved.
			activity.setSex(position == 0 ? 1 : 2);
			activity.sexTextView.setText(position == 0 ? "男" : "女");
			CurrentUser.getInstance().setSex(activity.sex);
			sheet.dismiss();
		}
	}

	/**
	 * 上传身份证照片，结果以100返回
	 */
	private static class UploadPhotoClickListener implements View.OnClickListener {
		private final PersonalMsgActivity activity;

		UploadPhotoClickListener(PersonalMsgActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Request code 100 matches the check in onActivityResult.
			activity.startActivityForResult(new Intent(activity, UploadPhotoActivity.class), 100);
		}
	}

	/**
	 * 完成：资料有效才提交，提交后把新资料以111交给调用者
	 */
	private static class CompleteClickListener implements View.OnClickListener {
		private final PersonalMsgActivity activity;

		CompleteClickListener(PersonalMsgActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// validateInput returns true on failure, so a toast has already been shown and nothing
			// is sent.
			if (activity.validateInput()) {
				return;
			}
			// Name and ID are copied from the edit texts only now, so the fields hold exactly what
			// was validated.
			activity.setRealName(activity.realNameEt.getText().toString());
			activity.setIdentityCard(activity.identityCardEt.getText().toString());
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("realName", activity.realName);
			params.put("idcardNumber", activity.identityCard);
			params.put("sex", activity.sex);
			params.put("idcardPhotoUrl", activity.photoPath);
			new HttpPostTask(activity, params, true, new CompleteCallback(activity))
					.execute(AppConfig2.getBaseUrl(activity) + "/do/salesman/personal/modify-personal-myself");
		}
	}

	private static class CompleteCallback implements ResultCallback {
		private final PersonalMsgActivity activity;

		CompleteCallback(PersonalMsgActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			// The reply is cast to a JSONObject. optString gives an empty string for missing keys,
			// sex falls back to the locally chosen value, and status defaults to 1 when
			// auditStatus is absent.
			JSONObject info = (JSONObject) object;
			Intent data = new Intent();
			data.putExtra("realName", info.optString("realName"));
			data.putExtra("idcardNumber", info.optString("idcardNumber"));
			data.putExtra("sex", info.optInt("sex", activity.sex));
			data.putExtra("idcardPhotoUrl", info.optString("idcardPhotoUrl"));
			data.putExtra("agency", info.optString("agency"));
			data.putExtra("workImg", info.optString("workImg"));
			data.putExtra("status", info.optInt("auditStatus", 1));
			Toast.makeText(activity, "提交成功，请等待审核", Toast.LENGTH_SHORT).show();
			// Result code 111 tells the caller that the extras carry the updated profile,
			// including agency and workImg, which this screen never edits.
			activity.setResult(111, data);
			activity.finish();
		}
	}
}
