package com.product.yiqianzhuang.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.CurrentUser;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.adapter.StringListAdapter;
import com.product.yiqianzhuang.widget.sheet.ActionSheet;

/**
 * Edits name, ID number, sex and ID photo. Sex and photo path come from CurrentUser; name and ID
 * number come from the launching intent's extras.
 */
public class PersonalMsgActivity extends BaseActivity{
	private Button backButton;
	EditText realNameEt;
	EditText identityCardEt;
	private Button completeButton;
	private View uploadPhotoLayout;
	int sex;
	String realName;
	String identityCard;
	String photoPath;
	TextView  sexTextView;
	// returns true when the input is invalid
	final boolean initViews(){
		// Checks run in order and stop at the first failure, so only one toast shows. The name
		// must be 2 to 6 characters inclusive: "张三" passes, a 7-character name fails.
		if("".equals(realNameEt.getText().toString())){
			Toast.makeText(PersonalMsgActivity.this, "真实姓名不能为空", Toast.LENGTH_SHORT).show();
			return true;
		}	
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
		// Only an empty string fails this check; a null photoPath passes it.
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
		// Code 100 with RESULT_OK carries the chosen photo. A missing "path" extra keeps the
		// previous photo. The path is also stored in CurrentUser, which onCreate reads back.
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
		photoPath=CurrentUser.getInstance().getPhotoPath();
		
		ActionSheet sheet1=new ActionSheet(this);
		String[] sexs= {"男","女"};
		sheet1.setAdapter(new StringListAdapter(sexs,this));
		sheet1.setOnItemClickListener(new GenderSelectListener(this,sheet1));
		sexTextView.setOnClickListener(new GenderClickListener(this,sheet1));
		// Only 1 shows "男"; every other value, including 0, shows "女".
		sex=CurrentUser.getInstance().getSex();
		if(sex==1){
			sexTextView.setText("男");
		}else{
			sexTextView.setText("女");
			
		}
		
		Intent  intent=getIntent();
		realName=intent.getStringExtra("realName");
		identityCard=intent.getStringExtra("identityCard");
		realNameEt.setText(realName);
		identityCardEt.setText(identityCard);
		backButton.setOnClickListener(new BackClickListener(this));
		uploadPhotoLayout.setOnClickListener(new UploadPhotoClickListener(this));
		completeButton.setOnClickListener(new CompleteClickListener(this));
		
		
	}
	
}
