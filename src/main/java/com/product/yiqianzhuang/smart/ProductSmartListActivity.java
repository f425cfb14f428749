/*
 * Lists the products passed in the intent and submits an order for the ones the user ticks. The
 * adapter reports each tick through ListHandler messages, which add to or remove from
 * selectedList. OK checks that the list is not empty and holds no two products of the same
 * company, then posts the order. A successful post opens SubmitTypeActivity with the selection.
 * The back key and the title close button both ask before finishing.
 */
package com.product.yiqianzhuang.smart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.adapter.SmartProductAdapter;
import com.product.yiqianzhuang.model.LenderInfo;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.PullDownView;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class ProductSmartListActivity extends BaseActivity {
	
	/**
	 * Points to the most recently created instance, so other screens can reach it; cleared when
	 * that instance is destroyed.
	 */
	public static ProductSmartListActivity instance = null;

	private PullDownView pullDownView;
	private ListView listView;
	/**
	 * Given to the adapter, which posts tick and untick messages to it. Its only effect is to
	 * change selectedList.
	 */
	private Handler handler = new ListHandler(this);
	SmartProductAdapter adapter;	
	/**
	 * The "data" extra. submitOrder and hasDuplicateSelection cast its elements, as they appear in
	 * selectedList, to LenderInfo.
	 */
	private ArrayList dataList;
	/**
	 * Stays null until the first ListHandler message arrives. SubmitClickListener treats null and
	 * empty the same way.
	 */
	ArrayList selectedList;
	private String idCard, customerName, mobile;
	private double amount;
	private int clientType;
	Button okButton;
	private long customerId;

	
	private void setupViews() {
		pullDownView = (PullDownView)findViewById(R.id.product_list_lv);
		okButton = (Button)findViewById(R.id.product_list_ok);
		listView = pullDownView.getListView();
		pullDownView.refreshComplete();
	}
	
	private void initTitleBar() {
		setLeftBackground(R.drawable.ic_close);
		setTitleText("产品列表");
		getLeftButton().setOnClickListener(new TitleBackClickListener(this));
	}
	
	private void readIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			customerName = intent.getStringExtra("customerName");
			idCard = intent.getStringExtra("idCard");
			mobile = intent.getStringExtra("mobile");
			amount = intent.getDoubleExtra("amount", 0);
			// clientType defaults to 1 when the extra is missing.
			clientType =  intent.getIntExtra("clientType", 1);
			dataList = (ArrayList)intent.getSerializableExtra("data");
			customerId = intent.getLongExtra("customerId",0);
			// The adapter is created only when there is an intent. bindListeners later attaches it
			// to the list.
			adapter = new SmartProductAdapter(dataList, this, handler);
		}
	}
	
	private void bindListeners() {
		listView.setAdapter(adapter);
		okButton.setOnClickListener(new SubmitClickListener(this));
	}
	
	protected void submitOrder(ArrayList list) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("customer", customerName);
		params.put("identityCard", idCard);
		params.put("mobile", mobile);
		params.put("clientType", clientType);
		params.put("amount", amount);
		// The city comes from the stored user session, not from the intent.
		params.put("cityId", UserSession.getInstance(this).getCityId());
		params.put("isShowAgency", 1);
		params.put("status", 1);

		// Lender ids go out as a JSON array string. For example, products with lenders 3 and 8
		// send "[3,8]".
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			LenderInfo productItem = (LenderInfo)list.get(i);
			jsonArray.put(productItem.getLenderId());
		}
		params.put("lenderIds", jsonArray.toString());
		// true shows progress while posting. SubmitOrderTask opens the submit-type screen on
		// success.
		new SubmitOrderTask(this, this, params, true).execute(AppConfig2.getBaseUrl() + "/do/salesman/order/submitOrder");
	}
	
	protected void showDiscardDialog() {
		MessageDialog messageDialog = new MessageDialog(this);
		messageDialog.show();
		messageDialog.hideTitle();
		messageDialog.setDialogMessage("确定放弃智能推荐的产品交单？");
		// Cancel only dismisses the dialog, while confirm finishes this screen.
		messageDialog.setNegativeButton("取消", new DiscardCancelListener(this, messageDialog));
		messageDialog.setPositiveButton("确定", new DiscardConfirmListener(this));
	}

	protected void openSubmitType() {
		Intent intent = new Intent(this, SubmitTypeActivity.class);
		intent.putExtra("customerId", this.customerId);
		intent.putExtra("customerName", customerName);
		intent.putExtra("idCard", idCard);
		// The whole current selection is passed as a serializable extra.
		intent.putExtra("listData", this.selectedList);
		startActivity(intent);		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the discard dialog and goes no further; other keys go on to the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {		
			 showDiscardDialog();
			 return true;
		}		
		return super.onKeyDown(keyCode, event);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        inflateContent(R.layout.activity_productsmartlist);
        readIntentData();
        setupViews();
        initTitleBar();
        bindListeners();
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still points here, so a newer instance created before this
        // one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
    }
	
	/**
	 * Walks the selection in order, adding each company id to a comma list, and stops at the first
	 * id already in it. For ids 12, 5, 12: the list becomes "12,", then ",12," lacks ",5," so it
	 * grows to "12,5,", then ",12,5," contains ",12," and the result is true.
	 */
	protected boolean hasDuplicateSelection() {
		 StringBuilder sb = new StringBuilder();  
		 boolean flag = false;
		 for (int i=0;i<selectedList.size();i++) {  
			 if (i == 0) {
				sb.append(((LenderInfo)selectedList.get(i)).getCompanyId() + ",");
			 } else {
			    // compare whole comma-separated entries so that one id is not matched inside another
			    if(("," + sb.toString()).contains("," + ((LenderInfo)selectedList.get(i)).getCompanyId() + ",")){  
				   flag = true;
				   break;
			    } 
			    sb.append(((LenderInfo)selectedList.get(i)).getCompanyId() + ",");  
			 }
	     }  
		 return flag;
	}
	
	public long getCustomerId() {
		return this.customerId;
	}
    

	/**
	 * 选中(what为1)或取消(what为0)一个产品(obj)
	 */
	private static class ListHandler extends Handler {
		private final ProductSmartListActivity activity;

		ListHandler(ProductSmartListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Created lazily so the first tick has a list to go into.
			if (activity.selectedList == null) {
				activity.selectedList = new ArrayList();
			}
			// what 1 appends obj, so a repeated message adds it twice. Any other what removes the
			// first equal element and does nothing if there is none.
			if (msg.what == 1) {
				activity.selectedList.add(msg.obj);
			} else {
				activity.selectedList.remove(msg.obj);
			}
		}
	}

	/**
	 * 确定：提交选中的产品，同一机构只能选一个产品
	 */
	private static class SubmitClickListener implements View.OnClickListener {
		private final ProductSmartListActivity activity;

		SubmitClickListener(ProductSmartListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Empty is checked before duplicates, because hasDuplicateSelection needs a non-null
			// list.
			if (activity.selectedList == null || activity.selectedList.isEmpty()) {
				Toast.makeText(activity, "请选择要提交的产品", Toast.LENGTH_SHORT).show();
			} else if (activity.hasDuplicateSelection()) {
				Toast.makeText(activity, "同一机构只能选择一个产品", Toast.LENGTH_SHORT).show();
			} else {
				activity.submitOrder(activity.selectedList);
			}
		}
	}

	/**
	 * 交单成功：选择提交方式
	 */
	private static class SubmitOrderTask extends HttpPostTask {
		private final ProductSmartListActivity activity;

		SubmitOrderTask(ProductSmartListActivity activity, Context context, Map<String, ?> params, boolean showProgress) {
			// No result callback is passed; the overridden onSuccess does the follow-up instead.
			super(context, params, showProgress, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			activity.openSubmitType();
		}
	}

	/**
	 * 标题栏关闭按钮：询问是否放弃
	 */
	private static class TitleBackClickListener implements View.OnClickListener {
		private final ProductSmartListActivity activity;

		TitleBackClickListener(ProductSmartListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showDiscardDialog();
		}
	}

	/**
	 * Cancel in the discard dialog: closes the dialog and leaves the list open.
	 */
	private static class DiscardCancelListener implements View.OnClickListener {
		private final ProductSmartListActivity activity;
		private final MessageDialog dialog;

		DiscardCancelListener(ProductSmartListActivity activity, MessageDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/**
	 * 放弃：关闭本页
	 */
	private static class DiscardConfirmListener implements View.OnClickListener {
		private final ProductSmartListActivity activity;

		DiscardConfirmListener(ProductSmartListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
