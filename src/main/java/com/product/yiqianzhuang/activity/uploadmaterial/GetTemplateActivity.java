package com.product.yiqianzhuang.activity.uploadmaterial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.data.UserSession;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class GetTemplateActivity extends BaseActivity {

   EditText emailEdit;
   Button closeButton;
   TemplateData templateList;
   com.product.yiqianzhuang.widget.dialog.LoadingDialog loadingDialog;
	boolean isActive = true;
	private int orderId;
    private ListView templateListView;
    TemplateAdapter templateAdapter;
    private ResultCallback templateCallback = new TemplateCallback(this);
    private ResultCallback sendCallback = new SendCallback(this);

    /**
     * The email is checked first, and an invalid one ends the check there. The method returns true
     * only when the email is valid and at least one template item is selected. A toast duration of
     * 0 is Toast.LENGTH_SHORT.
     */
    final boolean isInputValid(){
        if(!AppConfig2.isValidEmail(emailEdit.getText().toString())){
            Toast.makeText(this, "邮箱格式不正确或者为空.", 0).show();
            return false;
        }else {
            ArrayList items = templateList.getItems();
            boolean isSelected = false;
            for (int i = 0; i < items.size(); i++){
                if (((TemplateItem) items.get(i)).isSelected())
                   isSelected = true;
            }
            if (!isSelected){
                Toast.makeText(this, "请选择模板.", 0).show();
            }else{

                return true;
            }


        }
        return false;
    }
    private void showTemplates(TemplateData templateData){
        // A non-null, non-empty email from the template data wins; otherwise the session email is
        // used.
        if(templateData.getEmail() != null && !templateData.getEmail().equals(""))
            emailEdit.setText(templateData.getEmail());
        else
            emailEdit.setText(UserSession.getInstance(this).getEmail());
      templateAdapter = new TemplateAdapter(this,templateData.getItems());
      templateListView.setAdapter(templateAdapter);
      templateListView.setDividerHeight(0);
      templateListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
      templateListView.setOnItemClickListener(new TemplateItemClickListener(this, templateData));
    }
    private void initViews(){
        Intent intent = getIntent();
        orderId = intent.getIntExtra("orderid", -1);


}
    private void initViews26(){
        templateListView= (ListView)findViewById(R.id.lv_template);
        emailEdit= (EditText)findViewById(R.id.et_gettemplate);
        closeButton = (Button)findViewById(R.id.btn_close);
    }

    private void initDialog(){
        // Created before loadTemplates starts the request.
        loadingDialog = new com.product.yiqianzhuang.widget.dialog.LoadingDialog(this, R.style.transparentDialog);
        loadTemplates();
    }
    private void setupTitleBar(){
        setupHeader();
        // Reads the field as it is now, so the button shows only if the email is already filled in
        // at this point.
        if(!emailEdit.getText().toString().equals(""))
            closeButton.setVisibility(View.VISIBLE);

    }

    private void bindListeners(){
        emailEdit.addTextChangedListener(new EmailTextWatcher(this));
        closeButton.setOnClickListener(new CloseClickListener(this));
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
        new TemplateTask(GetTemplateActivity.this, params, true, templateCallback).execute(new String[] { AppConfig2.getBaseUrl() + "/do/salesman/template/lender-template" });
    }

    final void sendTemplateFiles(){
        // Builds a comma-separated list of the selected names with no leading or trailing comma.
        // Selecting "A" and "C" out of "A", "B", "C" gives "A,C".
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
        params.put("toEmails", emailEdit.getText().toString());
        params.put("orderId", orderId);
        new HttpPostTask(GetTemplateActivity.this, params, true, sendCallback).execute(new String[]{AppConfig2.getBaseUrl() + "/do/salesman/template/template-file-send"});
    }
    final  void  showSendConfirm(){
        // isActive is cleared in onDestroy, so a call arriving after that opens no dialog on the
        // destroyed activity.
        if(isActive){
            final com.product.yiqianzhuang.widget.dialog.MessageDialog confirmDialog = new com.product.yiqianzhuang.widget.dialog.MessageDialog(this);
            confirmDialog.show();
            confirmDialog.setTitle("提示");
            confirmDialog.setConfirmOnly();
            confirmDialog.setMessage("你选择的模板会在3分钟内会发送到你的邮箱，请注意查收!");
            confirmDialog.setOnConfirmListener(new SendConfirmClickListener(this, confirmDialog));
        }
    }
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_gettemplate);
        // orderId must be read before initDialog, which starts loadTemplates. The views from
        // initViews26 must exist before setupTitleBar and bindListeners use them.
        initViews();
        initViews26();
        initDialog();
        setupTitleBar();
        bindListeners();
    }
    @Override
    protected void onDestroy() {
    	// Cleared before super.onDestroy, so from this point showSendConfirm does nothing.
    	isActive = false;
    	super.onDestroy();
    }
    
}
