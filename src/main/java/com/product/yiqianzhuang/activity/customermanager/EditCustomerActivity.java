/*
 * Screen for editing an existing customer passed in through the start intent. It fills the name,
 * mobile, ID-card and group fields, shows three qualification lists (assets, debts, others) for
 * either the personal or the company form, and posts the edited data or a delete request to the
 * server. onCreate calls readIntent, bindViews, initData, setupEditMode and bindListeners in that
 * order, because the adapters and the form need both the customer and the bound views. The six
 * item lists are shared state: the adapters hold the same list objects, so adds and removes made
 * through them are exactly what buildPersonalParams or buildCompanyParams later serialise. When a
 * saved item is removed, its rid goes into deletedRids, which fillParams sends with either form,
 * and the static nested listener and callback classes drive the dialogs, tab switches and the
 * result codes set before finishing.
 */
package com.product.yiqianzhuang.activity.customermanager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.customermanager.entity.CustomerField;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerInfo;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerLists;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.dialog.EditInfoDialog;
import com.product.yiqianzhuang.widget.dialog.ListDialog;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static nested classes below read and write this activity's fields directly through the
 * reference they keep. After creation, clientType, followStatus and the three visibility flags are
 * changed only by those listeners.
 */
public class EditCustomerActivity extends BaseActivity{
	
	
	/**
	 * 基本信息布局
	 */
	private LinearLayout moreInfoLayout;
	/**
	 * 基本信息布局下的元素
	 */
	private EditText nameInput;
	private EditText phoneInput;
	private EditText idInput;
	private TextView personalTab;
	private TextView companyTab;
	private RelativeLayout debtTag;
	private RelativeLayout otherTag;
	private RelativeLayout materialLayout; 
	TextView groupTag;
	private TextView materialText;
	private Button deleteButton;
	/**
	 * 数据变量
	 */
	private ArrayList personalAssetItems;
	/**
	 * All six lists start empty in initData. setupAdapters then replaces the three lists of the
	 * customer's own type with the customer's lists, so the other type's three stay empty until
	 * custom items are added to them.
	 */
	private ArrayList personalDebtItems;
	private ArrayList personalOtherItems;
	private ArrayList companyAssetItems;
	private ArrayList companyDebtItems;
	private ArrayList companyOtherItems;
	
	/**
	 * Each adapter is built over the list field of the same type and section as it stands when
	 * setupAdapters runs, so it shares that list object. switchTab attaches either the three
	 * personal or the three company adapters to the same three ListViews.
	 */
	private CustomerFieldAdapter personalAssetAdapter;
	private CustomerFieldAdapter personalDebtAdapter;
	private CustomerFieldAdapter personalOtherAdapter;
	private CustomerFieldAdapter companyAssetAdapter;
	private CustomerFieldAdapter companyDebtAdapter;
	private CustomerFieldAdapter companyOtherAdapter;
	/**
	 * One-based group index matching groupNames. It stays 0 when the customer's stored status is
	 * below 1, until a group is picked, and it is sent as followStatus on submit.
	 */
	int followStatus;
	/**
	 * Taken from the customer in readIntent. It is sent as id in both the submit and delete
	 * requests and is passed to the material screen.
	 */
	String customerId;
	protected CustomerInfo customer;
	/**
	 * Holds only the last object built by addRid; the accumulated deletions live in deletedRids.
	 */
	JSONObject ridObject;
	/**
	 * 具体资质部分
	 */
	ListView assetsList;
	ListView debtList;
	ListView otherList;
	Button addAssetsButton;
	Button addDebtButton;
	Button addOtherButton;
	Button assetsArrow;
	Button debtArrow;
	Button otherArrow;
	private RelativeLayout assetsTagLayout;
	/**
	 * These codes match the third argument given to CustomerFieldAdapter (1 assets, 2 debts, 3 others)
	 * and the typeTag passed to the custom-item dialog.
	 */
	private final int ASSETS_TYPE=1;
	private final int DEBT_TYPE=2;
	private final int OTHER_TYPE=3;
	
