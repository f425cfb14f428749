/*
 * Shows and edits the signed-in user's profile. onCreate stores the static instance, binds the
 * views, attaches listeners and starts LoadPersonalInfoTask. On success that task turns the
 * response into a CurrentUser in info, and refreshView maps its fields and status codes to text.
 * QQ and email are edited in place through EditInfoDialog and ModifyInfoTask. Identity, agency,
 * head photo, signature and bank card open other screens for a result, and onActivityResult
 * patches info, reloads it or just marks a change. resultChanged is reported to the caller as
 * result code 1001 when the user leaves by the back key or the back button.
 */
package com.product.yiqianzhuang.activity.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.login.AgenciesCertifiedActivity;
import com.product.yiqianzhuang.activity.login.PersonalMsgActivity;
import com.product.yiqianzhuang.activity.performance.BankCardActivity;
import com.product.yiqianzhuang.activity.personinfo.HeadPhotoActivity;
import com.product.yiqianzhuang.activity.personinfo.PersonalSignatureActivity;
import com.product.yiqianzhuang.model.CurrentUser;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.dialog.EditInfoDialog;
import com.product.yiqianzhuang.widget.dialog.LoadingDialog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息详情界面
 */
@SuppressLint("NewApi")
public class PersonalInfoActivity extends BaseActivity {

	/**
	 * Stays null until the first load succeeds. Listeners that can fire earlier return early when
	 * it is null.
	 */
	CurrentUser info;
	ProgressBar progressBar;
	LinearLayout infoLayout;
	private Button backButton;
	public TextView nameText, phoneText, emailText, cityText, qqText, agencyText, sexText, identityCardText, alterAgencyText, alterPersonalText, auditText, authorizedText;
	public TextView agencyTypeText;
	private TextView headpicText;
	TextView signatureText;
	private TextView bankBindText;
	/**
	 * Starts as false. While it is false, refreshView rewrites the contact, identity and agency
	 * texts from info.
	 */
	private boolean cityLoaded;
	/**
	 * Created at the end of onCreate. It is shown only while a QQ or email change is being saved.
	 */
	LoadingDialog loadingDialog;
	/**
	 * Points at the most recently created screen. It is set in onCreate and cleared in onDestroy.
	 */
	public static PersonalInfoActivity instance;
	/**
	 * Set by the QQ and email listeners just before showEditDialog. It chooses the dialog's title,
	 * input type and prefilled value, and EditConfirmListener reads it again on confirm.
	 */
	boolean isQqEdit;
	/**
	 * Set when a child screen reports a change. On exit it becomes result code 1001 so the caller
	 * can refresh.
	 */
	boolean resultChanged = false;

	/**
	 * Returns the static instance. It is null until onCreate has run, and after that screen is destroyed.
	 */
	public static PersonalInfoActivity getInstance() {
		return instance;
	}

	@SuppressLint("NewApi")
	private void loadPersonalInfo() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cityFlag", true);
		params.put("companyFlag", true);

