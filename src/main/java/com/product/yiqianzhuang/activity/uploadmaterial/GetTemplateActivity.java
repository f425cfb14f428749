/*
 * Lets the user pick template documents for an order and send them by email. On creation it posts
 * the order id to the lender-template endpoint, and the response becomes a TemplateData. Its email
 * fills the email field, or the session user's email when it is blank, and its items fill a
 * checkbox list. Tapping a row flips that item's selected flag and redraws the list. The right
 * header button checks the email and the selection, then posts the selected names joined by
 * commas, the email and the order id to the send endpoint; on success a one-button dialog appears
 * whose button closes the activity.
 */
package com.product.yiqianzhuang.activity.uploadmaterial;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.dialog.LoadingDialog;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTemplateActivity extends BaseActivity {

   EditText emailEdit;
   Button closeButton;
   /**
    * Null until the template response arrives. ConfirmClickListener checks this before validating,
    * because isInputValid reads its items.
    */
   TemplateData templateList;
   LoadingDialog loadingDialog;
	/**
	 * Cleared in onDestroy; showSendConfirm shows nothing once it is false.
	 */
	boolean isActive = true;
	private int orderId;
    private ListView templateListView;
    TemplateAdapter templateAdapter;
    private ResultCallback templateCallback = new TemplateCallback(this);
    private ResultCallback sendCallback = new SendCallback(this);

    /**
     * The email is checked first, and an invalid one ends the check there. The method returns true
     * only when the email is valid and at least one template item is selected.
     */
    final boolean isInputValid(){
        if(!AppConfig2.isEmail(emailEdit.getText().toString())){
            Toast.makeText(this, "邮箱格式不正确或者为空.", Toast.LENGTH_SHORT).show();
            return false;
        }else {
            ArrayList items = templateList.getItems();
            boolean isSelected = false;
            // Any one selected item is enough; the loop still scans every item.
            for (int i = 0; i < items.size(); i++){
                if (((TemplateItem) items.get(i)).isSelected())
                   isSelected = true;
            }
            if (!isSelected){
                Toast.makeText(this, "请选择模板.", Toast.LENGTH_SHORT).show();
            }else{

                return true;
            }


        }
        return false;
    }
    private void showTemplates(TemplateData templateData){
        // The email from the response is used when it is non-empty; otherwise the signed-in user's
        // email from UserSession fills the field.
        if(templateData.getEmail() != null && !templateData.getEmail().equals(""))
            emailEdit.setText(templateData.getEmail());
        else
            emailEdit.setText(UserSession.getInstance(this).getEmail());
      templateAdapter = new TemplateAdapter(this,templateData.getItems());
      templateListView.setAdapter(templateAdapter);
      templateListView.setDividerHeight(0);
      templateListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
      // The listener toggles items of the same TemplateData the adapter shows, so the toggle and
      // the redraw act on one list.
      templateListView.setOnItemClickListener(new TemplateItemClickListener(this, templateData));
    }
    private void readIntentExtras(){
        Intent intent = getIntent();
        // -1 when the Intent has no orderid extra; the value is sent as it is with both requests.
        orderId = intent.getIntExtra("orderid", -1);


}
    private void initViews(){
        templateListView= (ListView)findViewById(R.id.lv_template);
        emailEdit= (EditText)findViewById(R.id.et_gettemplate);
        closeButton = (Button)findViewById(R.id.btn_close);
    }

    /**
     * Creates the loading dialog and starts the template request, so readIntentExtras must already
     * have set orderId.
     */
    private void initDialog(){
        loadingDialog = new LoadingDialog(this, R.style.transparentDialog);
        loadTemplates();
    }
    private void setupTitleBar(){
        setupHeader();
        // Shows the clear button only if the email field already holds text; EmailTextWatcher
        // handles later changes.
        if(!emailEdit.getText().toString().equals(""))
            closeButton.setVisibility(View.VISIBLE);

    }

    private void bindListeners(){
        emailEdit.addTextChangedListener(new EmailTextWatcher(this));
        closeButton.setOnClickListener(new CloseClickListener(this));
        // The right header button, labeled in setupHeader, is the confirm action.
        getRightButton().setOnClickListener(new ConfirmClickListener(this));
    }
    private void setupHeader(){
        setTitleText("获取模板");
        initBackButton();
        getRightButton().setText("确认");
    }

    final void loadTemplates(){
        HashMap params = new HashMap();
        params.put("orderId", orderId);
        new TemplateTask(this, params, true, templateCallback).execute(AppConfig2.getBaseUrl() + "/do/salesman/template/lender-template");
    }

    final void sendTemplateFiles(){
        // Joins the names of selected items with commas, adding a comma only once the buffer holds
        // something. Example: items A, B and C with A and C selected give "A,C".
        StringBuffer templateTypes = new StringBuffer("");
        for (int i = 0; i < templateList.getItems().size(); i++){
            if (((TemplateItem) templateList.getItems().get(i)).isSelected()){
                if (!templateTypes.toString().equals(""))
                {
                    templateTypes.append(",");
                }
                templateTypes.append(((TemplateItem) templateList.getItems().get(i)).getName());
            }
        }
        HashMap params = new HashMap();
        params.put("templateTypes", templateTypes);
        // The email is sent as typed; ConfirmClickListener runs isInputValid on it before this
        // method is called.
        params.put("toEmails", emailEdit.getText().toString());
        params.put("orderId", orderId);
        // SendCallback uses the result only as a success signal and ignores its content.
        new HttpPostTask(this, params, true, sendCallback).execute(AppConfig2.getBaseUrl() + "/do/salesman/template/template-file-send");
    }
    final  void  showSendConfirm(){
        // Nothing is shown once onDestroy has cleared isActive.
        if(isActive){
            final MessageDialog confirmDialog = new MessageDialog(this);
            confirmDialog.show();
            confirmDialog.setDialogTitle("提示");
            confirmDialog.setSingleButton();
            confirmDialog.setDialogMessage("你选择的模板会在3分钟内会发送到你的邮箱，请注意查收!");
            confirmDialog.setPositiveButton(new SendConfirmClickListener(this, confirmDialog));
        }
    }
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_gettemplate);
        // orderId must be read before initDialog, which starts loadTemplates. The views from
        // initViews must exist before setupTitleBar and bindListeners use them.
        readIntentExtras();
        initViews();
        initDialog();
        setupTitleBar();
        bindListeners();
    }
    @Override
    protected void onDestroy() {
    	// Cleared before super.onDestroy, so callbacks that arrive later see the activity as gone.
    	isActive = false;
    	super.onDestroy();
    }
    

    /** 订单所申请产品的模板和经纪人的邮箱 */
    private static class TemplateData {
        private final String email;
        private final ArrayList items = new ArrayList();

        /**
         * optString gives an empty string when email is missing. A missing templates array leaves
         * items empty, because the loop condition checks for null first.
         */
        TemplateData(JSONObject json) {
            email = json.optString("email");
            JSONArray list = json.optJSONArray("templates");
            for (int i = 0; list != null && i < list.length(); i++) {
                items.add(new TemplateItem(list.optJSONObject(i).optString("name")));
            }
        }

        String getEmail() {
            return email;
        }

        ArrayList getItems() {
            return items;
        }
    }

    /** 一个模板：名称，是否选中 */
    private static class TemplateItem {
        private final String name;
        /**
         * Starts false, so no template is selected until the user taps it.
         */
        private boolean selected;

        TemplateItem(String name) {
            this.name = name;
        }

        String getName() {
            return name;
        }

        boolean isSelected() {
            return selected;
        }

        void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /** 查询模板：把datas读成TemplateData交给回调 */
    private static class TemplateTask extends HttpPostTask {
        private final ResultCallback resultCallback;

        TemplateTask(Context context, Map params, boolean showProgress, ResultCallback callback) {
            super(context, params, showProgress, callback);
            this.resultCallback = callback;
        }

        @Override
        protected void onSuccess(Object datas) {
            // datas is cast to a JSONObject and wrapped in TemplateData before it reaches
            // TemplateCallback.
            resultCallback.onSuccess(new TemplateData((JSONObject) datas));
        }
    }

    /** 模板到了：显示邮箱和模板 */
    private static class TemplateCallback implements ResultCallback {
        private final GetTemplateActivity activity;

        TemplateCallback(GetTemplateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object object) {
            // Stored before showTemplates, so the confirm button can validate against it.
            activity.templateList = (TemplateData) object;
            activity.showTemplates(activity.templateList);
        }
    }

    /** 发送成功：提示查收 */
    private static class SendCallback implements ResultCallback {
        private final GetTemplateActivity activity;

        SendCallback(GetTemplateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object object) {
            activity.showSendConfirm();
        }
    }

    /** 提示框确定：离开 */
    private static class SendConfirmClickListener implements View.OnClickListener {
        private final GetTemplateActivity activity;
        private final MessageDialog dialog;

        SendConfirmClickListener(GetTemplateActivity activity, MessageDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Dismisses the dialog before finishing the activity.
            dialog.dismiss();
            activity.finish();
        }
    }

    /** 邮箱有字时显示清除按钮 */
    private static class EmailTextWatcher implements TextWatcher {
        private final GetTemplateActivity activity;

        EmailTextWatcher(GetTemplateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs for typed text and for setText calls alike, including CloseClickListener's
            // clearing and the email filled in by showTemplates, so the button hides whenever the
            // field becomes empty.
            activity.closeButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** 清除邮箱 */
    private static class CloseClickListener implements View.OnClickListener {
        private final GetTemplateActivity activity;

        CloseClickListener(GetTemplateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.emailEdit.setText("");
        }
    }

    /** 确认：邮箱和模板无误时发送 */
    private static class ConfirmClickListener implements View.OnClickListener {
        private final GetTemplateActivity activity;

        ConfirmClickListener(GetTemplateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Before the templates arrive, templateList is null and the tap does nothing, with no
            // toast.
            if (activity.templateList != null && activity.isInputValid()) {
                activity.sendTemplateFiles();
            }
        }
    }

    /** 点一个模板：选中或取消 */
    private static class TemplateItemClickListener implements AdapterView.OnItemClickListener {
        private final GetTemplateActivity activity;
        private final TemplateData templateData;

        TemplateItemClickListener(GetTemplateActivity activity, TemplateData templateData) {
            this.activity = activity;
            this.templateData = templateData;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TemplateItem item = (TemplateItem) templateData.getItems().get(position);
            // Flips the flag only in the model; notifyDataSetChanged then redraws the checkbox
            // from it.
            item.setSelected(!item.isSelected());
            activity.templateAdapter.notifyDataSetChanged();
        }
    }

    /** 模板列表：名称和选中框 */
    private static class TemplateAdapter extends BaseAdapter {
        private final GetTemplateActivity activity;
        private final ArrayList items;

        TemplateAdapter(GetTemplateActivity activity, ArrayList items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : View.inflate(activity, R.layout.item_template, null);
            TemplateItem item = (TemplateItem) items.get(position);
            ((TextView) view.findViewById(R.id.tv_templatename)).setText(item.getName());
            ((CheckBox) view.findViewById(R.id.cb_template)).setChecked(item.isSelected());
            return view;
        }
    }
}