	/**
	 * Expanded state of each section, flipped by the arrow listeners. The show methods only make a
	 * list visible when its flag is true, so a collapsed section stays hidden across tab switches.
	 */
	boolean assetsVisible=true;
	boolean debtVisible=true;
	boolean otherVisible=true;
	/**
	 * Values of clientType. switchTab, ConfirmClickListener and the tab listeners compare against
	 * these constants, while setupAdapters, addItem, validateInput and fillParams compare
	 * clientType against the literals 1 and 2.
	 */
	private final int PERSONAL_TYPE=1;
	private final int COMPANY_TYPE=2;
	/**
	 * Overwritten in setupAdapters with the customer's own type before any list is shown.
	 */
	int clientType=1;
	/**
	 * 分组名称
	 */
	private String[] groupNames=new String[]{"意向客户","进件客户","成功客户","不符客户","失败客户"};
	/**
	 * The call order matters. readIntent must set customer before initData builds adapters from
	 * it. bindViews must run before initData, because populateForm writes into the inputs and
	 * switchTab attaches adapters to the bound ListViews. Listeners are bound last, once views and
	 * data exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_editcustomer);
		readIntent();
		bindViews();
		initData();
		setupEditMode();
     	bindListeners();
	}
	/**
	 * Reads the CustomerInfo passed under the extra key model. If that extra is absent, customer
	 * is null and the getId call below throws.
	 */
	private void readIntent(){
		Intent startIntent=getIntent();
    	customer=(CustomerInfo) startIntent.getSerializableExtra("model");
    	customerId=customer.getId();
    }
	private void bindViews(){
	//具体资质部分
    assetsList=(ListView) findViewById(R.id.layout_assets_allitem);
    debtList=(ListView)findViewById(R.id.layout_debt_allitem);
    otherList=(ListView)findViewById(R.id.layout_other_allitem);
    addAssetsButton=(Button)findViewById(R.id.btn_add_assets);
    addDebtButton=(Button)findViewById(R.id.btn_add_debt);
    addOtherButton=(Button)findViewById(R.id.btn_add_other);
    assetsArrow=(Button)findViewById(R.id.btn_arrow_assets);
    debtArrow=(Button)findViewById(R.id.btn_arrow_debt);
    otherArrow=(Button)findViewById(R.id.btn_arrow_other);
    assetsTagLayout=(RelativeLayout)findViewById(R.id.layout_assets_tag);
    debtTag=(RelativeLayout)findViewById(R.id.layout_debt_tag);
    otherTag=(RelativeLayout)findViewById(R.id.layout_other_tag);
	//基本信息部分
		moreInfoLayout=(LinearLayout) findViewById(R.id.layout_moreinfo);
		nameInput=(EditText)findViewById(R.id.et_customer_input_name);
		phoneInput=(EditText)findViewById(R.id.et_customer_input_phone);
		idInput=(EditText)findViewById(R.id.et_customer_input_id);
		personalTab=(TextView)findViewById(R.id.tv_customertype_personal);
		companyTab=(TextView)findViewById(R.id.tv_customertype_company);
		materialLayout=(RelativeLayout)findViewById(R.id.layout_customermaterial);
		groupTag=(TextView)findViewById(R.id.tv_grouptag);
		materialText=(TextView)findViewById(R.id.tv_material);
		deleteButton=(Button)findViewById(R.id.btn_delete);
	}
	/**
	 * 初始化数据(包括配置适配器和基本信息的部分，具体资质的信息在初始化布局的时候再初始化)
	 */
	@SuppressWarnings("deprecation")
	private void initData(){
		//	将显示数据的数组初始化
		personalAssetItems=new ArrayList();
		personalDebtItems=new ArrayList();
		personalOtherItems=new ArrayList();
		companyAssetItems=new ArrayList();
		companyDebtItems=new ArrayList();
		companyOtherItems=new ArrayList();
		// setupAdapters must run before populateForm: it sets clientType, which populateForm hands
		// to switchTab, and it creates the adapters that switchTab attaches.
		setupAdapters(customer);
		populateForm(customer);	
	}
	/**
	 * 为编辑模式设置不同的布局界面
	 */
	private void setupEditMode(){
		// Puts the shared title bar into edit mode. The right button becomes the confirm button
		// that bindListeners later wires to ConfirmClickListener, and the extra-info layout is
		// made visible.
		initBackButton();
		setTitleText("编辑信息");
		getRightButton().setText("确认");
		moreInfoLayout.setVisibility(View.VISIBLE);
	}
    /**
     * 布局显示部分
     */
    @SuppressWarnings("deprecation")
	private void showPersonalLists(){
		// A section whose flag is false is left as it is rather than hidden again, since
		// toggleSection already set it to GONE.
		if(assetsVisible){
			assetsList.setVisibility(View.VISIBLE);
		}
		if(debtVisible){
			debtList.setVisibility(View.VISIBLE);
		}
		if(otherVisible){
			otherList.setVisibility(View.VISIBLE);
		}
		// Attaching these adapters replaces whatever the company tab had set. setListHeights runs
		// afterwards so it works on the adapters just attached.
		assetsList.setAdapter(personalAssetAdapter);
		debtList.setAdapter(personalDebtAdapter);
		otherList.setAdapter(personalOtherAdapter);
		setListHeights();
    }
    /**
     * Same steps as showPersonalLists, but with the three company adapters on the same three
     * ListViews.
     */
    private void showCompanyLists(){
		if(assetsVisible){
			assetsList.setVisibility(View.VISIBLE);
		}
		if(debtVisible){
			debtList.setVisibility(View.VISIBLE);
		}
		if(otherVisible){
			otherList.setVisibility(View.VISIBLE);
		}
		assetsList.setAdapter(companyAssetAdapter);
		debtList.setAdapter(companyDebtAdapter);
		otherList.setAdapter(companyOtherAdapter);
		setListHeights();
    }
	/**
	 * 事件监听部分
	 */
	private void bindListeners(){
		//手动添加资质的按钮
				addAssetsButton.setOnClickListener(new AddAssetsClickListener(this));
				addDebtButton.setOnClickListener(new AddDebtClickListener(this));
				addOtherButton.setOnClickListener(new AddOtherClickListener(this));
				//资质更多按钮的点击事件
				assetsTagLayout.setOnClickListener(new AssetsArrowClickListener(this));
				debtTag.setOnClickListener(new DebtArrowClickListener(this));
			    otherTag.setOnClickListener(new OtherArrowClickListener(this));
		
		//客户类型的切换
		personalTab.setOnClickListener(new PersonalTypeClickListener(this));
		companyTab.setOnClickListener(new CompanyTypeClickListener(this));
		//确认按钮的点击事件
		getRightButton().setOnClickListener(new ConfirmClickListener(this));
		//资料上传部分的点击事件
		materialLayout.setOnClickListener(new MaterialClickListener(this)); 
		groupTag.setOnClickListener(new GroupTagClickListener(this));
		deleteButton.setOnClickListener(new DeleteClickListener(this));
	}
		
//************************************************************
	
