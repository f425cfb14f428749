/*
 * Collects a new customer's details on one form and posts them to the customer-info-submit-2
 * endpoint. Taps on the type, estate and car toggles write codes into int fields and call
 * updateTypeSelection, which restyles the tapped pair and, for the type, shows the personal or
 * company extra section. List dialogs filled from a CustomerLists instance store the chosen index
 * in fields such as groupId, maritalStatus, unitNatureId and industryTypeId, and show the chosen
 * label in a TextView. Picking a phone contact comes back with result code 110 and fills the name
 * and a digits-only number. Submitting runs validateInput, then fillParams plus the personal or
 * company extras, and after a successful post a dialog ends the activity with result code 114.
 */
package com.product.yiqianzhuang.activity.customermanager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerInfo;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerLists;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.dialog.ListDialog;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;

import java.util.HashMap;

public class AddCustomerActivity extends BaseActivity
{
    private TextView companyTypeView;
    private TextView personalTypeView;
    private RelativeLayout groupLayout;
    private EditText nameInputView;
    private EditText phoneInput;
    /**
     * Source of every option list shown in the pick dialogs; it is created in onCreate, so it is
     * null before then.
     */
    private CustomerLists customerModel;
    private RelativeLayout workLayout;
    protected int industryType;
    protected int unitNature;
    private LinearLayout personalExtraLayout;
    private TextView estateExistView;
    private TextView estateNoExistView;
    private TextView carExistView;
    private TextView carNoExistView;
    private RelativeLayout maritalLayout;
    private RelativeLayout serviceLayout;
    private LinearLayout companyExtraLayout;

    /**
     * Codes passed to updateTypeSelection, all six distinct. Because they are final fields with
     * constant initializers they are compile-time constants, which is what lets them serve as case
     * labels. personalType and companyType also double as the clientType values sent in the
     * request.
     */
    private final int personalType = 1;
    /**
     * 0 until a type is tapped, then 1 for personal or 2 for company; fillParams leaves the key
     * out while it is 0.
     */
    int clientType;
    private final int companyType = 2;
    /**
     * Set together with clientType by the two type listeners; validateInput refuses to submit
     * while it is false.
     */
    boolean isTypeChosen = false;

    private ImageView addCustomerButton;
    /**
     * Restyle codes only; ownHousing and ownCar themselves are stored as 1 or 2, not as these
     * values.
     */
    private final int estateExist = 10;
    private final int estateNoExist = 11;
    private final int carExist = 14;
    private final int carNoExist = 15;
    /**
     * ownHousing and ownCar are 0 while unset, 1 for has and 2 for has not; 0 keeps them out of
     * the request.
     */
    int ownHousing;
    int ownCar;
    /**
     * One-based id from GroupPickListener (position + 1). fillParams always sends it, and
     * validateInput first demands a group label.
     */
    int groupId;
    TextView groupView;
    TextView workView;
    TextView serviceView;
    private EditText monthlyPayInput;
    private EditText businessLicenceInput;
    private EditText monthlyInput;
    private EditText idCardInput;
    /**
     * Zero-based list positions, so 0 is a real choice; each is sent only when its matching
     * TextView shows a label.
     */
    int industryTypeId;
    int unitNatureId;
    TextView maritalView;
    /**
     * Zero-based index into getMaritalStatusOptions, set by MaritalPickListener.
     */
    int maritalStatus;
    private EditText wishLoanInput;
    Long customerId;
    