		LoadPersonalInfoTask loadTask = new LoadPersonalInfoTask(this, this, params, true);
		String urlString = AppConfig2.getBaseUrl(this) + "/do/salesman/personal/query-personal-info2";
		// executeOnExecutor with THREAD_POOL_EXECUTOR runs this load in parallel instead of
		// queuing it on the default serial executor. That method needs API 11, hence the NewApi
		// suppression.
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString);
	}

	final void showEditDialog() {
		EditInfoDialog editDialog = new EditInfoDialog(this);
		// The dialog is shown first and then configured through its views. Its current text (the
		// displayed QQ or email) becomes the starting input.
		editDialog.show();
		EditText editText = editDialog.getEditText();
		if (isQqEdit) {
			editDialog.getTitleView().setText("请输入QQ号");
			// For QQ the keyboard is limited to digits. Email keeps the edit box's default input
			// type.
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
		Log.i("PersonalInfo", "isPartner=" + info.getIsPartner() + "coproductNumber" + info.getCoproductNumber());
		signatureText.setText(info.getSignature());
		String headpicUrl = info.getHeadpicUrl();
		// An empty URL means no head photo, so the row offers 上传. Any other value shows 已上传.
		if (headpicUrl.equals("")) {
			headpicText.setText("上传");
		} else {
			headpicText.setText("已上传");
		}
		// Bank status 0 means the card is bound. For example, 0 shows 已绑定 and 1 shows 未绑定.
		bankBindText.setText(info.getBankBindStatus() == 0 ? "已绑定" : "未绑定");
		// The bank listener is attached here, not in onCreate, so the row reacts only after info
		// exists. Its handler reads info without a null check, and each refresh replaces the
		// listener.
		bankBindText.setOnClickListener(new BindBankClickListener(this));
		if (!cityLoaded) {
			qqText.setText(info.getQq());
			phoneText.setText(info.getPhone());
			emailText.setText(info.getEmail());
			nameText.setText(info.getRealName());
			cityText.setText(info.getCity());
			agencyText.setText(info.getAgency()); // 所属机构
			sexText.setText(info.getSex() == 1 ? "男" : "女");
			identityCardText.setText(info.getIdcardNumber());
		}
		// Audit status codes: 1 is 待审核, 2 is 正常, 3 is 无效. Any other value, such as 0, shows 未提交.
		// The authorized status below uses the same mapping.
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

		// Agency type codes 1 to 6 map to fixed names. Any other value shows 未知.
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
		// Result 111 carries the edited identity data. It is matched on result code alone,
		// whatever the request code was. Missing extras fall back to sex 1 (shown as 男) and status
		// 1 (待审核). Both the audit status and the authorized status take the same "status" extra.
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
		// Result 112 reloads everything from the server instead of patching info from extras.
		if (resultCode == 112) {
			loadPersonalInfo();
		}
		// A new head photo only marks the change for the caller. The head photo text is not
		// refreshed here.
		if (requestCode == 100 && resultCode == 123) {
			resultChanged = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that getInstance returns this screen as soon as it is being built.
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
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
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
		// The load starts before loadingDialog exists. This is fine because only the QQ and email
		// edits, which need info or user input first, use that dialog.
		loadPersonalInfo();
		loadingDialog = new LoadingDialog(this, R.style.transparentDialog);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points here, so destroying an older screen doesn't wipe a newer
		// one's reference.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors BackClickListener: it reports 1001 if something changed and then finishes.
		// Returning true consumes the key, so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (resultChanged) {
				setResult(1001);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 读取个人信息：成功后显示资料
	 */
	private static class LoadPersonalInfoTask extends HttpPostTask {
		private final PersonalInfoActivity activity;

		LoadPersonalInfoTask(Context context, PersonalInfoActivity activity, Map<String, Object> params, boolean showProgress) {
			super(context, params, showProgress, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			// Expects datas to be a JSONObject. info is replaced on every successful load,
			// including the reload triggered by result 112.
			activity.info = CurrentUser.fromJson((JSONObject) datas);
			activity.progressBar.setVisibility(View.GONE);
			activity.infoLayout.setVisibility(View.VISIBLE);
			activity.refreshView();
		}

		@Override
		protected void onFail(String message) {
			// On failure only the spinner is hidden. infoLayout keeps its current visibility, so
			// the info layout does not appear after a failed first load.
			activity.progressBar.setVisibility(View.GONE);
			super.onFail(message);
		}
	}

	/**
	 * 返回：有改动时告诉调用者(1001)
	 */
	private static class BackClickListener implements View.OnClickListener {
		private final PersonalInfoActivity activity;

		BackClickListener(PersonalInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.resultChanged) {
				activity.setResult(1001);
			}
			activity.finish();
		}
	}

	/**
	 * 修改QQ号
	 */
	private static class QqClickListener implements View.OnClickListener {
		private final PersonalInfoActivity activity;

		QqClickListener(PersonalInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.isQqEdit = true;
			activity.showEditDialog();
		}
	}

	/**
	 * 修改邮箱
	 */
	private static class EmailClickListener implements View.OnClickListener {
		private final PersonalInfoActivity activity;

		EmailClickListener(PersonalInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.isQqEdit = false;
			activity.showEditDialog();
		}
	}

	/**
	 * 确定输入的QQ号或邮箱：邮箱填了就要合格式，然后保存到服务器
	 */
	private static class EditConfirmListener implements View.OnClickListener {
		private final PersonalInfoActivity activity;
		private final EditText editText;
		private final EditInfoDialog dialog;

		EditConfirmListener(PersonalInfoActivity activity, EditText editText, EditInfoDialog dialog) {
			this.activity = activity;
			this.editText = editText;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			String text = editText.getText().toString().trim();
			boolean isQq = activity.isQqEdit;
			// Only email is format-checked, and an empty value is allowed so the field can be
			// cleared. For example, "abc" shows the error and keeps the dialog open, while "" is
			// sent.
			if (!isQq && !"".equals(text) && !AppConfig2.isEmail(text)) {
				Toast.makeText(activity, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			dialog.dismiss();
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The parameter key follows the edit mode, so each request changes exactly one field.
			params.put(isQq ? "qq" : "email", text);
			activity.loadingDialog.show();
			new ModifyInfoTask(activity, params, isQq, text)
					.execute(AppConfig2.getBaseUrl(activity) + "/do/salesman/personal/modify-personal-myself");
		}
	}

	/**
	 * 保存QQ号或邮箱：成功后显示新值
	 */
	private static class ModifyInfoTask extends HttpPostTask {
		private final PersonalInfoActivity activity;
		/**
		 * The mode and text are captured at confirm time. A later click that flips
		 * activity.isQqEdit cannot change which view this result updates.
		 */
		private final boolean isQq;
		private final String value;

		ModifyInfoTask(PersonalInfoActivity activity, HashMap<String, Object> params, boolean isQq, String value) {
			super(activity, params, false, null);
			this.activity = activity;
			this.isQq = isQq;
			this.value = value;
		}

		@Override
		protected void onSuccess(Object datas) {
			activity.loadingDialog.dismiss();
			if (isQq) {
				activity.qqText.setText(value);
				// The view is updated even if info is still null. info is patched only when it
				// exists, so the next refreshView keeps the new value.
				if (activity.info != null) {
					activity.info.setQq(value);
				}
			} else {
				activity.emailText.setText(value);
				if (activity.info != null) {
					activity.info.setEmail(value);
				}
			}
			Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onFail(String message) {
			activity.loadingDialog.dismiss();
			super.onFail(message);
		}
	}

	/**
	 * 修改身份资料：结果以111带回
	 */
	private static class AlterPersonalClickListener implements View.OnClickListener {
		private final PersonalInfoActivity activity;

		AlterPersonalClickListener(PersonalInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.info == null) {
				return;
			}
			Intent intent = new Intent(activity, PersonalMsgActivity.class);
			intent.putExtra("realName", activity.info.getRealName());
			intent.putExtra("identityCard", activity.info.getIdcardNumber());
			// Request code 101 is never checked in onActivityResult. That screen's outcome is
			// recognized only by result code 111.
			activity.startActivityForResult(intent, 101);
		}
	}

	/**
	 * 修改机构认证：成功后以112重新读取
	 */
	private static class AlterAgencyClickListener implements View.OnClickListener {
		private final PersonalInfoActivity activity;

		AlterAgencyClickListener(PersonalInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.info == null) {
				return;
			}
			Intent intent = new Intent(activity, AgenciesCertifiedActivity.class);
			intent.putExtra("name", activity.info.getRealName());
			intent.putExtra("agency", activity.info.getAgency());
			intent.putExtra("city", activity.info.getCity());
			// The agency screen's outcome is recognized by result code 112, which reloads the
			// profile, not by this request code.
			activity.startActivityForResult(intent, 102);
		}
	}

	/**
	 * 头像：换了头像时以123回来(请求100)
	 */
	private static class HeadpicClickListener implements View.OnClickListener {
		private final PersonalInfoActivity activity;

		HeadpicClickListener(PersonalInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Request 100 is the only request code that onActivityResult checks, paired there with
			// result 123.
			activity.startActivityForResult(new Intent(activity, HeadPhotoActivity.class), 100);
		}
	}

	/**
	 * 自我介绍
	 */
	private static class SignatureClickListener implements View.OnClickListener {
		private final PersonalInfoActivity activity;

		SignatureClickListener(PersonalInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.info == null) {
				return;
			}
			Intent intent = new Intent(activity, PersonalSignatureActivity.class);
			intent.putExtra("signature", activity.info.getSignature());
			activity.startActivityForResult(intent, 103);
		}
	}

	/**
	 * 银行卡：已绑定时看卡，未绑定时去绑定
	 */
	private static class BindBankClickListener implements View.OnClickListener {
		private final PersonalInfoActivity activity;

		BindBankClickListener(PersonalInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, BankCardActivity.class);
			// The flag is true when status 0 (bound), so the bank screen shows the card instead of
			// the binding form.
			intent.putExtra("isbind", activity.info.getBankBindStatus() == 0);
			activity.startActivityForResult(intent, 104);
		}
	}
}
