/*
 * Shows one lending company's details and its products, fetched from the company-detail endpoint
 * for the company and city of the CompanyProduct passed in "productchoose". onCreate binds the
 * pull-down list, inflates the header and footer views that hold the company fields, then shows
 * the loading dialog and calls onRefresh for page 1. Each answer reaches CompanyDetailCallback,
 * which stores the rows of the page and, on refresh only, the full product list. showCompanyInfo
 * then fills the header and footer, and showProductList either appends the page or builds a new
 * adapter. Row buttons open the material list, the apply template or CommitCustomerInfoActivity
 * with the product fixed.
 */
package com.product.yiqianzhuang.activity.productchoose;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.CompanyProduct;
import com.product.yiqianzhuang.model.CurrentUser;
import com.product.yiqianzhuang.model.Customer2;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.PullDownListView;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;
import com.product.yiqianzhuang.widget.ShareHelper;
import com.product.yiqianzhuang.widget.dialog.CallDialog;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 机构详情
 * 
 */
public class CompanyDetailActivity extends BaseActivity implements PullDownListener
{
	private PullDownListView listView;
	com.product.yiqianzhuang.widget.dialog.LoadingDialog loadingDialog;
	private TextView labelView;
	private RelativeLayout newsLayout;
	private CompanyProductAdapter productAdapter;
	private Button callButton;
	private LinearLayout footerLayout;
	private RelativeLayout tipsLayout;
	private ImageView agentImage;
	private View headView;
	private View footView;
	private PullDownView pullDownView;
	/**
	 * Page to request next; onRefresh resets it to 1 and onLoadMore advances it.
	 */
	private int page = 1;
	/**
	 * Page count taken from the last answer's totalPage (1 when absent); onLoadMore stops at this
	 * page.
	 */
	int totalPages = 1;
	/**
	 * Set once onLoadMore goes past totalPages. Further load-more pulls then only show a toast
	 * until onRefresh clears the flag.
	 */
	private boolean noMoreData = false;
	/**
	 * Every product of the company, replaced only by refresh answers; it is handed to the adapter
	 * for the apply screen.
	 */
	protected ArrayList products;
	/**
	 * Rows of the most recent page, replaced by each answer.
	 */
	ArrayList companyList;
	String website = "http://www.loanportal.example";
	private int companyId;
	private String companyName;
	private DisplayImageOptions imageOptions;
	CompanyInfo companyInfo;
	
	private int recommendType;
	/**
	 * True from a load-more pull until the next refresh; it tells the callback and showProductList
	 * to append rows instead of replacing them.
	 */
	private boolean loadingMore = false;
	
	CompanyProduct productChoose;
	ResultCallback requestCallback = new CompanyDetailCallback(this);
	
	private void showProductList(){
		// The page is appended only when loading more onto an existing adapter. A refresh, or a
		// load-more before any adapter exists, builds a fresh adapter from this page's rows, so a
		// refresh after two pages shows only page 1 again.
		if (loadingMore && productAdapter != null) 
		{
			pullDownView.loadMoreComplete();
			productAdapter.refresh(companyList, false);
		} else {
			pullDownView.refreshComplete();
			// The new adapter copies companyList and takes the company id and name that
			// showCompanyInfo set just before this call.
			productAdapter = new CompanyProductAdapter(
					CompanyDetailActivity.this, companyList);
			productAdapter.setCompanyId(companyId);
			productAdapter.setCompanyName(companyName);
			productAdapter.setProducts(products);

			listView.setAdapter(productAdapter);
		}
	}
	
	/**
	 * 展示公司详细信息
	 * @param companyInfo
	 */
	@SuppressLint("NewApi")
	private void showCompanyInfo(CompanyInfo companyInfo){
		
		// Logo options: a placeholder while loading, for an empty URL and on failure; caching in
		// memory and on disk; corners rounded with a 20 px radius.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.logined_head)
		.showImageForEmptyUri(R.drawable.logined_head)
		.showImageOnFail(R.drawable.logined_head)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(20)).build();
		
		
		((TextView) headView.findViewById(R.id.tv_comapnyname))
		.setText(companyInfo.getName());
		
