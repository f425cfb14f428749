/*
 * Edits a customer's remark. The starting intent supplies a flag, the customer id and, for flag 1,
 * the current remark, which is pre-filled into the text box. Tapping save in the title bar posts
 * customerId and the trimmed remark to the remark endpoint. On success the activity returns the
 * remark under info with result code 121 and finishes.
 */
package com.product.yiqianzhuang.activity.customermanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;

import java.util.HashMap;

public class AddCustomerInfoActivity extends BaseActivity
{

    private long customerId;
    private int flag;
    String info;
    EditText remarkInput;

    private void readIntent()
    {
        Intent intent = getIntent();
        if(intent != null)
        {
            // flag decides which extras are read: 2 reads customerId and 1 reads customerId and the
            // current remark. With any other value, customerId stays 0 and info stays null.
            flag = intent.getIntExtra("flag", -1);
            if(flag == 2)
            {
                customerId = intent.getLongExtra("customerId", 0);
            }
            else if(flag == 1)
            {
                customerId = intent.getLongExtra("customerId", 0);
                info = intent.getStringExtra("info");
            }
        }
    }

    private void bindListeners()
    {
        // The save control is the title bar's right button, labelled and coloured in initTitle.
        getRightButton().setOnClickListener(new CommitClickListener(AddCustomerInfoActivity.this));
    }

    private void bindViews()
    {
        remarkInput = (EditText)findViewById(R.id.edit_info);
        // Pre-fills only for flag 1 and only with a non-empty remark; otherwise the box keeps
        // whatever the layout gives it.
        if(flag == 1 && info != null && !info.equals(""))
        {
            remarkInput.setText(info);
        }
    }

    private void initTitle()
    {
        initBackButton();
        setTitleText("修改备注");
        getRightButton().setText("保存");
        getRightButton().setTextColor(getResources().getColor(R.color.main_color));
    }

    /**
     * The remark arrives already trimmed from CommitClickListener, and customerId is whatever
     * readIntent stored, 0 if it found none.
     */
    protected void submitRemark(String remark)
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        HttpPostTask httpTask = new HttpPostTask(AddCustomerInfoActivity.this, params, true,new RemarkSubmitCallback(AddCustomerInfoActivity.this));
        params.put("customerId", customerId);
        params.put("remark", remark);

        httpTask.execute(AppConfig2.getBaseUrl(AddCustomerInfoActivity.this)+"/do/customer/controller/remark");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_addcustomer_info);
        readIntent();
        initTitle();
        // This reads flag and info, so it must stay after readIntent.
        bindViews();
        bindListeners();
    }

    /**
     * 保存：提交输入的备注
     */
    private static class CommitClickListener implements View.OnClickListener
    {
        private final AddCustomerInfoActivity activity;

        CommitClickListener(AddCustomerInfoActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            activity.submitRemark(activity.remarkInput.getText().toString().trim());
        }
    }

    /**
     * 备注保存成功：把备注带回客户详情（结果码121）并关闭
     */
    private static class RemarkSubmitCallback implements ResultCallback
    {
        private final AddCustomerInfoActivity activity;

        RemarkSubmitCallback(AddCustomerInfoActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object object)
        {
            Intent intent = new Intent();
            // The returned remark is read again from the input and trimmed the same way as when it
            // was submitted.
            intent.putExtra("info", activity.remarkInput.getText().toString().trim());
            activity.setResult(121, intent);
            activity.finish();
        }
    }
}
