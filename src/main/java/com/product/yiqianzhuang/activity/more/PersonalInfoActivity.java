package com.product.yiqianzhuang.activity.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.CurrentUser;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.dialog.EditInfoDialog;
import com.product.yiqianzhuang.widget.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息详情界面
 */
@SuppressLint("NewApi")
public class PersonalInfoActivity extends BaseActivity {

	CurrentUser info;
	ProgressBar progressBar3;
	LinearLayout infoLayout;
	private Button backButton;
	public TextView nameText, phoneText, emailText, cityText, qqText, agencyText, sexText, identityCardText, alterAgencyText, alterPersonalText, auditText, authorizedText;
	public TextView agencyTypeText;
	private TextView headpicText;
	TextView signatureText;
	private TextView bankBindText;
	private boolean cityLoaded;
	LoadingDialog loadingDialog;
	/**
	 * Points at the most recently created screen. It is set in onCreate and not cleared in this
	 * class.
	 */
	public static PersonalInfoActivity instance;
	boolean isQqEdit;
	/**
	 * Set when a child screen reports a change; the back key then returns result 1001 to the
	 * caller.
	 */
	boolean resultChanged = false;

	/**
	 * Returns the static instance. It is null until onCreate has run once.
	 */
	public static PersonalInfoActivity initViews() {
		return instance;
	}

	@SuppressLint("NewApi")
	private void loadPersonalInfo() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cityFlag", true);
		params.put("companyFlag", true);