		//亚联财显示合作说明，其他公司显示合作数，为0时显示“- -”
		if(companyInfo.getName().equals("亚联财")){
			((TextView) headView.findViewById(R.id.tv_coopercationnum)).setText("华通科技为亚联财合作代理商\n安达通为华通科技旗下推广平台");
			((TextView) headView.findViewById(R.id.tv_coopercationnum)).setTextSize(11);
			((TextView) headView.findViewById(R.id.tv_coopercationnum)).setTextColor(Color.GRAY);
			// For the one company name matched above, the cooperation field shows a fixed note in
			// 11sp gray text, and the count caption and the recommend label are hidden. Other
			// companies show the cooperation count, or "- -" when it is 0.
			headView.findViewById(R.id.tv_coopercationnum_content).setVisibility(View.GONE);
			labelView.setVisibility(View.GONE);
		}else{
			if(companyInfo.getCooperationCount()==0){
				((TextView) headView.findViewById(R.id.tv_coopercationnum)).setText("- -");
			}else{
				((TextView) headView.findViewById(R.id.tv_coopercationnum)).setText(companyInfo.getCooperationCount()+"");
			}
		}
		
		((TextView) footView.findViewById(R.id.tv_companyascendency))
		.setText(companyInfo.getCompanyAdvantage());
		
		((TextView) footView.findViewById(R.id.tv_productascendency))
		.setText(companyInfo.getProductAdvantage());
		
		//如果公司优势与产品优势都为空则不显示这一整块信息
		if(companyInfo.getCompanyAdvantage().equals("")&&companyInfo.getProductAdvantage().equals("")){
			// The block is hidden only when both advantage texts are empty. CompanyInfo returns ""
			// for missing keys, so these equals checks need no null guard.
			footerLayout.setVisibility(View.GONE);
		}
		
		if(companyInfo.getNewsCount()==0){//如果公司动态数量为0，则隐藏公司动态选项
			newsLayout.setVisibility(View.GONE);
		}
		
		//公司点评，为空时显示“暂无点评”
		String comment = companyInfo.getComment();
		
		if(comment.equals("")){
			comment = "暂无点评";
		}
		
		((TextView) footView.findViewById(R.id.tv_ecomment))
		.setText(comment);
		
		// Rendered through Html so that the count appears in red before the caption; for example,
		// 12 shows as a red "12" followed by 款产品.
		String productCount = companyInfo.getProductCount()+"";
		((TextView) headView.findViewById(R.id.tv_productnum)).setText(Html
				.fromHtml("<font color=red >" + productCount
						+ "</font>款产品"));
		
		// Kept on the activity for the adapter, the news screen and sharing. They are set before
		// showProductList runs, so a new adapter gets these values.
		companyName = companyInfo.getName();
		companyId = companyInfo.getCompanyId();
		
		
		ImageView imageView = (ImageView)headView.findViewById(R.id.imv_logo);
		ImageLoader.getInstance().displayImage(companyInfo.getLogoUrl(),imageView, imageOptions);
		