    /**
     * 验证输入
     */
    final boolean validateInput()
    {
        // 验证客户类型
        if(!isTypeChosen)
        {
            // The checks run in order and stop at the first failure with a single toast, so only
            // one problem is reported per tap.
            Toast.makeText(AddCustomerActivity.this, "请选择客户类型", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 验证客户姓名
        if(nameInputView.getText().toString().equals(""))
        {
            Toast.makeText(AddCustomerActivity.this, "请输入客户姓名", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if( !AppConfig2.isChinese(nameInputView.getText().toString()))
        {
            Toast.makeText(AddCustomerActivity.this, "客户姓名只能为2~5个中文字符", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(nameInputView.getText().toString().length() >= 2
                && nameInputView.getText().toString().length() <= 5)
        {
            // Lengths 2 to 5 pass through this empty branch: a 2-character name goes on to the
            // group check, while a 6-character name falls to the else below with the same message.
            ;
        }
        else
        {
            Toast.makeText(AddCustomerActivity.this, "客户姓名只能为2~5个中文字符", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The group is checked through its label text rather than through groupId.
        if(this.groupView.getText().toString().equals(""))
        {
            Toast.makeText(AddCustomerActivity.this, "请选择分组", Toast.LENGTH_SHORT).show();
            return false;
        }
        else
        {
            ;
        }
        return true;
    }

    /**
     * Shown by both submit callbacks; its single button goes to SubmitConfirmClickListener, which
     * dismisses it and finishes with result 114.
     */
    final void showSuccessDialog()
    {
        MessageDialog dialog = new MessageDialog(AddCustomerActivity.this);
        dialog.show();
        dialog.setDialogTitle("提示");
        dialog.setDialogMessage("客户添加成功");
        dialog.setSingleButton();
        dialog.setPositiveButton("确定", new SubmitConfirmClickListener(AddCustomerActivity.this, dialog));
    }

    /**
     * Restyles one pair of toggle TextViews: the chosen one gets the choiced background and white
     * text, and its partner gets the plain background and black text. The two type codes also
     * switch which extra section is visible. A code with no case leaves every view untouched.
     */
    private void updateTypeSelection(int flag)
    {
        switch(flag)
        {
            case personalType:
                {
                    personalTypeView.setBackgroundResource(R.drawable.loan_personal_company_choiced);
                    personalTypeView.setTextColor(Color.WHITE);
                    companyTypeView.setBackgroundResource(R.drawable.loan_personal_company_background);
                    companyTypeView.setTextColor(Color.BLACK);
                    // After a type tap only the matching extra section stays visible, so the form
                    // shows either personal or company fields.
                    personalExtraLayout.setVisibility(View.VISIBLE);
                    companyExtraLayout.setVisibility(View.GONE);
                    break;
                }
            case companyType:
                {
                    companyTypeView.setBackgroundResource(R.drawable.loan_personal_company_choiced);
                    companyTypeView.setTextColor(Color.WHITE);
                    personalTypeView.setBackgroundResource(R.drawable.loan_personal_company_background);
                    personalTypeView.setTextColor(Color.BLACK);
                    companyExtraLayout.setVisibility(View.VISIBLE);
                    personalExtraLayout.setVisibility(View.GONE);
                    break;
                }
            case estateNoExist:
                {
                    estateNoExistView.setBackgroundResource(R.drawable.loan_personal_company_choiced);
                    estateNoExistView.setTextColor(Color.WHITE);
                    estateExistView.setBackgroundResource(R.drawable.loan_personal_company_background);
                    estateExistView.setTextColor(Color.BLACK);
                    break;
                }
            case estateExist:
                {
                    estateExistView.setBackgroundResource(R.drawable.loan_personal_company_choiced);
                    estateExistView.setTextColor(Color.WHITE);
                    estateNoExistView.setBackgroundResource(R.drawable.loan_personal_company_background);
                    estateNoExistView.setTextColor(Color.BLACK);
                    break;
                }
            case carNoExist:
                {
                    carNoExistView.setBackgroundResource(R.drawable.loan_personal_company_choiced);
                    carNoExistView.setTextColor(Color.WHITE);
                    carExistView.setBackgroundResource(R.drawable.loan_personal_company_background);
                    carExistView.setTextColor(Color.BLACK);
                    break;
                }
            case carExist:
                {
                    carExistView.setBackgroundResource(R.drawable.loan_personal_company_choiced);
                    carExistView.setTextColor(Color.WHITE);
                    carNoExistView.setBackgroundResource(R.drawable.loan_personal_company_background);
                    carNoExistView.setTextColor(Color.BLACK);
                    break;
                }
        }
    }
    
    /**
     * Puts the fields shared by personal and company customers into params; submitPersonal and
     * submitCompany add their own extras afterwards. Text values go in trimmed and only when
     * non-empty, except the name, which validateInput has already required.
     */
    private void fillParams(HashMap<String, Object> params)
    {
        // 姓名
        params.put("name", nameInputView.getText().toString().trim());

        // 身份证号
        if( !TextUtils.isEmpty(idCardInput.getText().toString().trim()))
        {
            // The ID number is read from idCardInput, which bindViews binds to applicant_id_new.
            params.put("idCard", idCardInput.getText().toString().trim());
        }
        // 手机号
        if( !TextUtils.isEmpty(phoneInput.getText().toString().trim()))
        {
            params.put("mobile", phoneInput.getText().toString().trim());
        }

        //婚姻状况
        if( !TextUtils.isEmpty(this.maritalView.getText().toString().trim()))
        {
            // maritalStatus is a zero-based index, so whether it is sent is judged by the label
            // text: a picked first entry is 0 and is still sent.
            params.put("maritalStatus", this.maritalStatus);
        }
        if( !TextUtils.isEmpty(this.wishLoanInput.getText().toString().trim()))
        {
            params.put("expectAmount", this.wishLoanInput.getText().toString().trim());
        }
        // Zero here means never set, so each of these three keys is omitted rather than sent as 0.
        if(clientType != 0)
        {
            params.put("clientType", clientType);
        }
        if(ownHousing !=0)
        {
            params.put("ownHousing", ownHousing);
        }
        if(ownCar !=0)
        {
            params.put("ownCar", ownCar);
        }
        // groupId and salesmanId are sent unconditionally; the salesman id comes from the current
        // UserSession.
        params.put("groupId", this.groupId);
        params.put("salesmanId", UserSession.getInstance(this).getSalesmanId());
    }

    /**
     * Looks up every view field in the inflated layout. It must run after inflateContent and
     * before bindListeners, which dereferences these fields.
     */
    private void bindViews()
    {
        addCustomerButton = (ImageView)findViewById(R.id.add_customer);
        // 分组
        groupLayout = (RelativeLayout)findViewById(R.id.layout_group_new);
        groupView = (TextView)findViewById(R.id.tv_group_new);

        // 客户姓名
        nameInputView = (EditText)findViewById(R.id.et_customer_input_name_new);

        // 手机号
        phoneInput = (EditText)findViewById(R.id.et_customer_input_phone_new);

        //身份证号
        idCardInput = (EditText)findViewById(R.id.applicant_id_new);
        // 类型
        personalTypeView = (TextView)findViewById(R.id.tv_customertype_personal_new);
        companyTypeView = (TextView)findViewById(R.id.tv_customertype_company_new);

        //房产
        estateExistView = (TextView)findViewById(R.id.tv_estate_exist_new);
        estateNoExistView = (TextView)findViewById(R.id.tv_estate_no_exist_new);

        //婚姻
        maritalLayout = (RelativeLayout)findViewById(R.id.layout_customer_marriage);
        maritalView = (TextView)findViewById(R.id.tv_customer_marriage);
        // 车辆
        carExistView = (TextView)findViewById(R.id.tv_car_exist_new);
        carNoExistView = (TextView)findViewById(R.id.tv_car_no_exist_new);

        //期望贷款金额
        wishLoanInput = (EditText)findViewById(R.id.wish_loan);
        //单位性质
        workView = (TextView)findViewById(R.id.tv_work);
        //月薪
        monthlyPayInput = (EditText)findViewById(R.id.add_monthly_pay);
        //营业
        businessLicenceInput = (EditText)findViewById(R.id.add_business_licence);
        //公司类型
        serviceView = (TextView)findViewById(R.id.tv_service);
        //月流水
        monthlyInput = (EditText)findViewById(R.id.add_monthly);
        // These two containers are what updateTypeSelection shows or hides for the two customer
        // types.
        personalExtraLayout = (LinearLayout)findViewById(R.id.personal_extra);
        workLayout = (RelativeLayout)findViewById(R.id.layout_work);

        companyExtraLayout = (LinearLayout)findViewById(R.id.company_extra);
        serviceLayout = (RelativeLayout)findViewById(R.id.layout_service);
    }

    private void initTitle()
    {
        // 标题
        initBackButton();
        setTitleText("添加客户信息");
    }

    /**
     * Each listener is a static nested class holding this activity, and it wires one control
     * either to the field it sets or to the dialog it opens.
     */
    private void bindListeners()
    {
        // The add_customer image starts the contact picker with request code 100.
        addCustomerButton.setOnClickListener(new ContactListClickListener(this));
        personalTypeView.setOnClickListener(new PersonalTypeClickListener(this));
        companyTypeView.setOnClickListener(new CompanyTypeClickListener(this));

        // 是否有房子
        estateExistView.setOnClickListener(new EstateExistClickListener(this));
        estateNoExistView.setOnClickListener(new EstateNoExistClickListener(this));
        //婚姻状态
        maritalLayout.setOnClickListener(new MaritalClickListener(this));

        //是否有车
        carExistView.setOnClickListener(new CarExistClickListener(this));
        carNoExistView.setOnClickListener(new CarNoExistClickListener(this));

        // 点击客户分组
        groupLayout.setOnClickListener(new GroupClickListener(this));
        //单位性质
        workLayout.setOnClickListener(new UnitNatureClickListener(this));
        //行业类型
        serviceLayout.setOnClickListener(new IndustryClickListener(this));

        // 提交
        findViewById(R.id.addinfo_submit).setOnClickListener(new SubmitInfoClickListener(this));
    }

    /**
     * Builds the personal request: the shared fields from fillParams, then the unit-nature index
     * and the wage when their views are filled. The two submit methods post to the same URL and
     * differ only in these extra keys and the clientType value.
     */
    protected void submitPersonal()
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        fillParams(params);

        if( !TextUtils.isEmpty(this.workView.getText().toString().trim()))
        {
            params.put("unitNatureNew", this.unitNatureId);
        }


        if( !TextUtils.isEmpty(this.monthlyPayInput.getText().toString().trim()))
        {
            params.put("wage", this.monthlyPayInput.getText().toString().trim());
        }

        // PersonalSubmitCallback shows the success dialog when the post succeeds.
        HttpPostTask httpTask = new HttpPostTask(AddCustomerActivity.this, params, true,new PersonalSubmitCallback(this));
        httpTask.execute(AppConfig2.getBaseUrl(this)+"/do/customer/manager/customer-info-submit-2");
    }

    /**
     * Company counterpart of submitPersonal: adds the business licence text, the industry-type
     * index and the monthly flow text, each only when non-empty.
     */
    protected void submitCompany()
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        fillParams(params);
        if( !TextUtils.isEmpty(this.businessLicenceInput.getText().toString().trim()))
        {
            params.put("businessLicenseRegistration", this.businessLicenceInput.getText().toString().trim());
        }
        if( !TextUtils.isEmpty(this.serviceView.getText().toString().trim()))
        {
            params.put("industryTypeNew", this.industryTypeId);
        }
        if( !TextUtils.isEmpty(this.monthlyInput.getText().toString().trim()))
        {
            params.put("flowingWater", this.monthlyInput.getText().toString().trim());
        }

        HttpPostTask httpTask = new HttpPostTask(AddCustomerActivity.this, params, true,new CompanySubmitCallback(this));
        httpTask.execute(AppConfig2.getBaseUrl(this)+"/do/customer/manager/customer-info-submit-2");
    }

    /**
     * Only result code 110 is handled, whatever the request code. It carries a CustomerInfo under
     * the key model, whose name and phone overwrite the inputs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(resultCode == 110)
        {
            CustomerInfo model = (CustomerInfo)data.getSerializableExtra("model");
            if(model != null)
            {
                nameInputView.setText(model.getName());
                String phone = model.getPhone();
                // 只保留号码中的数字
                String[] digits = phone.split("\\D");
                StringBuilder sb = new StringBuilder();
                for(int i = 0;i < digits.length;i++)
                {
                    sb.append(digits[i]);
                }
                phoneInput.setText(sb);
            }
        }
    }

    /**
     * Order matters: the layout is inflated before bindViews looks up views, customerModel exists
     * before any listener can open a dialog, and bindListeners needs the views already bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_add_customerinfo);
        bindViews();
        customerModel = new CustomerLists();
        initTitle();
        bindListeners();
    }

    /**
     * Reached from UnitNatureClickListener; the list comes from customerModel, and
     * UnitNaturePickListener stores the picked index and label.
     */
    protected void showUnitNatureDialog()
    {
        ListDialog dialog = new ListDialog(AddCustomerActivity.this);
        dialog.show();
        dialog.setItems(customerModel.getUnitNatureOptions());
        dialog.setOnItemSelectedListener(new UnitNaturePickListener(AddCustomerActivity.this, dialog));
    }

    /**
     * Reached from IndustryClickListener; IndustryPickListener stores the picked index in
     * industryTypeId and the label in serviceView.
     */
    protected void showIndustryDialog()
    {
        ListDialog dialog = new ListDialog(AddCustomerActivity.this);
        dialog.show();
        dialog.setItems(customerModel.getIndustryTypeOptions());
        dialog.setOnItemSelectedListener(new IndustryPickListener(AddCustomerActivity.this, dialog));
    }

    /**
     * Lists the housing options; HousingPickListener stores position + 1 in ownHousing and
     * restyles the estate pair.
     */
    protected void showOwnHousingDialog()
    {
        ListDialog dialog = new ListDialog(AddCustomerActivity.this);
        dialog.show();
        dialog.setItems(customerModel.getOwnHousingList());
        dialog.setOnItemSelectedListener(new HousingPickListener(AddCustomerActivity.this, dialog));
    }

    /**
     * Lists the car options; CarPickListener stores position + 1 in ownCar and restyles the car
     * pair.
     */
    protected void showOwnCarDialog()
    {
        ListDialog dialog = new ListDialog(AddCustomerActivity.this);
        dialog.show();
        dialog.setItems(customerModel.getOwnCarList());
        dialog.setOnItemSelectedListener(new CarPickListener(AddCustomerActivity.this, dialog));
    }

    /**
     * 从手机通讯录选一个联系人（选中后以结果码110带回姓名和号码）
     */
    private static class ContactListClickListener implements View.OnClickListener
    {
        private final AddCustomerActivity activity;

        ContactListClickListener(AddCustomerActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(activity, PhoneAddressListAcitivity.class);
            activity.startActivityForResult(intent, 100);
        }
    }

    /**
     * 客户类型：个人
     */
    private static class PersonalTypeClickListener implements View.OnClickListener
    {
        private final AddCustomerActivity activity;

        PersonalTypeClickListener(AddCustomerActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            // clientType and isTypeChosen are set together, so the type check in validateInput and
            // the branch in SubmitInfoClickListener agree.
            activity.clientType = activity.personalType;
            activity.isTypeChosen = true;
            activity.updateTypeSelection(activity.personalType);
        }
    }

    /**
     * 客户类型：企业
     */
    private static class CompanyTypeClickListener implements View.OnClickListener
    {
        private final AddCustomerActivity activity;

        CompanyTypeClickListener(AddCustomerActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            activity.clientType = activity.companyType;
            activity.isTypeChosen = true;
            activity.updateTypeSelection(activity.companyType);
        }
    }

    /**
     * 有房产（ownHousing 1）
     */
    private static class EstateExistClickListener implements View.OnClickListener
    {
        private final AddCustomerActivity activity;

        EstateExistClickListener(AddCustomerActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            // Stores the request code 1 while the restyle uses estateExist (10); the two numbering
            // schemes are separate.
            activity.ownHousing = 1;
            activity.updateTypeSelection(activity.estateExist);
        }
    }

    /**
     * 无房产（ownHousing 2）
     */
    private static class EstateNoExistClickListener implements View.OnClickListener
    {
        private final AddCustomerActivity activity;

        EstateNoExistClickListener(AddCustomerActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            activity.ownHousing = 2;
            activity.updateTypeSelection(activity.estateNoExist);
        }
    }

    /**
     * 有车（ownCar 1）
     */
    private static class CarExistClickListener implements View.OnClickListener
    {
        private final AddCustomerActivity activity;

        CarExistClickListener(AddCustomerActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            // ownCar 1 goes into the request, while carExist (14) only drives the restyle.
            activity.ownCar = 1;
            activity.updateTypeSelection(activity.carExist);
        }
    }

    /**
     * 无车（ownCar 2）
     */
    private static class CarNoExistClickListener implements View.OnClickListener
    {
        private final AddCustomerActivity activity;

        CarNoExistClickListener(AddCustomerActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            activity.ownCar = 2;
            activity.updateTypeSelection(activity.carNoExist);
        }
    }

    /**
     * 选择婚姻状况
     */
    private static class MaritalClickListener implements View.OnClickListener
    {
        private final AddCustomerActivity activity;

        MaritalClickListener(AddCustomerActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            // Builds the dialog inline rather than through a show method on the activity;
            // MaritalPickListener writes the index and label back.
            ListDialog dialog = new ListDialog(activity);
            dialog.show();
            dialog.setItems(activity.customerModel.getMaritalStatusOptions());
            dialog.setOnItemSelectedListener(new MaritalPickListener(activity, dialog));
        }
    }

    /**
     * 选择客户分组
     */
    private static class GroupClickListener implements View.OnClickListener
    {
        private final AddCustomerActivity activity;

        GroupClickListener(AddCustomerActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            // The options come from getGroupOptions; GroupPickListener turns the picked position
            // into a one-based groupId.
            ListDialog dialog = new ListDialog(activity);
            dialog.show();
            dialog.setItems(activity.customerModel.getGroupOptions());
            dialog.setOnItemSelectedListener(new GroupPickListener(activity, dialog));
        }
    }

    /**
     * 选择单位性质
     */
    private static class UnitNatureClickListener implements View.OnClickListener
    {
        private final AddCustomerActivity activity;

        UnitNatureClickListener(AddCustomerActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            activity.showUnitNatureDialog();
        }
    }

    /**
     * 选择行业类型
     */
    private static class IndustryClickListener implements View.OnClickListener
    {
        private final AddCustomerActivity activity;

        IndustryClickListener(AddCustomerActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            activity.showIndustryDialog();
        }
    }

    /**
     * 提交：检查通过后按客户类型提交个人或企业客户
     */
    private static class SubmitInfoClickListener implements View.OnClickListener
    {
        private final AddCustomerActivity activity;

        SubmitInfoClickListener(AddCustomerActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            if(activity.validateInput())
            {
                // After validateInput passes, clientType is 1 or 2, so the else branch means
                // company. A failed validation posts nothing.
                if(activity.clientType == activity.personalType)
                {
                    activity.submitPersonal();
                }
                else
                {
                    activity.submitCompany();
                }
            }
        }
    }

    /**
     * 个人客户提交成功
     */
    private static class PersonalSubmitCallback implements ResultCallback
    {
        private final AddCustomerActivity activity;

        PersonalSubmitCallback(AddCustomerActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object object)
        {
            // Personal and company submissions end the same way, in the shared success dialog.
            activity.showSuccessDialog();
        }
    }

    /**
     * 企业客户提交成功
     */
    private static class CompanySubmitCallback implements ResultCallback
    {
        private final AddCustomerActivity activity;

        CompanySubmitCallback(AddCustomerActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object object)
        {
            activity.showSuccessDialog();
        }
    }

    /**
     * 添加成功提示的确定：通知客户列表刷新（结果码114）并关闭
     */
    private static class SubmitConfirmClickListener implements View.OnClickListener
    {
        private final AddCustomerActivity activity;
        private final MessageDialog dialog;

        SubmitConfirmClickListener(AddCustomerActivity activity, MessageDialog dialog)
        {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v)
        {
            dialog.dismiss();
            // Result code 114 is what the calling screen receives after a successful add; the
            // dialog is dismissed before the activity finishes.
            activity.setResult(114);
            activity.finish();
        }
    }

    /**
     * 选中单位性质，提交的是它的下标
     */
    private static class UnitNaturePickListener implements AdapterView.OnItemClickListener
    {
        private final AddCustomerActivity activity;
        private final ListDialog dialog;

        UnitNaturePickListener(AddCustomerActivity activity, ListDialog dialog)
        {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The position is sent as is, so the first option gives unitNatureId 0. The label at
            // the same index fills workView, and that text later decides whether the id is sent at
            // all.
            activity.unitNatureId = position;
            activity.workView.setText(activity.customerModel.getUnitNatureOptions()[position]);
            dialog.dismiss();
        }
    }

    /**
     * 选中行业类型，提交的是它的下标
     */
    private static class IndustryPickListener implements AdapterView.OnItemClickListener
    {
        private final AddCustomerActivity activity;
        private final ListDialog dialog;

        IndustryPickListener(AddCustomerActivity activity, ListDialog dialog)
        {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Zero-based as well; the label at this index fills serviceView, which submitCompany
            // checks before sending the id.
            activity.industryTypeId = position;
            activity.serviceView.setText(activity.customerModel.getIndustryTypeOptions()[position]);
            dialog.dismiss();
        }
    }

    /**
     * 选中有无房产：有为1，无为2
     */
    private static class HousingPickListener implements AdapterView.OnItemClickListener
    {
        private final AddCustomerActivity activity;
        private final ListDialog dialog;

        HousingPickListener(AddCustomerActivity activity, ListDialog dialog)
        {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Position 0 gives ownHousing 1 and highlights the has-estate view, and position 1
            // gives 2 and highlights no-estate. Any higher position also highlights no-estate
            // while storing position + 1.
            activity.ownHousing = position + 1;
            activity.updateTypeSelection(activity.ownHousing == 1 ? activity.estateExist : activity.estateNoExist);
            dialog.dismiss();
        }
    }

    /**
     * 选中有无车产：有为1，无为2
     */
    private static class CarPickListener implements AdapterView.OnItemClickListener
    {
        private final AddCustomerActivity activity;
        private final ListDialog dialog;

        CarPickListener(AddCustomerActivity activity, ListDialog dialog)
        {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Same mapping as housing: position 0 gives ownCar 1 and highlights carExist, and
            // every other position highlights carNoExist.
            activity.ownCar = position + 1;
            activity.updateTypeSelection(activity.ownCar == 1 ? activity.carExist : activity.carNoExist);
            dialog.dismiss();
        }
    }

    /**
     * 选中婚姻状况，提交的是它的下标
     */
    private static class MaritalPickListener implements AdapterView.OnItemClickListener
    {
        private final AddCustomerActivity activity;
        private final ListDialog dialog;

        MaritalPickListener(AddCustomerActivity activity, ListDialog dialog)
        {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The text of maritalView, not this value, decides in fillParams whether the index is
            // sent.
            activity.maritalStatus = position;
            activity.maritalView.setText(activity.customerModel.getMaritalStatusOptions()[position]);
            dialog.dismiss();
        }
    }

    /**
     * 选中分组，分组id从1开始
     */
    private static class GroupPickListener implements AdapterView.OnItemClickListener
    {
        private final AddCustomerActivity activity;
        private final ListDialog dialog;

        GroupPickListener(AddCustomerActivity activity, ListDialog dialog)
        {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Group ids are one-based: the third entry (position 2) gives groupId 3.
            activity.groupId = position + 1;
            activity.groupView.setText(activity.customerModel.getGroupOptions()[position]);
            dialog.dismiss();
        }
    }
}
