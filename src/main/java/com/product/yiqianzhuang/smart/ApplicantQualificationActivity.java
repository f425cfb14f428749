/*
 * Collects a loan applicant's qualifications and passes them on to RecommendProductActivity.
 * Tapping the add-customer icon opens CustomerManagerActivity. Its result (code 110) fills in the
 * name and ID card and calls loadCustomer, whose CustomerDetailTask reports to
 * CustomerDetailCallback, which prefills the other fields. The click and list listeners write the
 * chosen codes into shared fields (customerType, houseProperty, carProperty, maritalStatusCode,
 * occupationCode, serviceTradeCode) and call updateTypeSelection to restyle the chosen option
 * pair. On submit, validateInput must pass before submitPersonal or submitCompany builds the
 * request map through fillCommonParams, and startRecommendProduct then opens the next screen.
 */
package com.product.yiqianzhuang.smart;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.customermanager.CustomerManagerActivity;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerDetail;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerInfo;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerLists;
import com.product.yiqianzhuang.activity.customermanager.task.CustomerDetailTask;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.dialog.ListDialog;

import java.util.HashMap;

//申请人资质
public class ApplicantQualificationActivity extends BaseActivity{
    /**
     * Set in onCreate to the newest instance, and cleared in onDestroy while it is this one.
     */
    public static ApplicantQualificationActivity instance;
    private ImageView addCustomerIcon;
    private RelativeLayout customerGroupLayout;//客户群
    private EditText customerNameInput;
    private EditText customerPhoneInput;
    private RelativeLayout telLayout;//电话
    private EditText idCardInput;
    private TextView personalTypeView;//个人
    private TextView companyTypeView;//公司
    private TextView estateExistView;//有房产证
    private TextView estateNoExistView;//无房产证
    private RelativeLayout maritalLayout;
    TextView maritalStatusView;
    /**
     * Index into customerManager.getMaritalStatusOptions(); it is set by the marital picker or by
     * CustomerDetailCallback, and it is sent as maritalStatus.
     */
    int maritalStatusCode;
    EditText expectedLoanInput;
    private TextView carExistView;
    private TextView carNoExistView;
    TextView occupationView;//我的职业
    EditText monthlyIncomeInput;
    EditText businessLicenceInput;
    TextView serviceTradeView;
    EditText monthlyFlowingWaterInput;
    private LinearLayout personalExtraLayout;
    private RelativeLayout workLayout;
    private LinearLayout companyExtraLayout;
    private RelativeLayout serviceLayout;
    private Button submitButton;
    private ImageView starIcon;
    private ImageView star2Icon;
    private ImageView star1Icon;
    private ImageView star7Icon;
    private ImageView star3Icon;
    private ImageView star4Icon;
    private ImageView star5Icon;
    private ImageView star6Icon;
    private ImageView star8Icon;
    protected int personalTypeCode;
    /**
     * Position of the chosen item in getOccupationList(); it is sent as occupation for personal
     * customers only.
     */
    int occupationCode;
    /**
     * Position of the chosen item in getIndustryTypeOptions(); it is sent as serviceTrade for
     * company customers only.
     */
    int serviceTradeCode;
    /**
     * The values 1 and 2 are stored in customerType and sent as customerType and clientType;
     * CustomerTypeItemListener derives them as list position + 1.
     */
    private final int personalType = 1;
    private final int companyType = 2;
    /**
     * Starts at personal, but validateInput still refuses to submit until customerTypeSelected is
     * true, so the user or the loaded detail must pick a type explicitly.
     */
    int customerType = personalType;
    protected int customerTypeCode;
    /**
     * The values 10, 11, 14 and 15 only select a case in updateTypeSelection and are never sent.
     * They are kept distinct from 1 and 2 so one switch can serve the customer-type, estate and
     * car pairs.
     */
    private final int estateNoExist = 10;
    private final int estateExist = 11;
    private final int carNoExist = 14;
    private final int carExist = 15;
    CustomerLists customerManager;
    boolean customerTypeSelected= false;
    /**
     * 0 means not chosen yet, and validateInput rejects it; 1 means has property and 2 means none.
     * This is the value sent as houseProperty.
     */
    protected int houseProperty = 0;
    /**
     * Same encoding as houseProperty: 0 unchosen, 1 has a car, 2 none.
     */
    int carProperty=0;