		// The cost text and the self-credit icon are updated only for a positive cost; otherwise
		// both keep their layout defaults.
		if(companyInfo.getCreditCost()>0){//征信费用，单位为 元
			((TextView)headView.findViewById(R.id.company_credit_cost)).setText("征信费用"+companyInfo.getCreditCost()+"元");
			headView.findViewById(R.id.support_self_credit_iv).setVisibility(
					(companyInfo.getSelfCredit()==1) ? View.VISIBLE : View.GONE);
		}
		// Runs for every answer, including load-more pages, so the header and footer are rewritten
		// each time.
		showProductList();
		// An empty tips text hides the entry, but the click listener is still attached and holds
		// this answer's CompanyInfo.
		if(companyInfo.getTips().isEmpty()){
			tipsLayout.setVisibility(View.GONE);
		}	
		tipsLayout.setOnClickListener(new TipsClickListener(CompanyDetailActivity.this,companyInfo));
	}
	
	private void initViews(){
		// The dialog is created in initListViews, which must run first; onRefresh then starts the
		// first request.
		loadingDialog.show();
		loadingDialog.setTitle("数据请求");
		loadingDialog.setMessage("数据请求中...");
		onRefresh();
	}
	
	private void bindClicks(){
		newsLayout.setOnClickListener(new NewsClickListener(CompanyDetailActivity.this));
		getRightButton().setOnClickListener(new ShareClickListener(CompanyDetailActivity.this));
		callButton.setOnClickListener(new CallClickListener(CompanyDetailActivity.this));
		agentImage.setOnClickListener(new AgentClickListener(CompanyDetailActivity.this));
		
	}
	
	@SuppressLint("NewApi")
	private void bindPullView(){
		// Must run before initListViews, which adds the header and footer to this list and calls
		// prepare on the pull view.
		pullDownView = (PullDownView) findViewById(R.id.comapnydetail_pull_down_view);
        listView = (PullDownListView) pullDownView.getListView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pullDownView.setOnPullDownListener(this);
	}
	
	private void readIntent(){
		productChoose = (CompanyProduct) getIntent()
				.getSerializableExtra("productchoose");
		// Defaults to 0 when the extra is absent, which hides the recommend label.
		recommendType = getIntent().getIntExtra("recommend", 0);
	}
	
	private void initListViews() {
		setupTitleBar();
		inflateHeaderAndFooter();
		footerLayout = (LinearLayout)footView.findViewById(R.id.layout_companyascendency);
		newsLayout = (RelativeLayout)footView.findViewById(R.id.layout_companynews);
		callButton = (Button)footView.findViewById(R.id.btn_call);
		agentImage = (ImageView) headView.findViewById(R.id.imv_xiaoyiagent);
		tipsLayout = (RelativeLayout) footView.findViewById(R.id.layout_tips);
		labelView = (TextView) headView.findViewById(R.id.tv_lable);
		
		//更新推荐标签
		updateRecommendLabel();
		
		listView.addHeaderView(headView);
		listView.addFooterView(footView);
		listView.autoLoadMore = false;
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		listView.setDividerHeight(0);
		companyList = new ArrayList();
		// Created here, before initViews shows it and before any task answer dismisses it.
		loadingDialog = new com.product.yiqianzhuang.widget.dialog.LoadingDialog(
				this, R.style.transparentDialog);
	}
	
	private void updateRecommendLabel(){
		//动态设置标签 
		if (recommendType > 2)
		{
			// Recommend types 3 to 6 map to indexes 0 to 3 of both the four icons and the lables
			// array; type 5, for example, picks label_recommend and the third label. Values above
			// 6 fall outside these four entries.
			String[] label = getResources().getStringArray(R.array.lables); 
			Resources res = getResources();
			int [] icons = new int[]{R.drawable.label_fast,R.drawable.label_simple,R.drawable.label_recommend,R.drawable.label_new};
			Drawable drawable = res.getDrawable(icons[recommendType-3]);
			// Bounds are set by hand because setCompoundDrawables, unlike its WithIntrinsicBounds
			// variant, draws nothing for a drawable that has no bounds.
			drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			
			labelView.setVisibility(View.VISIBLE);
			labelView.setCompoundDrawables(drawable,null,null,null);
			labelView.setText(label[recommendType-3]);
			
		}
		else
		{
			labelView.setVisibility(View.GONE);
		}
	}
	
	@SuppressLint("InflateParams")
	private void inflateHeaderAndFooter(){
		// The views are inflated without a parent, so each one is given AbsListView.LayoutParams
		// explicitly, the type that a ListView header or footer uses.
		headView = getLayoutInflater().inflate(
                R.layout.activity_companydetail_topview, null);
        headView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        headView.setFocusable(false);
        footView = getLayoutInflater().inflate(
                R.layout.activity_companydetail_footview, null);
        footView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        footView.setFocusable(false);
        
        pullDownView.prepare();
	}
	
	private void setupTitleBar(){
		initBackButton();
		setTitleText("机构详情");
		setRightBackground(R.drawable.icon_share);
	}
	
	private void requestDetail(){
		HashMap<String, Object> request = new HashMap<String, Object>();
		// The request asks for 50 rows per page. companyId and cityId come from the productchoose
		// extra, which must be present.
		request.put("companyId", productChoose.getCompanyId());
		request.put("cityId", productChoose.getCityId());
		request.put("curPage", page);
		request.put("perPageSize", 50);
		
		// Passes true as showProgress. Failures go to CompanyDetailTask.onFail and successes to
		// requestCallback.
		new CompanyDetailTask(CompanyDetailActivity.this, request, true,
				requestCallback).execute(AppConfig2
						.getBaseUrl(CompanyDetailActivity.this)
						+ "/do/salesman/company/partner/company-detail");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_companydetail);
		readIntent();
		bindPullView();
		initListViews();
		bindClicks();
		initViews();
	}
	
	
	@Override
	public void onRefresh() {
		// Clearing loadingMore makes the answer replace the product list and build a new adapter.
		loadingMore = false;
		noMoreData = false;
		page = 1;
		requestDetail();
		pullDownView.beginRefresh();
	}

	@Override
	public void onLoadMore() {
		loadingMore = true;
		// page advances before the checks. With totalPages 2 and page 2, for example, page becomes
		// 3, is set back to 2, noMoreData is set and no request is sent.
		page++;
		if (noMoreData) {
			Toast.makeText(CompanyDetailActivity.this, "没有可显示的信息",
					Toast.LENGTH_SHORT).show();
			pullDownView.loadMoreComplete();
		} else if (page > totalPages) {
			pullDownView.loadMoreComplete();
			noMoreData = true;
			page = totalPages;
			Toast.makeText(CompanyDetailActivity.this, "没有可显示的信息",
					Toast.LENGTH_SHORT).show();
		} else {
			requestDetail();
		}
		
	}
	
	/**
	 * 分享授权回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share SDK looks up an SSO handler by resultCode; when one exists, it completes the
		// authorization that sharing started, before the normal result handling runs.
		UMSsoHandler ssoHandler = ShareHelper.getInstance(this).getSocialService().getConfig().getSsoHandler(resultCode); 
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 机构详情请求：失败时也结束加载提示 */
	private static class CompanyDetailTask extends HttpPostTask {
		private final CompanyDetailActivity activity;

		CompanyDetailTask(CompanyDetailActivity activity, Map<String, ?> params,
				boolean showProgress, ResultCallback callback) {
			super(activity, params, showProgress, callback);
			this.activity = activity;
		}

		@Override
		protected void onFail(String message) {
			// Ends the dialog and both pull indicators here, because the success path that
			// normally ends them does not run.
			super.onFail(message);
			activity.loadingDialog.dismiss();
			activity.pullDownView.refreshComplete();
			activity.pullDownView.loadMoreComplete();
		}
	}

	/**
	 * 机构详情的回答：机构信息、全部产品（products）和这一页的产品（list）。刷新时换掉全部产品，
	 * 这一页的产品交给列表（加载更多时接在后面）。
	 */
	private static class CompanyDetailCallback implements ResultCallback {
		private final CompanyDetailActivity activity;

		CompanyDetailCallback(CompanyDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object object) {
			activity.loadingDialog.dismiss();
			JSONObject datas = (JSONObject) object;
			// Defaults to a single page when totalPage is missing.
			activity.totalPages = datas.optInt("totalPage", 1);
			// The full product list is taken only from refresh answers, so load-more pages do not
			// replace the list the apply screen receives.
			if (!activity.loadingMore) {
				activity.products = rows(datas.optJSONArray("products"));
			}
			activity.companyList = rows(datas.optJSONArray("list"));
			activity.companyInfo = new CompanyInfo(datas);
			activity.showCompanyInfo(activity.companyInfo);
		}

		/**
		 * Converts a JSON array into a list of its objects. A null array gives an empty list, and
		 * a non-object entry is added as null.
		 */
		private static ArrayList rows(JSONArray array) {
			ArrayList rows = new ArrayList();
			for (int i = 0; array != null && i < array.length(); i++) {
				rows.add(array.optJSONObject(i));
			}
			return rows;
		}
	}

	/** 机构信息（机构详情回答中的机构字段） */
	private static class CompanyInfo {
		private final JSONObject json;

		CompanyInfo(JSONObject json) {
			// Wraps the whole answer object. Each getter reads one key with opt, so a missing key
			// gives 0 or "" instead of throwing.
			this.json = json;
		}

		int getCompanyId() {
			return json.optInt("companyId");
		}

		String getName() {
			return json.optString("name");
		}

		String getLogoUrl() {
			return json.optString("logoUrl");
		}

		/** 合作数 */
		int getCooperationCount() {
			return json.optInt("cooperationCount");
		}

		int getProductCount() {
			return json.optInt("productCount");
		}

		int getNewsCount() {
			return json.optInt("newsCount");
		}

		String getCompanyAdvantage() {
			return json.optString("companyAdvantage");
		}

		String getProductAdvantage() {
			return json.optString("productAdvantage");
		}

		String getComment() {
			return json.optString("comment");
		}

		/** 征信费用（元） */
		int getCreditCost() {
			return json.optInt("creditCost");
		}

		/** 1为支持客户自查征信 */
		int getSelfCredit() {
			return json.optInt("selfCredit");
		}

		/** 注意事项（HTML） */
		String getTips() {
			return json.optString("tips");
		}
	}

	/**
	 * 机构的产品列表：每行一个产品（名称、类型、费率、额度、期限），可看材料清单、获取申请模板、申请
	 */
	private static class CompanyProductAdapter extends BaseAdapter implements View.OnClickListener {
		/**
		 * Indexed by the product's classType (0 to 3, where 0 shows nothing) and by its clientType
		 * (0 to 2).
		 */
		private static final String[] CLASS_NAMES = {"", "信用贷", "房贷", "车贷"};
		private static final String[] CLIENT_TYPES = {"个人/企业", "个人", "企业"};
		private final CompanyDetailActivity activity;
		private final ArrayList rows = new ArrayList();
		private int companyId;
		private String companyName;
		private ArrayList products = new ArrayList();

		CompanyProductAdapter(CompanyDetailActivity activity, ArrayList rows) {
			this.activity = activity;
			// The rows are copied, so later changes to the caller's list do not reach the adapter;
			// refresh is the way to change them.
			this.rows.addAll(rows);
		}

		void setCompanyId(int companyId) {
			this.companyId = companyId;
		}

		void setCompanyName(String companyName) {
			this.companyName = companyName;
		}

		/** 机构的全部产品：申请时交给申请页，供其选择产品 */
		void setProducts(ArrayList products) {
			// Stored by reference, not copied.
			this.products = products;
		}

		/** 换上（clear为true时）或接上这些产品 */
		void refresh(ArrayList rows, boolean clear) {
			if (clear) {
				this.rows.clear();
			}
			this.rows.addAll(rows);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The product's lenderId serves as the row id, or 0 when it is absent.
			return ((JSONObject) rows.get(position)).optInt("lenderId");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given; otherwise inflates item_company_product.
			View row = convertView != null ? convertView : activity.getLayoutInflater()
					.inflate(R.layout.item_company_product, parent, false);
			// The name line reads, for example, "X（信用贷·个人）" for classType 1 and clientType 1. The
			// info line shows rates in percent, amounts in 万 and terms in months.
			JSONObject product = (JSONObject) rows.get(position);
			((TextView) row.findViewById(R.id.tv_product_name)).setText(product.optString("name")
					+ "（" + CLASS_NAMES[product.optInt("classType")] + "·"
					+ CLIENT_TYPES[product.optInt("clientType")] + "）");
			((TextView) row.findViewById(R.id.tv_product_info)).setText("月费率" + product.optDouble("monthlyRate")
					+ "%  手续费" + product.optDouble("handlingFee") + "%\n额度" + product.optInt("amountMin")
					+ "-" + product.optInt("amountMax") + "万  期限" + product.optInt("termMin") + "-"
					+ product.optInt("termMax") + "个月");
			// Each button is tagged with its row's product, so the shared onClick knows which
			// product was tapped even after the row is reused.
			for (int id : new int[] {R.id.btn_product_material, R.id.btn_product_template, R.id.btn_product_apply}) {
				row.findViewById(id).setTag(product);
				row.findViewById(id).setOnClickListener(this);
			}
			return row;
		}

		@Override
		public void onClick(View v) {
			JSONObject product = (JSONObject) v.getTag();
			Intent intent = new Intent();
			// The button id selects the action; any id other than the material and template
			// buttons starts an application.
			switch (v.getId()) {
			case R.id.btn_product_material:
				intent.setClass(activity, MaterialWebListActivity.class);
				intent.putExtra("lenderId", product.optInt("lenderId"));
				activity.startActivity(intent);
				break;
			case R.id.btn_product_template:
				intent.setClass(activity, GetProductApplyModelActivity.class);
				intent.putExtra("lenderId", product.optInt("lenderId"));
				// The template request also carries the salesman id from UserSession and the
				// user's email from CurrentUser.
				intent.putExtra("salesmanId", UserSession.getInstance(activity).getSalesmanId());
				intent.putExtra("useremail", CurrentUser.getInstance().getEmail());
				activity.startActivity(intent);
				break;
			default:
				// 申请：带上机构、产品和机构的全部产品，产品已定
				Customer2 customer = new Customer2();
				// The Customer2 carries the company, the city, this product and its clientType.
				// CommitCustomerInfoActivity takes the lender name and id from it as a fixed
				// product.
				customer.setCompanyId(companyId);
				customer.setCompanyName(companyName);
				customer.setCityId(activity.productChoose.getCityId());
				customer.setLenderId(product.optInt("lenderId"));
				customer.setLenderName(product.optString("name"));
				customer.setClientType(product.optInt("clientType"));
				// Three arrays in the same order as products: the names, the lenderIds passed to
				// setProductTypes, and the termMax values passed to setProductCounts.
				String[] names = new String[products.size()];
				int[] ids = new int[products.size()];
				int[] terms = new int[products.size()];
				for (int i = 0; i < products.size(); i++) {
					names[i] = ((JSONObject) products.get(i)).optString("name");
					ids[i] = ((JSONObject) products.get(i)).optInt("lenderId");
					terms[i] = ((JSONObject) products.get(i)).optInt("termMax");
				}
				customer.setProductNames(names);
				customer.setProductTypes(ids);
				customer.setProductCounts(terms);
				intent.setClass(activity, CommitCustomerInfoActivity.class);
				intent.putExtra("customer", customer);
				// isFromLenderName together with the clientType extra makes the customer screen
				// show this product without its chooser.
				intent.putExtra("isFromLenderName", true);
				intent.putExtra("clientType", product.optInt("clientType"));
				activity.startActivity(intent);
				break;
			}
		}
	}

	/** 公司动态 */
	private static class NewsClickListener implements View.OnClickListener {
		private final CompanyDetailActivity activity;

		NewsClickListener(CompanyDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, CompanyNewsActivity.class);
			// companyId is the value set by the latest answer; cityId comes from productchoose.
			intent.putExtra("companyId", activity.companyId);
			intent.putExtra("cityId", activity.productChoose.getCityId());
			activity.startActivity(intent);
		}
	}

	/** 注意事项 */
	private static class TipsClickListener implements View.OnClickListener {
		private final CompanyDetailActivity activity;
		private final CompanyInfo companyInfo;

		TipsClickListener(CompanyDetailActivity activity, CompanyInfo companyInfo) {
			this.activity = activity;
			this.companyInfo = companyInfo;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, CompanyAttentionActivity.class);
			// The tips HTML is passed in the "cautions" extra, which CompanyAttentionActivity
			// renders.
			intent.putExtra("cautions", companyInfo.getTips());
			activity.startActivity(intent);
		}
	}

	/** 分享机构：标题为机构名称，链接为网站地址 */
	private static class ShareClickListener implements View.OnClickListener {
		private final CompanyDetailActivity activity;

		ShareClickListener(CompanyDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			ShareHelper shareHelper = ShareHelper.getInstance(activity);
			shareHelper.setTitle(activity.companyName);
			// website is a fixed field, so every company is shared with the same link.
			shareHelper.setUrl(activity.website);
			shareHelper.share();
		}
	}

	/** 拨打客服电话 */
	private static class CallClickListener implements View.OnClickListener {
		private final CompanyDetailActivity activity;

		CallClickListener(CompanyDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			new CallDialog(activity).show();
		}
	}

	/** 小易代理：由客服代为交单，拨打客服电话 */
	private static class AgentClickListener implements View.OnClickListener {
		private final CompanyDetailActivity activity;

		AgentClickListener(CompanyDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Opens the same dialog as the call button.
			new CallDialog(activity).show();
		}
	}
}