		LoadPersonalInfoTask birthdayTesk = new LoadPersonalInfoTask(this, this, params, true);
		String urlString = new StringBuilder().append(AppConfig2.getBaseUrl(this)).append("/do/salesman/personal/query-personal-info2")
				.toString();
		// Runs on the thread pool, not the default serial executor, so this load does not queue
		// behind other AsyncTasks.
		birthdayTesk.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString);
	}

	/**
	 * The caller must set isQqEdit first; it picks whether the QQ number or the email is edited.
	 */
	final void showEditDialog() {
		EditInfoDialog editDialog = new EditInfoDialog(this);
		editDialog.show();
		EditText editText = editDialog.getEditText();
		if (isQqEdit) {
			editDialog.getTitleView().setText("请输入QQ号");
			// QQ input is limited to digits; the email keeps the dialog's default input type.
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			editDialog.setInputText(qqText.getText().toString());
		} else {
			editDialog.getTitleView().setText("请输入邮箱地址");
			editDialog.setInputText(emailText.getText().toString());
		}
		editText.setFocusable(true);
		editDialog.setOnConfirmListener(new EditConfirmListener(this, editText, editDialog));
	}

	public void refreshView() {
		// info must already be set. onActivityResult calls this right after updating info.
		Log.i("PersonalInfo", "isPartner=" + info.getIsPartner() + "coproductNumber" + info.getCoproductNumber());
		signatureText.setText(info.getSignature());
		String headpicUrl = info.getHeadpicUrl();
		if (headpicUrl.equals("")) {
			headpicText.setText("上传");
		} else {
			headpicText.setText("已上传");
		}
		// Only 0 counts as bound; any other value shows unbound.
		bankBindText.setText(info.getBankBindStatus() == 0 ? "已绑定" : "未绑定");
		bankBindText.setOnClickListener(new BindBankClickListener(this));
		// When cityLoaded is true, the basic fields keep what is already on screen.
		if (!cityLoaded) {
			qqText.setText(info.getQq());
			phoneText.setText(info.getPhone());
			emailText.setText(info.getEmail());
			nameText.setText(info.getRealName());
			cityText.setText(info.getCity());
			agencyText.setText(info.getAgency()); // 所属机构
			// Only 1 shows male; any other value shows female.
			sexText.setText(info.getSex() == 1 ? "男" : "女");
			identityCardText.setText(info.getIdcardNumber());
		}
		// 1 pending, 2 normal, 3 invalid; any other value means not submitted. Authorization
		// status below uses the same mapping.
		if (info.getAuditStatus() == 1) {
			auditText.setText("(待审核)");
		} else if (info.getAuditStatus() == 2) {
			auditText.setText("(正常)");
		} else if (info.getAuditStatus() == 3) {
			auditText.setText("(无效)");
		} else {
			auditText.setText("(未提交)");
		}
		if (info.getAuthorizedStatus() == 1) {
			authorizedText.setText("(待审核)");
		} else if (info.getAuthorizedStatus() == 2) {
			authorizedText.setText("(正常)");
		} else if (info.getAuthorizedStatus() == 3) {
			authorizedText.setText("(无效)");
		} else {
			authorizedText.setText("(未提交)");
		}

		// Types 1–6 are named; anything else shows unknown.
		if (info.getAgencyType() == 1) {
			agencyTypeText.setText("银行");
		} else if (info.getAgencyType() == 2) {
			agencyTypeText.setText("小额贷款");
		} else if (info.getAgencyType() == 3) {
			agencyTypeText.setText("典当行");
		} else if (info.getAgencyType() == 4) {
			agencyTypeText.setText("中介");
		} else if (info.getAgencyType() == 5) {
			agencyTypeText.setText("其它");
		} else if (info.getAgencyType() == 6) {
			agencyTypeText.setText("担保公司");
		} else {
			agencyTypeText.setText("未知");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("-----------", "-----resultCode-----" + resultCode);
		// 111 carries the edited identity fields. They are applied to info locally, with no server
		// reload; a missing status falls back to 1, pending.
		if (resultCode == 111) {
			info.setRealName(data.getStringExtra("realName"));
			info.setIdcardNumber(data.getStringExtra("idcardNumber"));
			info.setSex(data.getIntExtra("sex", 1));
			info.setIdcardPhotoUrl(data.getStringExtra("idcardPhotoUrl"));
			info.setAgency(data.getStringExtra("agency"));
			info.setWorkImg(data.getStringExtra("workImg"));
			info.setAuditStatus(data.getIntExtra("status", 1));
			info.setAuthorizedStatus(data.getIntExtra("status", 1));
			resultChanged = true;
			refreshView();
		}
		// 112 reloads everything from the server instead.
		if (resultCode == 112) {
			loadPersonalInfo();
		}
		// 123 counts only for request 100, and it marks a change without refreshing the view.
		if (requestCode == 100 && resultCode == 123) {
			resultChanged = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		inflateContent(R.layout.activity_personal_info);
		hideTitle();
		backButton = (Button) findViewById(R.id.back_btn);

		nameText = (TextView) findViewById(R.id.name_tv);
		phoneText = (TextView) findViewById(R.id.phone_tv);
		emailText = (TextView) findViewById(R.id.email_tv);
		qqText = (TextView) findViewById(R.id.qq_tv);
		agencyText = (TextView) findViewById(R.id.agency_tv);
		sexText = (TextView) findViewById(R.id.sex_tv);
		identityCardText = (TextView) findViewById(R.id.identityCard_tv);
		alterAgencyText = (TextView) findViewById(R.id.alterAgency_tv);
		alterPersonalText = (TextView) findViewById(R.id.alterPersonal_tv);
		auditText = (TextView) findViewById(R.id.audit_tv);
		authorizedText = (TextView) findViewById(R.id.authorized_tv);
		progressBar3 = (ProgressBar) findViewById(R.id.progressBar);
		infoLayout =  (LinearLayout) findViewById(R.id.info_layout);
		agencyTypeText = (TextView) findViewById(R.id.agencyType_tv);
		headpicText = (TextView) findViewById(R.id.headpic_tv);
		signatureText = (TextView) findViewById(R.id.signature_tv);
		bankBindText = (TextView) findViewById(R.id.bund_bank_tv);
		qqText.setOnClickListener(new QqClickListener(this));
		emailText.setOnClickListener(new EmailClickListener(this));
		alterAgencyText.setOnClickListener(new AlterAgencyClickListener(this));
		alterPersonalText.setOnClickListener(new AlterPersonalClickListener(this));
		headpicText.setOnClickListener(new HeadpicClickListener(this));
		signatureText.setOnClickListener(new SignatureClickListener(this));
		cityText = (TextView) findViewById(R.id.city_tv);
		backButton.setOnClickListener(new BackClickListener(this));
		loadPersonalInfo();
		loadingDialog = new LoadingDialog(this, R.style.transparentDialog);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (resultChanged) {
				// 1001 is set only if something changed; otherwise the caller gets the default
				// canceled result.
				setResult(1001);
			}
			finish();
			// Returning true consumes the back key, so the base handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
