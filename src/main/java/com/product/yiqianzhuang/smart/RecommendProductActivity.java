/*
 * Asks the server to calculate recommended products from qualification parameters passed in the
 * intent, lists them with two sort buttons, and requests a number check for the chosen ones.
 * onCreate sets up views, then readIntentExtras posts the calculation. CalculationCallback fills
 * customerId, productList and a new adapter, and CalculationTask shows a reload button on failure.
 * Next gathers adapter items whose status is 5, records them and their lender ids, and posts the
 * check. A successful check lets QualificationTask open NewSetTagActivity with company ids and the
 * customer data.
 */
package com.product.yiqianzhuang.smart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.adapter.ProductSelectAdapter;
import com.product.yiqianzhuang.model.LenderInfo;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.PullDownView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 用户资质审核选择产品界面 */
public class RecommendProductActivity extends BaseActivity {

	/**
	 * Points to the most recently created instance, so other screens can reach it; cleared when
	 * that instance is destroyed.
	 */
	public static RecommendProductActivity instance = null;

	private PullDownView pullDownView;
	ListView listView;
	private Button next;
	private RelativeLayout hide;
	private String customerName,idCard,mobile;
	private int clientType;
	private double amount;
	/**
	 * One callback is created with the activity and reused by every calculation request, including
	 * reloads.
	 */
	ResultCallback resultCallback = new CalculationCallback(RecommendProductActivity.this);
	/**
	 * productList is rebuilt on every calculation result. selectedProducts and choiceIds are set
	 * when Next is pressed and read again after the check succeeds.
	 */
	ArrayList productList, selectedProducts,tagIds,choiceIds;
	ProductSelectAdapter adapter;
	TextView moneyView, approveTimeView;
	/**
	 * Null until readIntentExtras reads it. Reload resends the same map.
	 */
	HashMap params = null;
	/**
	 * Set from the calculation response, not from the intent.
	 */
	long customerId;

	/**
	 * setupViews must come before loadData, which uses pullDownView. readIntentExtras sends the
	 * calculation request.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        inflateContent(R.layout.activity_recommend_product);
        setupViews();
        loadData(); 
        readIntentExtras();
        bindListeners();
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

	/**
	 * The request body is the params field that readIntentExtras has just read from the intent.
	 */
	private void requestCalculation(HashMap params) {
		new CalculationTask(this, this, this.params, true, this.resultCallback).execute(AppConfig2.getBaseUrl() + "/do/intelligentrecommendation/customer/toCalculation");		
	}
	
	private void readIntentExtras() {
		Intent intent = getIntent();
		// With flag 1 nothing is requested and only the toast shows. The adapter then stays null,
		// so the sort buttons do nothing and Next only shows its prompt.
		if(intent != null && intent.getIntExtra("flag",0)!=1) {
			params = (HashMap)intent.getSerializableExtra("params");
			customerName = intent.getStringExtra("customerName");
			idCard = intent.getStringExtra("idCard");
			mobile = intent.getStringExtra("mobile");
			amount = intent.getDoubleExtra("amount", 0);
			// clientType defaults to 1 when the extra is missing.
			clientType = intent.getIntExtra("clientType", 1);
			requestCalculation(params);
		} else {
		    Toast.makeText(RecommendProductActivity.this,"该城市暂时没有可推荐的产品哦！",Toast.LENGTH_LONG).show();
        }
	}
	
	private void setupViews() {
		pullDownView = (PullDownView)findViewById(R.id.recommend_lv);
		moneyView =  (TextView)findViewById(R.id.money);			
		approveTimeView =  (TextView)findViewById(R.id.approve_time);
		hide =  (RelativeLayout)findViewById(R.id.hide_headview);
		next =  (Button)findViewById(R.id.recommend);
		
		listView = pullDownView.getListView();
		
		// A transparent selector and cache hint with no dividers stop the list from drawing its
		// own press and row styling.
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		listView.setDividerHeight(0);
		TextView tip = (TextView) findViewById(R.id.tip_info);
		// Parsed as HTML so that only the marked words take the orange colour.
		tip.setText(Html.fromHtml("选择<font color=#ff6633>需查号</font>标识的产品提交后，系统会默认对该产品进行查号哦!"));
		tip.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
	}
	
