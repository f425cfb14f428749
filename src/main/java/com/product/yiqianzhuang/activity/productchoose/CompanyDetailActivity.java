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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.e.a.b.d_2;
import com.e.a.b.e_2;
import com.e.a.b.f_2;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.CompanyProduct;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.PullDownListView;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;
import com.product.yiqianzhuang.widget.ShareHelper;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;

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
	private int page = 1;
	int totalPages = 1;
	private boolean noMoreData = false;
	protected ArrayList products;
	ArrayList companyList;
	String website = "http://www.loanportal.example";
	private int companyId;
	private String companyName;
	private d_2 imageOptions;
	CompanyInfo2 companyInfo;
	
	private int recommendType;
	private boolean loadingMore = false;
	
	CompanyProduct productChoose;
	ResultCallback requestCallback = new CompanyDetailCallback(this);
	
	/**
	 * During load-more with an existing adapter, the new rows are refreshed into it. Otherwise, on
	 * the first load or a pull refresh, a new adapter replaces the list.
	 */
	private void showProductList(){
		if (loadingMore && productAdapter != null) 
		{
			pullDownView.finishLoadMore();
			productAdapter.refresh(companyList, false);
		} else {
			pullDownView.finishRefresh();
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
	private void showCompanyInfo(CompanyInfo2 companyInfo){
		
		imageOptions = new e_2()
		.a(R.drawable.logined_head)
		.b(R.drawable.logined_head)
		.c(R.drawable.logined_head)
		.a(true)
		.b(true)
		.c(true)
		.a(new com.e.a.b.c.c_2(20)).a();
		
		
		((TextView) headView.findViewById(R.id.tv_comapnyname))
		.setText(companyInfo.getName());
		
		//亚联财显示合作说明，其他公司显示合作数，为0时显示“- -”
		if(companyInfo.getName().equals("亚联财")){
			((TextView) headView.findViewById(R.id.tv_coopercationnum)).setText("华通科技为亚联财合作代理商\n安达通为华通科技旗下推广平台");
			((TextView) headView.findViewById(R.id.tv_coopercationnum)).setTextSize(11);
			((TextView) headView.findViewById(R.id.tv_coopercationnum)).setTextColor(Color.GRAY);
			headView.findViewById(R.id.tv_coopercationnum_content).setVisibility(View.GONE);
			labelView.setVisibility(View.GONE);
		}else{
			// A count of 0 is shown as "- -".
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
		
		// The product count is wrapped in a red font tag, for example "12" becomes a red 12
		// followed by the product text.
		String cautions = companyInfo.getProductCount()+"";
		((TextView) headView.findViewById(R.id.tv_productnum)).setText(Html
				.fromHtml("<font color=red >" + cautions
						+ "</font>款产品"));
		
		// These must be stored before showProductList, which hands them to the adapter.
		companyName = companyInfo.getName();
		companyId = companyInfo.getCompanyId();
		
		
		ImageView imageView = (ImageView)headView.findViewById(R.id.imv_logo);
		f_2.a().a(companyInfo.getLogoUrl(),imageView, imageOptions);
		
		// The credit cost and self-credit icon are set only when the cost is above 0; otherwise
		// they keep their layout defaults.
		if(companyInfo.getCreditCost()>0){//征信费用，单位为 元
			((TextView)headView.findViewById(R.id.company_credit_cost)).setText("征信费用"+companyInfo.getCreditCost()+"元");
			headView.findViewById(R.id.support_self_credit_iv).setVisibility(
					(companyInfo.getSelfCredit()==1) ? View.VISIBLE : View.GONE);
		}
		showProductList();
		if(companyInfo.getTips().isEmpty()){
			tipsLayout.setVisibility(View.GONE);
		}	
		// The listener is attached even when the tips row has been hidden.
		tipsLayout.setOnClickListener(new CompanyInfoClickListener(CompanyDetailActivity.this,companyInfo));
	}
	
	/**
	 * Shows the loading dialog, then requests page 1.
	 */
	private void initViews(){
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
		pullDownView = (PullDownView) findViewById(R.id.comapnydetail_pull_down_view);
        listView = (PullDownListView) pullDownView.getListView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pullDownView.setOnPullDownListener(this);
	}
	
	private void readIntent(){
		productChoose = (CompanyProduct) getIntent()
				.getSerializableExtra("productchoose");
		recommendType = getIntent().getIntExtra("recommend", 0);
	}
	
	/**
	 * Needs pullDownView and listView from bindPullView, and creates the loading dialog that
	 * initViews shows.
	 */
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
		
		// Header and footer are added here, before showProductList calls setAdapter.
		listView.addHeaderView(headView);
		listView.addFooterView(footView);
		listView.autoLoadMore = false;
		// A transparent selector removes the row press highlight.
		listView.setSelector(new ColorDrawable(0));
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		listView.setDividerHeight(0);
		companyList = new ArrayList();
		loadingDialog = new com.product.yiqianzhuang.widget.dialog.LoadingDialog(
				this, R.style.transparentDialog);
	}
	
	/**
	 * Types 3..6 map to icons and labels 0..3, so type 4 gives label_simple and the second label.
	 * Types 2 and below hide the label; types above 6 would overrun icons.
	 */
	private void updateRecommendLabel(){
		//动态设置标签 
		if (recommendType > 2)
		{
			String[] label = getResources().getStringArray(R.array.lables); 
			Resources res = getResources();
			int [] icons = new int[]{R.drawable.label_fast,R.drawable.label_simple,R.drawable.label_recommend,R.drawable.label_new};
			Drawable drawable = res.getDrawable(icons[recommendType-3]);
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
		headView = getLayoutInflater().inflate(
                R.layout.activity_companydetail_topview, null);
        // -1 is MATCH_PARENT for both dimensions.
        headView.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
        headView.setFocusable(false);
        footView = getLayoutInflater().inflate(
                R.layout.activity_companydetail_footview, null);
        footView.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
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
		request.put("companyId", productChoose.getCompanyId());
		request.put("cityId", productChoose.getCityId());
		// Pages are 1-based, with 50 rows per page.
		request.put("curPage", page);
		request.put("perPageSize", 50);
		
		new CompanyDetailTask(CompanyDetailActivity.this, request, true,
				requestCallback).execute(AppConfig2
						.getServerUrl(CompanyDetailActivity.this)
						+ "/do/salesman/company/partner/company-detail");
	}
	
	/**
	 * readIntent must run first because requestDetail reads productChoose, and bindPullView must
	 * precede initListViews.
	 */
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
		loadingMore = false;
		noMoreData = false;
		page = 1;
		requestDetail();
		pullDownView.showRefreshing();
	}

	/**
	 * The page is advanced before it is checked. For example, with 3 total pages, loading more
	 * from page 3 tries 4, falls back to 3 and sets noMoreData, which stays set until the next
	 * refresh.
	 */
	@Override
	public void onLoadMore() {
		loadingMore = true;
		page++;
		if (noMoreData) {
			Toast.makeText(CompanyDetailActivity.this, "没有可显示的信息",
					Toast.LENGTH_SHORT).show();
			pullDownView.finishLoadMore();
		} else if (page > totalPages) {
			pullDownView.finishLoadMore();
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
		// A social-share sign-in result is passed to the handler matching its result code before
		// the normal handling.
		UMSsoHandler ssoHandler = ShareHelper.getInstance(this).getService().getConfig().getSsoHandler(resultCode); 
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