    /**
     * Receives the CustomerDetail loaded by loadCustomer and copies it into the form.
     */
    private ResultCallback loadCallback = new CustomerDetailCallback(this);
    private ResultCallback pickerCallback = new NoOpCallback(this);

    /**
     * Highlights one option of a pair (choiced drawable, white text) and resets its partner (plain
     * drawable, black text). The personal and company cases also swap personalExtraLayout and
     * companyExtraLayout, and validateInput later reads those visibilities to decide which extra
     * fields are required. A value outside the six constants changes nothing.
     */
    private void updateTypeSelection(int type) {
        switch (type) {
            case estateExist:
                estateExistView.setBackgroundResource(R.drawable.loan_personal_company_choiced);
                estateExistView.setTextColor(Color.WHITE);
                estateNoExistView.setBackgroundResource(R.drawable.loan_personal_company_background);
                estateNoExistView.setTextColor(Color.BLACK);
                break;
            case estateNoExist:
                estateNoExistView.setBackgroundResource(R.drawable.loan_personal_company_choiced);
                estateNoExistView.setTextColor(Color.WHITE);
                estateExistView.setBackgroundResource(R.drawable.loan_personal_company_background);
                estateExistView.setTextColor(Color.BLACK);
                break;
            case carExist:
                carExistView.setBackgroundResource(R.drawable.loan_personal_company_choiced);
                carExistView.setTextColor(Color.WHITE);
                carNoExistView.setBackgroundResource(R.drawable.loan_personal_company_background);
                carNoExistView.setTextColor(Color.BLACK);
                break;
            case carNoExist:
                carNoExistView.setBackgroundResource(R.drawable.loan_personal_company_choiced);
                carNoExistView.setTextColor(Color.WHITE);
                carExistView.setBackgroundResource(R.drawable.loan_personal_company_background);
                carExistView.setTextColor(Color.BLACK);
                break;
            case personalType:
                personalTypeView.setBackgroundResource(R.drawable.loan_personal_company_choiced);
                personalTypeView.setTextColor(Color.WHITE);
                companyTypeView.setBackgroundResource(R.drawable.loan_personal_company_background);
                companyTypeView.setTextColor(Color.BLACK);
                personalExtraLayout.setVisibility(View.VISIBLE);
                companyExtraLayout.setVisibility(View.GONE);
                break;
            case companyType:
                companyTypeView.setBackgroundResource(R.drawable.loan_personal_company_choiced);
                companyTypeView.setTextColor(Color.WHITE);
                personalTypeView.setBackgroundResource(R.drawable.loan_personal_company_background);
                personalTypeView.setTextColor(Color.BLACK);
                companyExtraLayout.setVisibility(View.VISIBLE);
                personalExtraLayout.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Checks the fields in a fixed order, shows a toast for the first one that fails and returns
     * false; it returns true only when every common check and every check for the visible extra
     * section pass.
     */
    final boolean validateInput() {
        // 验证：
        // 姓名：必录，最小长度：2，最大长度：5
        if(customerNameInput.getText().toString().equals("")) {
            Toast.makeText(this, "请输入客户姓名", Toast.LENGTH_SHORT).show();
        } else if(!AppConfig2.isChinese(customerNameInput.getText()
                .toString())||customerNameInput.getText().toString().length()<2||customerNameInput.getText().toString().length()>5) {
            Toast.makeText(this, "客户姓名只能为2~5个中文字符", Toast.LENGTH_SHORT).show();
        } else if(!AppConfig2.isIdCardNumber(idCardInput.getText()
                .toString().trim())
                ||idCardInput.getText().toString().trim().equals("")) {
            Toast.makeText(this, "身份证号格式错误", Toast.LENGTH_SHORT).show();
        } else if(maritalStatusView.getText().toString().equals("")) {
            Toast.makeText(this, "请选择婚姻状况", Toast.LENGTH_SHORT).show();
        } else if(!customerTypeSelected) {
            Toast.makeText(this, "请选择客户类型", Toast.LENGTH_SHORT).show();
        } else if(expectedLoanInput.getText().toString().trim().equals("")) {
            // Only non-empty after trimming is checked here. startRecommendProduct later reads the
            // trimmed text with Double.parseDouble.
            Toast.makeText(this, "请输入期望贷款金额", Toast.LENGTH_SHORT).show();
        } else if(houseProperty==0) {
            Toast.makeText(this, "请选择房产", Toast.LENGTH_SHORT).show();
        } else if(carProperty==0) {
            Toast.makeText(this, "请选择车产", Toast.LENGTH_SHORT).show();
        } else {

            // Each extra section is checked only while it is visible, so the fields of the
            // customer type not chosen are never required. Numeric inputs are checked only for
            // being non-empty.
            if(personalExtraLayout.getVisibility() == View.VISIBLE) {
                if(occupationView.getText().toString().equals("")) {
                    Toast.makeText(this, "请选择职业", Toast.LENGTH_SHORT).show();
                    return false;
                } else if(monthlyIncomeInput.getText().toString().equals("")) {
                    Toast.makeText(this, "请填写月收入", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            if(companyExtraLayout.getVisibility() == View.VISIBLE) {
                if(businessLicenceInput.getText().toString().equals("")) {
                    Toast.makeText(this, "请填写执照年限", Toast.LENGTH_SHORT).show();
                    return false;
                } else if(serviceTradeView.getText().toString().equals("")) {
                    Toast.makeText(this, "请选择服务行业", Toast.LENGTH_SHORT).show();
                    return false;
                } else if(monthlyFlowingWaterInput.getText().toString().equals("")) {
                    Toast.makeText(this, "请填写月流水", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Sends the common fields plus occupationCode and the trimmed monthly income text.
     */
    protected void submitPersonal() {
        HashMap params = new HashMap();

        fillCommonParams(params);

        params.put("occupation", occupationCode);
        params.put("income", monthlyIncomeInput.getText().toString().trim());

        startRecommendProduct(params);
    }

    /**
     * Sends the common fields plus serviceTradeCode, and the licence years and monthly flow as
     * trimmed text.
     */
    protected void submitCompany() {
        HashMap params = new HashMap();

        fillCommonParams(params);

        params.put("serviceTrade",serviceTradeCode);
        params.put("businessLicenseRegistration", businessLicenceInput.getText().toString().trim());
        params.put("flowingWater", monthlyFlowingWaterInput.getText().toString().trim());

        startRecommendProduct(params);
    }

    /**
     * Wraps the request map in the bundle as a Serializable under "params" and adds loose copies
     * of the name, ID card, mobile, customer type and amount, so the next screen can read them
     * without unpacking the map.
     */
    private void startRecommendProduct(HashMap params) {
        Intent intent = new Intent(ApplicantQualificationActivity.this, RecommendProductActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("params", params);

        bundle.putString("customerName", customerNameInput.getText().toString().trim());
        bundle.putString("idCard", idCardInput.getText().toString().trim());
        // The mobile value comes from customerPhoneInput; in this class only
        // CustomerDetailCallback writes to that field.
        bundle.putString("mobile", customerPhoneInput.getText().toString().trim());
        bundle.putInt("clientType", customerType);
        // The amount goes out here as a double, while fillCommonParams puts the same text into the
        // map as a string under expectedLoanAmount.
        bundle.putDouble("amount", Double.parseDouble(expectedLoanInput.getText().toString().trim()));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Fills the fields that both customer types send. The name and ID card are trimmed here as
     * well, so values that passed validation with surrounding spaces are sent without them.
     */
    private void fillCommonParams(HashMap params) {
        params.put("customerName", customerNameInput.getText().toString().trim());
        params.put("idCard", idCardInput.getText().toString().trim());
        params.put("maritalStatus", maritalStatusCode);
        params.put("expectedLoanAmount", expectedLoanInput.getText().toString().trim());
        params.put("customerType", customerType);
        params.put("houseProperty", houseProperty);
        params.put("carProperty", carProperty);


        // cityId is read from static AppConfig2 state and salesmanId from the UserSession
        // singleton, so both reflect the state at the moment of submission.
        params.put("cityId", AppConfig2.cityId);
        params.put("salesmanId", UserSession.getInstance(ApplicantQualificationActivity.this).getSalesmanId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode rather than requestCode; CustomerManagerActivity was started with
        // request 100, and only result 110 carrying data is handled here.
        switch (resultCode) {
            case 110:
                if(data != null) {
                    // The extra "model" must be a CustomerInfo. Its name and ID card are written
                    // into the inputs at once, and the rest arrives asynchronously through
                    // loadCustomer.
                    CustomerInfo customer = (CustomerInfo) data.getSerializableExtra("model");
                    customerNameInput.setText(customer.getName());
                    idCardInput.setText(customer.getIdCard());
                    // 根据客户id查询客户信息
                    loadCustomer(customer.getCustomerId());
                }
                break;
            default:
                break;

        }
    }

    /**
     * The customerId string must hold a decimal long; Long.parseLong throws NumberFormatException
     * otherwise. The task posts the id to the customer-select endpoint and calls loadCallback with
     * the result.
     */
    private void loadCustomer(String customerId) {
        HashMap params = new HashMap();
        params.put("customerId", Long.parseLong(customerId));
        new CustomerDetailTask(this, params, true, loadCallback).execute(AppConfig2.getBaseUrl()
                + "/do/customer/manager/customer-select-id-2");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout must be inflated before findViews, the views must exist
        // before initTitleBar, hideOptionalViews and setListeners use them, and customerManager
        // must exist before any picker or CustomerDetailCallback reads its option arrays.
        super.onCreate(savedInstanceState);
        instance = this;
        inflateContent(R.layout.activity_applicant_qualification);
        findViews();
        initTitleBar();
        customerManager = new CustomerLists();
        hideOptionalViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points to this instance, so a newer
        // instance created before this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * The telephone and customer-group rows are always hidden on this screen.
     */
    private void hideOptionalViews() {
        telLayout.setVisibility(View.GONE);
        customerGroupLayout.setVisibility(View.GONE);
    }

    private void setListeners() {
        addCustomerIcon.setOnClickListener(new SelectCustomerClickListener(this));
        submitButton.setOnClickListener(new SubmitClickListener(this));
        personalTypeView.setOnClickListener(new PersonalTypeClickListener(this));
        companyTypeView.setOnClickListener(new CompanyTypeClickListener(this));
        estateExistView.setOnClickListener(new EstateExistClickListener(this));
        estateNoExistView.setOnClickListener(new EstateNoExistClickListener(this));
        maritalLayout.setOnClickListener(new MaritalStatusClickListener(this));
        carExistView.setOnClickListener(new CarExistClickListener(this));
        carNoExistView.setOnClickListener(new CarNoExistClickListener(this));
        workLayout.setOnClickListener(new OccupationClickListener(this));
        serviceLayout.setOnClickListener(new ServiceTradeClickListener(this));
    }

    private void findViews() {


        // Every star image found here is made visible in code, whatever the layout sets as its
        // initial visibility; the person and company stars are looked up only for that and are not
        // kept.
        addCustomerIcon = (ImageView)findViewById(R.id.add_customer);
        starIcon = (ImageView)findViewById(R.id.iv_star);
        star2Icon = (ImageView)findViewById(R.id.iv_star2);
        star1Icon = (ImageView)findViewById(R.id.iv_star1);
        star7Icon = (ImageView)findViewById(R.id.iv_star7);
        star3Icon = (ImageView)findViewById(R.id.iv_star3);
        star4Icon = (ImageView)findViewById(R.id.iv_star4);
        star5Icon = (ImageView)findViewById(R.id.iv_star5);
        star6Icon = (ImageView)findViewById(R.id.iv_star6);
        star8Icon = (ImageView)findViewById(R.id.iv_star8);
        ImageView personalStar1Icon = (ImageView)findViewById(R.id.iv_star_person1);
        ImageView personalStar2Icon = (ImageView)findViewById(R.id.iv_star_person2);
        ImageView companyStar1Icon = (ImageView)findViewById(R.id.iv_star_company1);
        ImageView companyStar2Icon = (ImageView)findViewById(R.id.iv_star_company2);
        ImageView companyStar3Icon = (ImageView)findViewById(R.id.iv_star_company3);


        starIcon.setVisibility(View.VISIBLE);
        star2Icon.setVisibility(View.VISIBLE);
        star1Icon.setVisibility(View.VISIBLE);
        star7Icon.setVisibility(View.VISIBLE);
        star3Icon.setVisibility(View.VISIBLE);
        star4Icon.setVisibility(View.VISIBLE);
        star5Icon.setVisibility(View.VISIBLE);
        star6Icon.setVisibility(View.VISIBLE);
        star8Icon.setVisibility(View.VISIBLE);
        personalStar1Icon.setVisibility(View.VISIBLE);
        personalStar2Icon.setVisibility(View.VISIBLE);
        companyStar1Icon.setVisibility(View.VISIBLE);
        companyStar2Icon.setVisibility(View.VISIBLE);
        companyStar3Icon.setVisibility(View.VISIBLE);


        customerGroupLayout = (RelativeLayout)findViewById(R.id.layout_group_new);
        customerNameInput = (EditText)findViewById(R.id.et_customer_input_name_new);
        customerPhoneInput = (EditText)findViewById(R.id.et_customer_input_phone_new);
        telLayout = (RelativeLayout)findViewById(R.id.layout_tel);
        idCardInput = (EditText)findViewById(R.id.applicant_id_new);
        personalTypeView = (TextView)findViewById(R.id.tv_customertype_personal_new);
        companyTypeView = (TextView)findViewById(R.id.tv_customertype_company_new);
        estateExistView = (TextView)findViewById(R.id.tv_estate_exist_new);
        estateNoExistView = (TextView)findViewById(R.id.tv_estate_no_exist_new);
        maritalLayout = (RelativeLayout)findViewById(R.id.layout_customer_marriage);
        maritalStatusView = (TextView)findViewById(R.id.tv_customer_marriage);
        carExistView = (TextView)findViewById(R.id.tv_car_exist_new);
        carNoExistView = (TextView)findViewById(R.id.tv_car_no_exist_new);
        expectedLoanInput = (EditText)findViewById(R.id.wish_loan);
        occupationView = (TextView)findViewById(R.id.tv_work);
        monthlyIncomeInput = (EditText)findViewById(R.id.add_monthly_pay);
        businessLicenceInput = (EditText)findViewById(R.id.add_business_licence);
        serviceTradeView = (TextView)findViewById(R.id.tv_service);
        monthlyFlowingWaterInput = (EditText)findViewById(R.id.add_monthly);
        personalExtraLayout = (LinearLayout)findViewById(R.id.personal_extra);
        workLayout = (RelativeLayout)findViewById(R.id.layout_work);
        companyExtraLayout = (LinearLayout)findViewById(R.id.company_extra);
        serviceLayout = (RelativeLayout)findViewById(R.id.layout_service);
        submitButton = (Button)findViewById(R.id.applicant_qualification_submit);
    }

    private void initTitleBar() {
        initBackButton();
        setTitleText("申请人资质");
        // The left title-bar button is given a listener that simply finishes this activity.
        getLeftButton().setOnClickListener(new BackClickListener(this));
    }
    /**
     * Each picker opens a ListDialog over the option array from customerManager and passes the
     * dialog to the item listener, which uses the list position as the code and dismisses that
     * same dialog.
     */
    protected void showOccupationPicker() {
        final ListDialog dialog = new ListDialog(ApplicantQualificationActivity.this);
        dialog.show();
        dialog.setItems(customerManager.getOccupationList());
        dialog.setOnItemSelectedListener(new OccupationItemListener(this, dialog));
    }

    /**
     * Positions 0 and 1 map to customerType 1 (personal) and 2 (company) in
     * CustomerTypeItemListener.
     */
    protected void showTypePicker() {
        final ListDialog dialog = new ListDialog(ApplicantQualificationActivity.this);
        dialog.show();
        dialog.setItems(customerManager.getTypeList());
        dialog.setOnItemSelectedListener(new CustomerTypeItemListener(this, dialog));
    }

    protected void showServicePicker() {
        final ListDialog dialog = new ListDialog(ApplicantQualificationActivity.this);
        dialog.show();
        dialog.setItems(customerManager.getIndustryTypeOptions());
        dialog.setOnItemSelectedListener(new ServiceTradeItemListener(this, dialog));
    }

    /**
     * 选客户：打开客户列表，选中的客户以结果码110带回
     */
    private static class SelectCustomerClickListener implements View.OnClickListener {
        private final ApplicantQualificationActivity activity;

        SelectCustomerClickListener(ApplicantQualificationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, CustomerManagerActivity.class);
            intent.putExtra("isFromCommitCustomerInfo", true);
            // The request code 100 is not checked on return; onActivityResult reacts to result
            // code 110 only.
            activity.startActivityForResult(intent, 100);
        }
    }

    /**
     * 提交：输入无误时按客户类型带上个人或企业的补充信息，打开推荐产品页
     */
    private static class SubmitClickListener implements View.OnClickListener {
        private final ApplicantQualificationActivity activity;

        SubmitClickListener(ApplicantQualificationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.validateInput()) {
                // Any customerType other than personal is submitted as a company.
                if (activity.customerType == activity.personalType) {
                    activity.submitPersonal();
                } else {
                    activity.submitCompany();
                }
            }
        }
    }

    /**
     * 选中的客户的详情：填入手机号、婚姻状况、客户类型、期望贷款金额、房产、车产和补充信息
     */
    private static class CustomerDetailCallback implements ResultCallback {
        private final ApplicantQualificationActivity activity;

        CustomerDetailCallback(ApplicantQualificationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object object) {
            // Each field is overwritten only when the loaded value is in range; out-of-range or
            // zero values leave whatever the form already shows.
            CustomerDetail detail = (CustomerDetail) object;
            activity.customerPhoneInput.setText(detail.getMobile());
            String[] maritalOptions = activity.customerManager.getMaritalStatusOptions();
            // The marital status is used as an array index, so it is bounds-checked first. For
            // example, with 3 options, a value of 3 or -1 is ignored.
            if (detail.getMaritalStatus() >= 0 && detail.getMaritalStatus() < maritalOptions.length) {
                activity.maritalStatusCode = detail.getMaritalStatus();
                activity.maritalStatusView.setText(maritalOptions[detail.getMaritalStatus()]);
            }
            if (detail.getClientType() == activity.personalType || detail.getClientType() == activity.companyType) {
                activity.customerType = detail.getClientType();
                activity.customerTypeSelected = true;
                activity.updateTypeSelection(activity.customerType);
            }
            // Zero or negative amounts are treated as absent and leave the input unchanged.
            if (detail.getExceptAmount() > 0) {
                activity.expectedLoanInput.setText(number(detail.getExceptAmount()));
            }
            // Maps the server value to the same codes the estate click listeners use: 1 selects
            // estateExist and 2 selects estateNoExist, and houseProperty stores the raw value.
            if (detail.getOwnHousing() == 1 || detail.getOwnHousing() == 2) {
                activity.houseProperty = detail.getOwnHousing();
                activity.updateTypeSelection(detail.getOwnHousing() == 1 ? activity.estateExist : activity.estateNoExist);
            }
            if (detail.getOwnCar() == 1 || detail.getOwnCar() == 2) {
                activity.carProperty = detail.getOwnCar();
                activity.updateTypeSelection(detail.getOwnCar() == 1 ? activity.carExist : activity.carNoExist);
            }
            // The monthly income is filled for either customer type; it only counts at submission
            // when the personal section is visible.
            if (detail.getWage() > 0) {
                activity.monthlyIncomeInput.setText(number(detail.getWage()));
            }
            // The industry is applied only for company customers, and only if its index falls
            // inside getIndustryTypeOptions().
            if (detail.getClientType() == activity.companyType) {
                String[] trades = activity.customerManager.getIndustryTypeOptions();
                if (detail.getIndustryType() >= 0 && detail.getIndustryType() < trades.length) {
                    activity.serviceTradeCode = detail.getIndustryType();
                    activity.serviceTradeView.setText(trades[detail.getIndustryType()]);
                }
            }
            if (detail.getRegLicenseAge() > 0) {
                activity.businessLicenceInput.setText(String.valueOf(detail.getRegLicenseAge()));
            }
            if (detail.getMonthSalary() > 0) {
                activity.monthlyFlowingWaterInput.setText(number(detail.getMonthSalary()));
            }
        }

        /** 整数金额不带小数点 */
        private static String number(double value) {
            return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
        }
    }

    /**
     * 本页没有发出用它的请求
     */
    private static class NoOpCallback implements ResultCallback {
        private final ApplicantQualificationActivity activity;

        NoOpCallback(ApplicantQualificationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object object) {
        }
    }

    /**
     * 客户类型：个人
     */
    private static class PersonalTypeClickListener implements View.OnClickListener {
        private final ApplicantQualificationActivity activity;

        PersonalTypeClickListener(ApplicantQualificationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.customerType = activity.personalType;
            activity.customerTypeSelected = true;
            activity.updateTypeSelection(activity.personalType);
        }
    }

    /**
     * 客户类型：企业
     */
    private static class CompanyTypeClickListener implements View.OnClickListener {
        private final ApplicantQualificationActivity activity;

        CompanyTypeClickListener(ApplicantQualificationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.customerType = activity.companyType;
            activity.customerTypeSelected = true;
            activity.updateTypeSelection(activity.companyType);
        }
    }

    /**
     * 房产：有（1）
     */
    private static class EstateExistClickListener implements View.OnClickListener {
        private final ApplicantQualificationActivity activity;

        EstateExistClickListener(ApplicantQualificationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Sets the code that is sent (1) and, separately, the style selector estateExist.
            activity.houseProperty = 1;
            activity.updateTypeSelection(activity.estateExist);
        }
    }

    /**
     * 房产：无（2）
     */
    private static class EstateNoExistClickListener implements View.OnClickListener {
        private final ApplicantQualificationActivity activity;

        EstateNoExistClickListener(ApplicantQualificationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Code 2 means no property; it is non-zero, so it satisfies validateInput.
            activity.houseProperty = 2;
            activity.updateTypeSelection(activity.estateNoExist);
        }
    }

    /**
     * 车产：有（1）
     */
    private static class CarExistClickListener implements View.OnClickListener {
        private final ApplicantQualificationActivity activity;

        CarExistClickListener(ApplicantQualificationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.carProperty = 1;
            activity.updateTypeSelection(activity.carExist);
        }
    }

    /**
     * 车产：无（2）
     */
    private static class CarNoExistClickListener implements View.OnClickListener {
        private final ApplicantQualificationActivity activity;

        CarNoExistClickListener(ApplicantQualificationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.carProperty = 2;
            activity.updateTypeSelection(activity.carNoExist);
        }
    }

    /**
     * 婚姻状况：点这一行时列出选项，点选一项时记下（选项的下标）并关闭
     */
    private static class MaritalStatusClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {
        private final ApplicantQualificationActivity activity;
        /**
         * The field is reassigned on every tap, so onItemClick dismisses the dialog opened most
         * recently.
         */
        private ListDialog dialog;

        MaritalStatusClickListener(ApplicantQualificationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            dialog = new ListDialog(activity);
            dialog.show();
            dialog.setItems(activity.customerManager.getMaritalStatusOptions());
            dialog.setOnItemSelectedListener(this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The stored code is the list position, and the label shown is the option at that
            // position.
            activity.maritalStatusCode = position;
            activity.maritalStatusView.setText(activity.customerManager.getMaritalStatusOptions()[position]);
            dialog.dismiss();
        }
    }

    /**
     * 我的职业：列出选项
     */
    private static class OccupationClickListener implements View.OnClickListener {
        private final ApplicantQualificationActivity activity;

        OccupationClickListener(ApplicantQualificationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.showOccupationPicker();
        }
    }

    /**
     * 服务行业：列出选项
     */
    private static class ServiceTradeClickListener implements View.OnClickListener {
        private final ApplicantQualificationActivity activity;

        ServiceTradeClickListener(ApplicantQualificationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.showServicePicker();
        }
    }

    /**
     * 选中一个职业（选项的下标）
     */
    private static class OccupationItemListener implements AdapterView.OnItemClickListener {
        private final ApplicantQualificationActivity activity;
        private final ListDialog dialog;

        OccupationItemListener(ApplicantQualificationActivity activity, ListDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            activity.occupationCode = position;
            activity.occupationView.setText(activity.customerManager.getOccupationList()[position]);
            dialog.dismiss();
        }
    }

    /**
     * 选中一个客户类型：下标0为个人(1)，1为企业(2)
     */
    private static class CustomerTypeItemListener implements AdapterView.OnItemClickListener {
        private final ApplicantQualificationActivity activity;
        private final ListDialog dialog;

        CustomerTypeItemListener(ApplicantQualificationActivity activity, ListDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // For example, position 0 gives 1 (personal) and position 1 gives 2 (company);
            // updateTypeSelection then shows the matching extra section.
            activity.customerType = position + 1;
            activity.customerTypeSelected = true;
            activity.updateTypeSelection(activity.customerType);
            dialog.dismiss();
        }
    }

    /**
     * 选中一个服务行业（选项的下标）
     */
    private static class ServiceTradeItemListener implements AdapterView.OnItemClickListener {
        private final ApplicantQualificationActivity activity;
        private final ListDialog dialog;

        ServiceTradeItemListener(ApplicantQualificationActivity activity, ListDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            activity.serviceTradeCode = position;
            activity.serviceTradeView.setText(activity.customerManager.getIndustryTypeOptions()[position]);
            dialog.dismiss();
        }
    }

    /**
     * 标题栏左侧按钮：关闭本页
     */
    private static class BackClickListener implements View.OnClickListener {
        private final ApplicantQualificationActivity activity;

        BackClickListener(ApplicantQualificationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }
}