	private void loadData() {
		initBackButton();
		setTitleText("推荐产品");
		// Puts the pull-down view out of its refreshing and loading-more states, since this screen
		// loads through the calculation request instead.
		pullDownView.refreshComplete();
		pullDownView.loadMoreComplete();
	}
	
	private void bindListeners() {
		findViewById(R.id.re_loading).setOnClickListener(new ReloadClickListener(this));
		moneyView.setOnClickListener(new MoneyClickListener(this));
		approveTimeView.setOnClickListener(new ApproveTimeClickListener(this));
		next.setOnClickListener(new RecommendClickListener(this));
	}
	
	/**
	 * Builds the company ids of the status-5 items as one comma list and posts them with the
	 * customer and city. A comma follows every item except the last in the list; for three items
	 * with companies 4, 7 and 9 this gives "4,7,9". An empty selection posts nothing.
	 */
	final void submitQualification() {		
		HashMap<String, Object> paramsMap =  new HashMap<String, Object>();
		ArrayList list = getSelectedProducts();
		StringBuilder companyIds = new StringBuilder();
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (((LenderInfo)list.get(i)).getStatus() == 5) {
				    companyIds.append(((LenderInfo)list.get(i)).getCompanyId());
					if(list.size() - 1 != i){
					    companyIds.append(",");
					}
				}
			}
			paramsMap.put("customerName", customerName);
			paramsMap.put("idCard", idCard);
			paramsMap.put("companyIds", companyIds);
			// The city is read from AppConfig2's static field, and the URL comes from the
			// context-taking getBaseUrl overload.
			paramsMap.put("cityId", AppConfig2.cityId);
			new QualificationTask(this, this, paramsMap, true).execute(AppConfig2.getBaseUrl(this) + "/do/customer/validate-qualifications/add");
			return;
		}
	}
	
	/**
	 * Returns a new list each call, holding the adapter's items whose status is 5, in adapter
	 * order.
	 */
	private ArrayList getSelectedProducts() {
		ArrayList tmpList = adapter.getDataList();
		ArrayList selectedProducts = new ArrayList();
		selectedProducts.clear();
		for(int i = 0; i < tmpList.size(); i++){
            if (((LenderInfo)tmpList.get(i)).getStatus()== 5) {
            	selectedProducts.add(tmpList.get(i));
			}
		}
	    return selectedProducts;
	}

	protected void openSetTag(ArrayList list) {
		Intent intent = new Intent(this, NewSetTagActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("lenderIds", list);
		// choiceIds holds the chosen lender ids, while the "lenderIds" entry actually carries the
		// company ids built by QualificationTask.
		bundle.putIntegerArrayList("choiceIds", this.choiceIds);
		bundle.putLong("customerId", this.customerId);
		bundle.putString("idCard", this.idCard);
		bundle.putString("customerName", this.customerName);
		bundle.putString("mobile", this.mobile);
		bundle.putInt("clientType", this.clientType);
		bundle.putDouble("amount", this.amount);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	

	/**
	 * 按客户资质计算推荐产品；请求失败时显示“重新加载”
	 */
	private static class CalculationTask extends HttpPostTask {
		private final RecommendProductActivity activity;

		CalculationTask(RecommendProductActivity activity, Context context, Map<String, ?> params, boolean showProgress, ResultCallback callback) {
			super(context, params, showProgress, callback);
			this.activity = activity;
		}

		@Override
		protected void onFail(String message) {
			super.onFail(message);
			// Shows the reload button. ReloadClickListener hides it again and retries.
			activity.findViewById(R.id.re_loading).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 推荐结果：客户的id和推荐的产品，列出产品；没有产品时提示
	 */
	private static class CalculationCallback implements ResultCallback {
		private final RecommendProductActivity activity;

		CalculationCallback(RecommendProductActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			JSONObject datas = (JSONObject) object;
			// optLong gives 0 when the response has no customerId.
			activity.customerId = datas.optLong("customerId");
			JSONArray list = datas.optJSONArray("list");
			activity.productList = new ArrayList();
			// A missing "list" leaves productList empty rather than failing.
			for (int i = 0; list != null && i < list.length(); i++) {
				activity.productList.add(new LenderInfo(list.optJSONObject(i)));
			}
			// Each success replaces the adapter, so earlier ticks and sort order are dropped.
			activity.adapter = new ProductSelectAdapter(activity.productList, activity);
			activity.listView.setAdapter(activity.adapter);
			activity.findViewById(R.id.re_loading).setVisibility(View.GONE);
			// The header is shown only when at least one product came back.
			activity.hide.setVisibility(activity.productList.isEmpty() ? View.GONE : View.VISIBLE);
			if (activity.productList.isEmpty()) {
				Toast.makeText(activity, "该城市暂时没有可推荐的产品哦！", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 重新加载：再次计算推荐产品
	 */
	private static class ReloadClickListener implements View.OnClickListener {
		private final RecommendProductActivity activity;

		ReloadClickListener(RecommendProductActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Hides the reload button before retrying; CalculationTask shows it again if the retry
			// fails.
			v.setVisibility(View.GONE);
			activity.requestCalculation(activity.params);
		}
	}

	/**
	 * 按金额排序：最高额度大的在前
	 */
	private static class MoneyClickListener implements View.OnClickListener, Comparator {
		private final RecommendProductActivity activity;

		MoneyClickListener(RecommendProductActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.adapter != null) {
				// Sorts productList, the list handed to the adapter, then asks the adapter to
				// redraw.
				Collections.sort(activity.productList, this);
				activity.adapter.notifyDataSetChanged();
			}
		}

		@Override
		public int compare(Object a, Object b) {
			// Compares b against a, so larger maximum amounts come first; 20000 sorts before 5000.
			return Double.compare(((LenderInfo) b).getAmountMax(), ((LenderInfo) a).getAmountMax());
		}
	}

	/**
	 * 按审批时间排序：审批快的在前
	 */
	private static class ApproveTimeClickListener implements View.OnClickListener, Comparator {
		private final RecommendProductActivity activity;

		ApproveTimeClickListener(RecommendProductActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.adapter != null) {
				Collections.sort(activity.productList, this);
				activity.adapter.notifyDataSetChanged();
			}
		}

		@Override
		public int compare(Object a, Object b) {
			// Ascending by approval days: an item with 3 days sorts before one with 7.
			return ((LenderInfo) a).getApproveDays() - ((LenderInfo) b).getApproveDays();
		}
	}

	/**
	 * 下一步：记下选中的产品，为它们提交查号申请
	 */
	private static class RecommendClickListener implements View.OnClickListener {
		private final RecommendProductActivity activity;

		RecommendClickListener(RecommendProductActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The adapter is null until a calculation succeeds, so that case gets the same prompt
			// as an empty selection.
			if (activity.adapter == null || activity.getSelectedProducts().isEmpty()) {
				Toast.makeText(activity, "请选择产品", Toast.LENGTH_SHORT).show();
				return;
			}
			// The selection is stored because QualificationTask reads it after the request
			// returns.
			activity.selectedProducts = activity.getSelectedProducts();
			activity.choiceIds = new ArrayList();
			for (int i = 0; i < activity.selectedProducts.size(); i++) {
				activity.choiceIds.add(((LenderInfo) activity.selectedProducts.get(i)).getLenderId());
			}
			activity.submitQualification();
		}
	}

	/**
	 * 查号申请已提交：打开可提供材料页，带上选中产品的机构id
	 */
	private static class QualificationTask extends HttpPostTask {
		private final RecommendProductActivity activity;

		QualificationTask(RecommendProductActivity activity, Context context, Map<String, ?> params, boolean showProgress) {
			super(context, params, showProgress, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			Toast.makeText(activity, "查号申请已提交", Toast.LENGTH_SHORT).show();
			ArrayList companyIds = new ArrayList();
			// Company ids in selection order; openSetTag sends them under the "lenderIds" key.
			for (int i = 0; i < activity.selectedProducts.size(); i++) {
				companyIds.add(((LenderInfo) activity.selectedProducts.get(i)).getCompanyId());
			}
			activity.openSetTag(companyIds);
		}
	}
}