	// 记录待删除条目的rid
    public void addRid(long rid, int type) {
        // Builds a fresh one-entry object holding the rid on each call and appends it to
        // deletedRids, which joinRids later flattens. Calling this twice with the same rid appends
        // it twice.
        ridObject = new JSONObject();
        try {
            ridObject.put("rid", rid);
            deletedRids.put(ridObject);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }
	/**布局显示设置
	 */
	final void toggleSection(boolean visibility,ListView listView,Button arrowButton,Button addButton){
		// Expanded shows the list and its add button with the expand arrow drawable. Collapsed
		// sets both to GONE, so they take no layout space.
		if(visibility){
			listView.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.VISIBLE);
			arrowButton.setBackgroundResource(R.drawable.upload_material_expand);
		}else{
			listView.setVisibility(View.GONE);
			arrowButton.setBackgroundResource(R.drawable.upload_material_noexpand);
			addButton.setVisibility(View.GONE);
		}
	}
	  /**
	   * Collects the rids of removed saved items from both the personal and the company lists.
	   * Nothing in this class clears it, so it is sent with whichever form is submitted.
	   */
	  JSONArray deletedRids = new JSONArray();
	  /**
	     * 初始化ListView
	     */
	    public void setListHeights() {
	        // Called after adapters are swapped and after a row is removed. Each time, all three
	        // lists are re-measured, not only the one that changed.
	        AppConfig2.setListViewHeight(assetsList);
			AppConfig2.setListViewHeight(debtList);
			AppConfig2.setListViewHeight(otherList);
	    }
	    /**
	     * 切换客户类别
	     * 
	     * @param index
	     */
	    private void switchTab(int index) {
	        // An index other than PERSONAL_TYPE or COMPANY_TYPE matches no case, so no adapters
	        // are attached and the tab styling is unchanged. This happens when the customer's
	        // client type is neither 1 nor 2.
	        switch (index) {
	            case PERSONAL_TYPE:
	                personalTab.setBackgroundResource(R.drawable.loan_personal_company_choiced);
	                personalTab.setTextColor(Color.WHITE);
	                companyTab.setBackgroundResource(R.drawable.loan_personal_company_background);
	                companyTab.setTextColor(Color.BLACK);
	                showPersonalLists();
	                break;
	            case COMPANY_TYPE:
	                companyTab.setBackgroundResource(R.drawable.loan_personal_company_choiced);
	                companyTab.setTextColor(Color.WHITE);
	                personalTab.setBackgroundResource(R.drawable.loan_personal_company_background);
	                personalTab.setTextColor(Color.BLACK);
	                showCompanyLists();
	                break;
	        }
	    }
	    /**
	     * 添加自定义item
	     * 
	     * @param fieldId
	     * @param title
	     */
	    private void addItem(int fieldId, String title) {
	        // Each case builds the same kind of custom field; only the target section differs, and
	        // an unknown fieldId adds nothing. The item goes to the personal list when clientType
	        // is 1 and to the company list for any other value. Because the adapters share these
	        // lists, the caller only has to re-attach them for the new row to show.
	        switch (fieldId) {
	            case ASSETS_TYPE:
	                // 资产
	                CustomerField assetsField = new CustomerField();
	                assetsField.setTitle(title);
	                assetsField.setShowType(1);
	                assetsField.setItemType(2);
	                assetsField.setFieldType(2);
	                if (clientType == 1) {
	                    personalAssetItems.add(assetsField);
	                } else {
	                    companyAssetItems.add(assetsField);
	                }
	                break;
	            case DEBT_TYPE:
	                // 负债
	                CustomerField debtField = new CustomerField();
	                debtField.setTitle(title);
	                debtField.setShowType(1);
	                debtField.setItemType(2);
	                debtField.setFieldType(2);
	                if (clientType == 1) {
	                    personalDebtItems.add(debtField);
	                } else {
	                    companyDebtItems.add(debtField);
	                }
	                break;
	            case OTHER_TYPE:
	                // 其他
	                CustomerField otherField = new CustomerField();
	                otherField.setTitle(title);
	                otherField.setShowType(1);
	                otherField.setItemType(2);
	                otherField.setFieldType(2);
	                if (clientType == 1) {
	                    personalOtherItems.add(otherField);
	                } else {
	                    companyOtherItems.add(otherField);
	                }
	                break;
	        }
	    }
	    /**
		 * 初始化页面布局
		 */
		@SuppressWarnings("deprecation")
		private void populateForm(CustomerInfo info) {
			// The group label and followStatus are set only for a status of 1 or more. For
			// example, status 2 shows groupNames[1] and keeps followStatus 2. The status must not
			// exceed 5, the length of groupNames.
			nameInput.setText(info.getName());
			phoneInput.setText(info.getMobile());
			idInput.setText(info.getIdCard());
			//初始化分组标签
			if (info.getFollowStatus() >= 1) {
				groupTag.setText(groupNames[info.getFollowStatus()-1]);
				followStatus=info.getFollowStatus();
			}
			// A material count of 0 shows the not-uploaded text; any other count is shown as a
			// number, for example 3 becomes "3".
			if (info.getMaterialCount() == 0) {
				materialText.setText("未上传");
			} else {
				materialText.setText(info.getMaterialCount() + "");
			}
			// Shows the lists for the type that setupAdapters read from the customer.
			switchTab(clientType);
		}
		/**
		 * 验证输入内容
		 */
		final boolean validateInput(){
			// Checks run in a fixed order and stop at the first failure with one toast: name
			// present, name Chinese and 2 to 6 characters long, mobile present, mobile format,
			// ID-card format, group chosen, then the interest-rate range. For example, a
			// one-character name fails the length test.
			if(nameInput.getText().toString().equals("")){
				Toast.makeText(this, "请输入客户姓名", Toast.LENGTH_SHORT).show();
				return false;
			}else if(!AppConfig2.isChinese(nameInput.getText().toString())||nameInput.getText().toString().length() < 2
					|| nameInput.getText().toString().length() > 6){
				Toast.makeText(this, "客户姓名只能为2~6个中文字符", Toast.LENGTH_SHORT).show();
				return false;
			}
			if(phoneInput.getText().toString().equals("")){
				Toast.makeText(this, "请输入联系方式", Toast.LENGTH_SHORT).show();
				return false;
			}
			// The mobile format is tested on the trimmed text, so surrounding spaces do not cause
			// a rejection.
			if (!AppConfig2.isMobileNumber(phoneInput.getText().toString().trim())&&!phoneInput.getText().toString().trim().equals("")) {
	            Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
	            return false;
	        }
			// The ID card is optional. An empty value after trimming passes, and only a non-empty
			// value must satisfy isIdCardNumber.
			if(!AppConfig2.isIdCardNumber(idInput.getText().toString().trim())&&!idInput.getText().toString().trim().equals("")){
				  Toast.makeText(this, "身份证号格式错误", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Passes whenever the group label has any text, whether it came from populateForm, a
			// group pick or the layout.
			if(groupTag.getText().toString().equals("")){
				Toast.makeText(this, "请选择分组", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Only the others list of the current client type is range-checked, matching the lists
			// that the chosen submit method sends.
			if(clientType == 1){
				if(!checkInterestRates(personalOtherItems)){
					return false;
				}
			}else{
				if(!checkInterestRates(companyOtherItems)){
					return false;
				}
			}
			return true;
		}
		/**
	     * 创建自定义类型，dialog 自定义类型dialog输入
	     * 
	     * @param typeTag
	     */
	    private void showCustomInputDialog(final int typeTag) {
	        // The dialog is shown first and then switched to input mode with its title and hint.
	        // The confirm listener carries typeTag, so the entered name lands in the right
	        // section.
	        final EditInfoDialog customInputDialog = new EditInfoDialog(EditCustomerActivity.this);
	        customInputDialog.show();
	        customInputDialog.hideMessageView();
	        customInputDialog.showInputView();
	        customInputDialog.getTitleView().setText("自定义客户资质");
	        customInputDialog.getEditText().setHint("请输入中文名称");
	        customInputDialog.setOnConfirmListener(new CustomInputListener(this, customInputDialog, typeTag));
	}
	/**
	 * Reads clientType from the customer and decides which three lists come from the customer: 2
	 * selects the company lists, and every other value selects the personal lists. Each adapter is
	 * created after its list field is assigned, so it wraps that same object. The section code 1,
	 * 2 or 3 given to each adapter is what FieldDeleteListener passes to addRid.
	 */
	private void setupAdapters(CustomerInfo customer) {
        CustomerLists lists = new CustomerLists();
        clientType = customer.getClientType();
        if (clientType == 2) {
            companyAssetItems = customer.getAssetItems();
            companyDebtItems = customer.getDebtItems();
            companyOtherItems = customer.getOtherItems();
            companyAssetAdapter = new CustomerFieldAdapter(this, companyAssetItems, 1);
            companyDebtAdapter = new CustomerFieldAdapter(this, companyDebtItems, 2);
            companyOtherAdapter = new CustomerFieldAdapter(this, companyOtherItems, 3);
            lists.setPersonalAssets(personalAssetItems);
            lists.setPersonalDebts(personalDebtItems);
            lists.setPersonalOthers(personalOtherItems);
            personalAssetAdapter = new CustomerFieldAdapter(this, personalAssetItems, 1);
            personalDebtAdapter = new CustomerFieldAdapter(this, personalDebtItems, 2);
            personalOtherAdapter = new CustomerFieldAdapter(this, personalOtherItems, 3);
        } else {
            personalAssetItems = customer.getAssetItems();
            personalDebtItems = customer.getDebtItems();
            personalOtherItems = customer.getOtherItems();
            personalAssetAdapter = new CustomerFieldAdapter(this, personalAssetItems, 1);
            personalDebtAdapter = new CustomerFieldAdapter(this, personalDebtItems, 2);
            personalOtherAdapter = new CustomerFieldAdapter(this, personalOtherItems, 3);
            lists.setCompanyAssets(companyAssetItems);
            lists.setCompanyDebts(companyDebtItems);
            lists.setCompanyAssets(companyOtherItems);
            companyAssetAdapter = new CustomerFieldAdapter(this, companyAssetItems, 1);
            companyDebtAdapter = new CustomerFieldAdapter(this, companyDebtItems, 2);
            companyOtherAdapter = new CustomerFieldAdapter(this, companyOtherItems, 3);
        }
    }
	/**
	 * Scans the list for items titled 利率要求 and compares their bounds as doubles, treating an empty
	 * bound as 0. A non-numeric bound makes Double.parseDouble throw NumberFormatException, which
	 * is not caught here.
	 */
	private boolean checkInterestRates(ArrayList arrayList) {// 验证利率要求项
        for (int i = 0; i < arrayList.size(); i++) {
            CustomerField f = (CustomerField) arrayList.get(i);
            if (f.getTitle().equals("利率要求")) {
            	Double min = Double.parseDouble(f.getMinValue().equals("") ? "0" : f.getMinValue());
            	Double max =Double.parseDouble(f.getMaxValue().equals("") ? "0" : f.getMaxValue());
                // Example: min "5" with an empty max compares 0 against 5 and fails. Min "3" with
                // max "5" passes, and equal bounds also pass.
                if (max < min) {
                    Toast.makeText(this, "利率要求输入值应由小到大", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return true;
    }
	/**
	 * 分组选择的Dialog
	 */
	final void showGroupDialog(int index) {
        final ListDialog dialog = new ListDialog(this);
        dialog.show();
        dialog.setItems(groupNames);
        // followStatus is passed as index, so a stored status of 3 preselects row 2. A status of 0
        // leaves the selection to the dialog.
        if (index > 0)
            dialog.setSelection(index - 1);
		// GroupPickListener writes the pick back to followStatus and the group label, then
		// dismisses the dialog.
		dialog.setOnItemSelectedListener(new GroupPickListener(this,dialog));
	}
	/**
	 * 确认要删除此客户
	 */
	final void deleteCustomer(){
		// Only the customer id is posted. On success, the callback shows a dialog whose button
		// finishes this screen with result 114.
		HashMap params=new HashMap();
		params.put("id", customerId);
		new HttpPostTask(this, params, true, new DeleteCustomerCallback(this)).execute(AppConfig2.getBaseUrl(this)
				+"/do/customer/manager/customer-delete");
	}
	/**
	 * Sends the params built from the personal lists. Its callback, like the company one, only
	 * shows the edit-success dialog.
	 */
	final void submitPersonal() {
        // submitPersonal sends the personal fields and submitCompany the company fields. Both
        // post to the same submit endpoint.
        new HttpPostTask(this, buildPersonalParams(), true,
                new SubmitCustomerCallback(this)).execute(AppConfig2.getBaseUrl(this)
                + "/do/customer/manager/customer-info-submit");
    }

    /**
     * ConfirmClickListener calls this for any clientType other than PERSONAL_TYPE.
     */
    final void submitCompany() {
        new HttpPostTask(this, buildCompanyParams(), true, new SubmitCompanyCallback(this)).execute(AppConfig2.getBaseUrl(this) + "/do/customer/manager/customer-info-submit");
    }

    /**
     * Single-button notice. Its button sets result 110 and finishes, so the screen closes only
     * after the user acknowledges.
     */
    final void showEditSuccess() {
        final MessageDialog messageDialog = new MessageDialog(EditCustomerActivity.this);
        messageDialog.show();
        messageDialog.setDialogTitle("提示");
        messageDialog.setDialogMessage("客户编辑成功");
        messageDialog.setSingleButton();
        messageDialog.setPositiveButton("确定", new EditSuccessListener(this,messageDialog));
    }
    /**
     * Same pattern as showEditSuccess, but its button finishes with result 114.
     */
    final void showDeleteSuccess(){
    	final MessageDialog messageDialog = new MessageDialog(EditCustomerActivity.this);
        messageDialog.show();
        messageDialog.setDialogTitle("提示");
        messageDialog.setDialogMessage("客户数删除成功");
        messageDialog.setSingleButton();
        messageDialog.setPositiveButton("确定", new DeleteSuccessListener(this,messageDialog));
    }
    /**
	 * 删除的确认与取消的Dialog
	 */
	protected void confirmDelete(){
        // Two-button confirmation. Only the positive button issues the delete request; the
        // negative one just dismisses.
        final MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.show();
        messageDialog.setDialogTitle("提示");
        messageDialog.setDialogMessage("确定删除客户");
       messageDialog.setPositiveButton("确定", new ConfirmDeleteListener(this,messageDialog));
       messageDialog.setNegativeButton("取消", new CancelDeleteListener(this,messageDialog));
    }
	 /**
     * 构造个人资料要上传的参数
     * 
     * @return
     */
    @SuppressWarnings("unchecked")
	private HashMap buildPersonalParams() {
        // Walks the three personal lists. Each built-in item is mapped by its exact title to a
        // fixed request key, and custom items (itemType 2) are collected as JSON objects in one
        // array shared by all three sections. Items matching neither are dropped. Because titles
        // are tested first, a custom item named like a built-in one is sent under the built-in key
        // instead.
        JSONArray addPersonalParams = new JSONArray();
        HashMap paramsMap = new HashMap();
        try {
            for (int i = 0; i < personalAssetItems.size(); i++) {
                CustomerField f = (CustomerField) personalAssetItems.get(i);
                // Choice items send getSelectedValue and typed items send getInputValue. If two
                // items share a title, the later one overwrites the earlier key in the HashMap.
                if (f.getTitle().equals("工资发放")) {
                    paramsMap.put("salaryType", f.getSelectedValue());
                } else if (f.getTitle().equals("每月工资收入")) {
                    paramsMap.put("wage", f.getInputValue());
                } else if (f.getTitle().equals("社保情况")) {
                    paramsMap.put("insurance", f.getSelectedValue());
                } else if (f.getTitle().equals("房产")) {
                    paramsMap.put("ownHousing", f.getSelectedValue());
                } else if (f.getTitle().equals("车产")) {
                    paramsMap.put("ownCar", f.getSelectedValue());
                } else if (f.getItemType() == 2) {
                    JSONObject jo = new JSONObject();
                    jo.put("title", f.getTitle());
                    jo.put("mappingValue", f.getInputValue());
                    jo.put("crType", "assets");
                    jo.put("clientType", clientType + "");
                    // rid is included only when it is non-zero; otherwise the object has no rid
                    // key at all.
                    if (f.getRid() != 0L) {
                        jo.put("rid", f.getRid());
                    }
                    addPersonalParams.put(jo);

                }
            }
            // Debt items follow the same pattern, with crType debts for custom entries.
            for (int i = 0; i < personalDebtItems.size(); i++) {
                CustomerField f = (CustomerField) personalDebtItems.get(i);
                if (f.getTitle().equals("信用卡")) {
                    paramsMap.put("creditCard", f.getSelectedValue());
                } else if (f.getTitle().equals("征信情况")) {
                    paramsMap.put("creditRecord", f.getSelectedValue());
                } else if (f.getTitle().equals("负债比例")) {
                    paramsMap.put("liabilities", f.getSelectedValue());
                } else if (f.getTitle().equals("其他机构批款")) {
                    paramsMap.put("otherLoan", f.getSelectedValue());
                } else if (f.getItemType() == 2) {
                    JSONObject jo = new JSONObject();
                    jo.put("title", f.getTitle());
                    jo.put("mappingValue", f.getInputValue());
                    jo.put("crType", "debts");
                    jo.put("clientType", clientType + "");
                    if (f.getRid() != 0L) {
                        jo.put("rid", f.getRid());
                    }
                    addPersonalParams.put(jo);

                }
            }
            for (int i = 0; i < personalOtherItems.size(); i++) {
                CustomerField f = (CustomerField) personalOtherItems.get(i);
                if (f.getTitle().equals("年龄")) {
                    paramsMap.put("age", f.getInputValue());
                } else if (f.getTitle().equals("户籍地")) {
                    paramsMap.put("former", f.getSelectedValue());
                } else if (f.getTitle().equals("公司类型")) {
                    paramsMap.put("unitNature", f.getSelectedValue());
                } else if (f.getTitle().equals("利率要求")) {
                    paramsMap.put("interestRateMin", f.getMinValue());
                    paramsMap.put("interestRateMax", f.getMaxValue());
                } else if (f.getTitle().equals("放款手续费")) {
                    paramsMap.put("serviceCharge", f.getInputValue());
                } else if (f.getTitle().equals("现单位工作年限")) {
                    paramsMap.put("workAge", f.getSelectedValue());
                } else if (f.getItemType() == 2) {
                    JSONObject jo = new JSONObject();
                    jo.put("title", f.getTitle());
                    jo.put("mappingValue", f.getInputValue());
                    jo.put("crType", "others");
                    jo.put("clientType", clientType + "");
                    if (f.getRid() != 0L) {
                        jo.put("rid", f.getRid());
                    }
                    addPersonalParams.put(jo);

                }
            }
        } catch (JSONException e) {
            // A JSONException ends the remaining loops, but the partly filled map and array still
            // go to fillParams.
            e.printStackTrace();
        }
        // deletedRids holds removals from both the personal and the company lists, not just these.
        return fillParams(paramsMap, addPersonalParams, deletedRids);
    }
    /**
     * 构造企业资料上传的参数
     * 
     * @return
     */
    @SuppressWarnings("unchecked")
	private HashMap buildCompanyParams() {
        // Same scheme as buildPersonalParams, applied to the three company lists with
        // company-specific titles and keys. The property, car and debt titles map to the same keys
        // as in the personal form.
        JSONArray addCompanyParams = new JSONArray();
        HashMap paramsMap = new HashMap();
        try {
            for (int i = 0; i < companyAssetItems.size(); i++) {
                CustomerField f = (CustomerField) companyAssetItems.get(i);
                if (f.getTitle().equals("月营业收入")) {
                    paramsMap.put("monthlyTurnover", f.getInputValue());
                } else if (f.getTitle().equals("每月银行流水")) {
                    paramsMap.put("salary", f.getInputValue());
                } else if (f.getTitle().equals("公司注册资本")) {
                    paramsMap.put("enrollmentAmount", f.getInputValue());
                } else if (f.getTitle().equals("占股(法人/股东)")) {
                    paramsMap.put("enterpriseShare", f.getInputValue());
                } else if (f.getTitle().equals("公司注册时间")) {
                    paramsMap.put("enrollmentDate", f.getInputValue());
                } else if (f.getTitle().equals("实际经营时长")) {
                    paramsMap.put("businessLong", f.getSelectedValue());
                } else if (f.getTitle().equals("房产")) {
                    paramsMap.put("ownHousing", f.getSelectedValue());
                } else if (f.getTitle().equals("车产")) {
                    paramsMap.put("ownCar", f.getSelectedValue());
                } else if (f.getItemType() == 2) {
                    JSONObject jo = new JSONObject();
                    jo.put("title", f.getTitle());
                    jo.put("mappingValue", f.getInputValue());
                    jo.put("crType", "assets");
                    jo.put("clientType", clientType + "");
                    if (f.getRid() != 0L) {
                        jo.put("rid", f.getRid());
                    }
                    addCompanyParams.put(jo);
                }
            }
            for (int i = 0; i < companyDebtItems.size(); i++) {
                CustomerField f = (CustomerField) companyDebtItems.get(i);
                if (f.getTitle().equals("信用卡")) {
                    paramsMap.put("creditCard", f.getSelectedValue());
                } else if (f.getTitle().equals("征信情况")) {
                    paramsMap.put("creditRecord", f.getSelectedValue());
                } else if (f.getTitle().equals("负债比例")) {
                    paramsMap.put("liabilities", f.getSelectedValue());
                } else if (f.getTitle().equals("其他机构批款")) {
                    paramsMap.put("otherLoan", f.getSelectedValue());
                } else if (f.getItemType() == 2) {
                    JSONObject jo = new JSONObject();
                    jo.put("title", f.getTitle());
                    jo.put("mappingValue", f.getInputValue());
                    jo.put("crType", "debts");
                    jo.put("clientType", clientType + "");
                    if (f.getRid() != 0L) {
                        jo.put("rid", f.getRid());
                    }
                    addCompanyParams.put(jo);
                }
            }
            for (int i = 0; i < companyOtherItems.size(); i++) {
                CustomerField f = (CustomerField) companyOtherItems.get(i);
                if (f.getTitle().equals("企业性质")) {
                    paramsMap.put("enterpriseNature", f.getSelectedValue());
                } else if (f.getTitle().equals("户籍地")) {
                    paramsMap.put("former", f.getSelectedValue());
                } else if (f.getTitle().equals("行业类型")) {
                    paramsMap.put("industryType", f.getSelectedValue());
                } else if (f.getTitle().equals("利率要求")) {
                    paramsMap.put("interestRateMin", f.getMinValue());
                    paramsMap.put("interestRateMax", f.getMaxValue());
                } else if (f.getTitle().equals("放款手续费")) {
                    paramsMap.put("serviceCharge", f.getInputValue());
                } else if (f.getItemType() == 2) {
                    JSONObject jo = new JSONObject();
                    jo.put("title", f.getTitle());
                    jo.put("mappingValue", f.getInputValue());
                    jo.put("crType", "others");
                    jo.put("clientType", clientType + "");
                    if (f.getRid() != 0L) {
                        jo.put("rid", f.getRid());
                    }
                    addCompanyParams.put(jo);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The shared deletedRids and the common fields are added by fillParams.
        return fillParams(paramsMap, addCompanyParams, deletedRids);
    }
    /**
     * 获取删除实体的rid
     * 
     * @param deleted
     * @return
     */
    private String joinRids(JSONArray deleted) {
        // Joins the rid values with commas. For example, entries with rid 12 and 15 give "12,15",
        // and an empty array gives the empty string. The result is also printed to standard
        // output.
        StringBuffer sBuffer = new StringBuffer("");
        if (deleted.length() > 0) {
            for (int i = 0; i < deleted.length(); i++) {
                if (i > 0)
                    sBuffer.append(",");
                // optJSONObject returns null for a non-object entry; addRid only ever appends
                // objects.
                sBuffer.append(deleted.optJSONObject(i).opt("rid"));
            }

        }
        System.out.println(sBuffer.toString());
        return sBuffer.toString();
    }
    @SuppressWarnings("unchecked")
	private  HashMap fillParams(HashMap paramsMap, JSONArray addParams, JSONArray deleted) {
        // add holds the custom-items JSON text, or an empty string when the array is "[]"; delete
        // holds the comma list from joinRids. Both branches do the same thing, and a clientType
        // other than 1 or 2 sends neither key.
        if (clientType == 1) {
            // 个人资料
            paramsMap.put("add", addParams.toString().equals("[]") ? "" : addParams
                    .toString());
            paramsMap.put("delete", joinRids(deleted));
        } else if (clientType == 2) {
            // 企业资料
            paramsMap.put("add", addParams.toString().equals("[]") ? "" : addParams
                    .toString());
            paramsMap.put("delete", joinRids(deleted));
        }
        // The common fields are read at submit time, so current input text and a newly picked
        // group are included. followStatus and clientType go into the map as boxed ints; the
        // inputs go in as strings.
        paramsMap.put("salesmanId", UserSession.getInstance(this).getUserId());
        paramsMap.put("followStatus", followStatus);
        paramsMap.put("id", customerId);
        paramsMap.put("clientType", clientType);
        paramsMap.put("mobile", phoneInput.getText().toString());
        paramsMap.put("name", nameInput.getText().toString());
        paramsMap.put("idCard", idInput.getText().toString());
        return paramsMap;
    }

	/**
	 * 添加自定义资产项
	 */
	private static class AddAssetsClickListener implements View.OnClickListener {
		/**
		 * Each listener below keeps only the activity reference and calls back into its methods or
		 * fields.
		 */
		private final EditCustomerActivity activity;

		AddAssetsClickListener(EditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Passes the assets code, so CustomInputListener adds to the assets list of the
			// current client type.
			activity.showCustomInputDialog(activity.ASSETS_TYPE);
		}
	}

	/**
	 * 添加自定义负债项
	 */
	private static class AddDebtClickListener implements View.OnClickListener {
		private final EditCustomerActivity activity;

		AddDebtClickListener(EditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showCustomInputDialog(activity.DEBT_TYPE);
		}
	}

	/**
	 * 添加自定义其他项
	 */
	private static class AddOtherClickListener implements View.OnClickListener {
		private final EditCustomerActivity activity;

		AddOtherClickListener(EditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showCustomInputDialog(activity.OTHER_TYPE);
		}
	}

	/**
	 * 展开或收起资产部分
	 */
	private static class AssetsArrowClickListener implements View.OnClickListener {
		private final EditCustomerActivity activity;

		AssetsArrowClickListener(EditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The flag is flipped first, so toggleSection receives the new state. The show methods
			// also read it on later tab switches.
			activity.assetsVisible = !activity.assetsVisible;
			activity.toggleSection(activity.assetsVisible, activity.assetsList, activity.assetsArrow, activity.addAssetsButton);
		}
	}

	/**
	 * 展开或收起负债部分
	 */
	private static class DebtArrowClickListener implements View.OnClickListener {
		private final EditCustomerActivity activity;

		DebtArrowClickListener(EditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.debtVisible = !activity.debtVisible;
			activity.toggleSection(activity.debtVisible, activity.debtList, activity.debtArrow, activity.addDebtButton);
		}
	}

	/**
	 * 展开或收起其他部分
	 */
	private static class OtherArrowClickListener implements View.OnClickListener {
		private final EditCustomerActivity activity;

		OtherArrowClickListener(EditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.otherVisible = !activity.otherVisible;
			activity.toggleSection(activity.otherVisible, activity.otherList, activity.otherArrow, activity.addOtherButton);
		}
	}

	/**
	 * 客户类型切换为个人
	 */
	private static class PersonalTypeClickListener implements View.OnClickListener {
		private final EditCustomerActivity activity;

		PersonalTypeClickListener(EditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// clientType is set before switchTab, so later adds, validation and the confirm button
			// use the personal lists. The company lists keep their items.
			activity.clientType = activity.PERSONAL_TYPE;
			activity.switchTab(activity.PERSONAL_TYPE);
		}
	}

	/**
	 * 客户类型切换为企业
	 */
	private static class CompanyTypeClickListener implements View.OnClickListener {
		private final EditCustomerActivity activity;

		CompanyTypeClickListener(EditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Same as the personal tab, but later adds, validation and submit then work on the
			// company lists.
			activity.clientType = activity.COMPANY_TYPE;
			activity.switchTab(activity.COMPANY_TYPE);
		}
	}

	/**
	 * 确认：检查通过后按客户类型提交
	 */
	private static class ConfirmClickListener implements View.OnClickListener {
		private final EditCustomerActivity activity;

		ConfirmClickListener(EditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Nothing is sent if validation fails; the validator has already shown the reason.
			if (activity.validateInput()) {
				// Any clientType other than PERSONAL_TYPE takes the company path.
				if (activity.clientType == activity.PERSONAL_TYPE) {
					activity.submitPersonal();
				} else {
					activity.submitCompany();
				}
			}
		}
	}

	/**
	 * 客户资料：查看和上传该客户的材料
	 */
	private static class MaterialClickListener implements View.OnClickListener {
		private final EditCustomerActivity activity;

		MaterialClickListener(EditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Opens the material screen for this customer with startActivity, not for a result, so
			// materialText is not refreshed here when the user returns.
			Intent intent = new Intent(activity, UpdateMaterialActivity.class);
			intent.putExtra("customerId", activity.customerId);
			activity.startActivity(intent);
		}
	}

	/**
	 * 选择分组
	 */
	private static class GroupTagClickListener implements View.OnClickListener {
		private final EditCustomerActivity activity;

		GroupTagClickListener(EditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The current followStatus preselects the matching row in the group dialog.
			activity.showGroupDialog(activity.followStatus);
		}
	}

	/**
	 * 删除客户：先确认
	 */
	private static class DeleteClickListener implements View.OnClickListener {
		private final EditCustomerActivity activity;

		DeleteClickListener(EditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.confirmDelete();
		}
	}

	/**
	 * 确认删除
	 */
	private static class ConfirmDeleteListener implements View.OnClickListener {
		private final EditCustomerActivity activity;
		private final MessageDialog dialog;

		ConfirmDeleteListener(EditCustomerActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Dismisses the confirmation, then posts the delete request; the outcome arrives
			// through DeleteCustomerCallback.
			dialog.dismiss();
			activity.deleteCustomer();
		}
	}

	/**
	 * 取消删除
	 */
	private static class CancelDeleteListener implements View.OnClickListener {
		private final EditCustomerActivity activity;
		private final MessageDialog dialog;

		CancelDeleteListener(EditCustomerActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Only closes the dialog; no state changes.
			dialog.dismiss();
		}
	}

	/**
	 * 编辑成功的确定：通知列表刷新（结果码110）并关闭
	 */
	private static class EditSuccessListener implements View.OnClickListener {
		private final EditCustomerActivity activity;
		private final MessageDialog dialog;

		EditSuccessListener(EditCustomerActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// setResult comes before finish so that the code is delivered to the starting screen.
			activity.setResult(110);
			activity.finish();
		}
	}

	/**
	 * 删除成功的确定：通知列表刷新（结果码114）并关闭
	 */
	private static class DeleteSuccessListener implements View.OnClickListener {
		private final EditCustomerActivity activity;
		private final MessageDialog dialog;

		DeleteSuccessListener(EditCustomerActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// Same as the edit case, with the delete result code.
			activity.setResult(114);
			activity.finish();
		}
	}

	/**
	 * 删除成功
	 */
	private static class DeleteCustomerCallback implements ResultCallback {
		private final EditCustomerActivity activity;

		DeleteCustomerCallback(EditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			// This class handles only onSuccess, which opens the delete-success dialog.
			activity.showDeleteSuccess();
		}
	}

	/**
	 * 个人客户资料提交成功
	 */
	private static class SubmitCustomerCallback implements ResultCallback {
		private final EditCustomerActivity activity;

		SubmitCustomerCallback(EditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			// The personal submit ends in the same success dialog as the company submit.
			activity.showEditSuccess();
		}
	}

	/**
	 * 企业客户资料提交成功
	 */
	private static class SubmitCompanyCallback implements ResultCallback {
		private final EditCustomerActivity activity;

		SubmitCompanyCallback(EditCustomerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			activity.showEditSuccess();
		}
	}

	/**
	 * 选中分组：followStatus从1开始
	 */
	private static class GroupPickListener implements AdapterView.OnItemClickListener {
		private final EditCustomerActivity activity;
		private final ListDialog dialog;

		GroupPickListener(EditCustomerActivity activity, ListDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Converts the zero-based row to the one-based status. For example, row 2 gives
			// followStatus 3 and the label groupNames[2].
			activity.followStatus = position + 1;
			activity.groupTag.setText(activity.groupNames[position]);
			dialog.dismiss();
		}
	}

	/**
	 * 自定义资质的确定：按输入的名称在对应部分加一项
	 */
	private static class CustomInputListener implements View.OnClickListener {
		private final EditCustomerActivity activity;
		private final EditInfoDialog dialog;
		private final int typeTag;

		CustomInputListener(EditCustomerActivity activity, EditInfoDialog dialog, int typeTag) {
			this.activity = activity;
			this.dialog = dialog;
			this.typeTag = typeTag;
		}

		@Override
		public void onClick(View v) {
			// A blank or all-space name returns without closing the dialog, so the user can try
			// again.
			String title = dialog.getEditText().getText().toString().trim();
			if (title.equals("")) {
				return;
			}
			// addItem appends to the shared list. switchTab then re-attaches the current type's
			// adapters, so the new row appears and heights are recomputed.
			activity.addItem(typeTag, title);
			activity.switchTab(activity.clientType);
			dialog.dismiss();
		}
	}

	/**
	 * 一部分资质的列表：每项一个标题和输入框，自定义项（itemType 2）可删除，删除已保存的项时记下它的rid
	 */
	private static class CustomerFieldAdapter extends BaseAdapter {
		private final EditCustomerActivity activity;
		private final ArrayList items;
		/**
		 * Section code 1, 2 or 3, passed to addRid when a saved item is deleted.
		 */
		private final int type;

		CustomerFieldAdapter(EditCustomerActivity activity, ArrayList items, int type) {
			this.activity = activity;
			// The same list object the activity holds, so removals here change what the build
			// methods send.
			this.items = items;
			this.type = type;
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
			// A new row is inflated on every call and convertView is not reused, so each EditText
			// receives exactly one watcher.
			View view = LayoutInflater.from(activity).inflate(R.layout.item_customer_field, parent, false);
			CustomerField field = (CustomerField) items.get(position);
			((TextView) view.findViewById(R.id.field_title_tv)).setText(field.getTitle());
			EditText input = (EditText) view.findViewById(R.id.field_input_et);
			// The text is set before the watcher is added, so filling the row does not write back
			// into the field. Only inputValue is shown, not the selected value or min and max.
			input.setText(field.getInputValue());
			input.addTextChangedListener(new FieldInputWatcher(field));
			Button deleteButton = (Button) view.findViewById(R.id.field_delete_btn);
			// Only custom items (itemType 2) get a working delete button; for built-in items it is
			// hidden.
			if (field.getItemType() == 2) {
				deleteButton.setOnClickListener(new FieldDeleteListener(this, field));
			} else {
				deleteButton.setVisibility(View.GONE);
			}
			return view;
		}
	}

	/**
	 * 资质项的输入写回该项
	 */
	private static class FieldInputWatcher implements TextWatcher {
		private final CustomerField field;

		FieldInputWatcher(CustomerField field) {
			this.field = field;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit is stored straight into the CustomerField, which is the object the build
			// methods read at submit time.
			field.setInputValue(s.toString());
		}
	}

	/**
	 * 删除一项自定义资质
	 */
	private static class FieldDeleteListener implements View.OnClickListener {
		private final CustomerFieldAdapter adapter;
		private final CustomerField field;

		FieldDeleteListener(CustomerFieldAdapter adapter, CustomerField field) {
			this.adapter = adapter;
			this.field = field;
		}

		@Override
		public void onClick(View v) {
			// Items with a zero rid are only removed from the list and are not recorded for
			// deletion.
			if (field.getRid() != 0L) {
				adapter.activity.addRid(field.getRid(), adapter.type);
			}
			// Removing from adapter.items also removes the item from the activity's list, since
			// both are the same object.
			adapter.items.remove(field);
			adapter.notifyDataSetChanged();
			// All three list heights are recomputed after the row count changes.
			adapter.activity.setListHeights();
		}
	}
}
