/*
 * Shows the partner institutions of the current city as a paged pull-down list, with a search
 * popup that filters them by company name. onCreate builds the views in a fixed order and then
 * loads page 1 through onRefresh. onRefresh and onLoadMore call loadData, which posts the page
 * number, city and keyword with LoadPartnerTask. The task writes the server's page numbers, total
 * count and list back into the activity's fields and calls refreshView. refreshView copies those
 * values into the paging state and redraws the header and adapter. A search stays active while
 * searchKeyword is non-empty and the close icon shows. The back key, the exit button and the close
 * icon clear it.
 */
package com.product.yiqianzhuang.activity.mypublish;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerItem;
import com.product.yiqianzhuang.adapter.PartnerAdapter;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;
import com.product.yiqianzhuang.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 搜索机构
 */
public class InstitutionOrderActivity extends BaseActivity implements
		OnClickListener, PullDownListener {
	
	/** 搜索弹出 */
	protected PopupWindow searchPopup;
	/**查询框*/
	protected View searchView;
	/**软件盘管理器 */
	protected InputMethodManager inputMethodManager;
	/**透明 */
	private View translucentView;
	/**搜索按钮、关闭搜索按钮 */
	private ImageView searchButton, searchCloseImage;
	/**退出*/
	private TextView searchExitButton;
	
	/**
	 * Header row of the list, holding the result text, the partner count, the none-found layout
	 * and the close icon. Clicking it opens the search popup.
	 */
	private View headerView;

	ListView listView;
	PullDownView pullDownView;

	/** 搜索框 */
	AutoCompleteTextView searchInput;
	
	/** 搜索内容显示 */
	TextView searchResultText, partnerCountText, areaNoneOpenText,searchCleanButton;
	/** 合作机构、为开放区域、没有找到布局 */
	LinearLayout partnerCountLayout,noneShowLayout;

	/** 加载提示框 */
	LoadingDialog loadingDialog;

	/**
	 * Paging state used by onLoadMore. refreshView overwrites it from serverPage and
	 * serverTotalPage after each response.
	 */
	int currentPage = 1;
	int totalPage = 1;
	private boolean isEnd = false;

	Handler handler = new InstitutionOrderHandler(this);

	String searchKeyword;

	PartnerAdapter partnerAdapter;

	/** 是否从客户信息页面进入 */
	boolean isFromCustomerInfo;

	/**
	 * Customer passed in through the intent extras. It is only read here.
	 */
	CustomerItem customer;

	/** 机构列表 */
	ArrayList partnerList;
	/** 合作机构、为开放区域、没有找到显示标志 */
	protected int noneShowFlag;
	/** 合作机构数量 */
	protected int partnerCount;

	/**
	 * Page number and page count from the last response, set by LoadPartnerTask before refreshView
	 * copies them into currentPage and totalPage.
	 */
	int serverPage;
	int serverTotalPage;
	
	/**
	 * Points to the live activity. onDestroy clears it only if it still points to that activity,
	 * so an older activity being destroyed does not clear a newer one.
	 */
	public static InstitutionOrderActivity instance ;

	/**
	 * Passing false replaces the list and passing true appends to it. The city and companyName
	 * parameters are only sent when set, so an empty keyword requests every partner.
	 */
	private void loadData(final boolean isAppend) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("curPage", currentPage);
		if (null != AppConfig.cityId){
			params.put("cityId", AppConfig.cityId);
		}
		if (searchKeyword != null && !searchKeyword.equals("")) {
			params.put("companyName", searchKeyword);
		}

		new LoadPartnerTask(
				this,
				this, params, true, isAppend).execute(AppConfig.getBaseUrl(InstitutionOrderActivity.this)
				+ "/do/salesman/company/partner/company-partner");
	}

	private void readIntentExtras() {
		customer = (CustomerItem) getIntent()
				.getSerializableExtra("customer");
		isFromCustomerInfo = getIntent().getBooleanExtra("isFromCustomerInfo",
				false);

	}

	/**
	 * 初始化ListView头部
	 */
	private void initHeader() {
		
		// Must run before initSearchView, which adds this header to the list.
		headerView = getLayoutInflater().inflate(R.layout.serach_institution, null);
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT));
		headerView.setFocusable(false);
		headerView.setVisibility(View.VISIBLE);
        
		searchResultText = (TextView) headerView.findViewById(R.id.serach_tv);
		partnerCountText = (TextView) headerView
				.findViewById(R.id.serach_institution_num_tv);
		partnerCountLayout = (LinearLayout) headerView
				.findViewById(R.id.serach_institution_num_ll);
		areaNoneOpenText = (TextView) headerView.findViewById(R.id.area_none_open_show);
		noneShowLayout = (LinearLayout) headerView.findViewById(R.id.company_none_show);
		searchCloseImage = (ImageView) headerView.findViewById(R.id.serach_close_imv);
		partnerCountLayout.setVisibility(View.GONE);
		headerView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is built on the first click and reused after that. The input method
				// manager is also fetched here, so it is only set once the popup has been opened.
				if (searchPopup == null) {
					inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					searchPopup = new PopupWindow(searchView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
					// however the popup closes (the back key too), the title comes back
					searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							onSearchDismiss();
						}
					});
				}
				hideTitle();
				searchPopup.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
			}
		});
	}

	/**
	 * Runs after initSearchView because onRefresh needs pullDownView and searchInput. The dialog
	 * is dismissed by LoadPartnerTask when the request ends.
	 */
	private void showLoadingDialog() {
		loadingDialog = new LoadingDialog(
				this, R.style.transparentDialog);
		loadingDialog.show();
		loadingDialog.setMessage("数据请求中...");
		onRefresh();
	}

	private void bindListeners() {
		bindTextListeners();
		searchCleanButton.setOnClickListener(this);
		searchExitButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchCloseImage.setOnClickListener(this);
		translucentView.setOnClickListener(this);
		
		searchInput.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// DEL is passed on to the input by returning false.
				switch (keyCode) {
				case KeyEvent.KEYCODE_DEL:
					break;
				// ENTER and the hardware SEARCH key both run the search (once, as the key comes up)
				// and close the keyboard and popup; other keys go on to the input.
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_SEARCH:
					if (event.getAction() == KeyEvent.ACTION_UP) {
						performSearch();
						inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
						searchPopup.dismiss();
					}
					return true;
				}
				return false;
			}
		});
	}

	private void bindTextListeners() {

		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is shown only while the input holds text.
				int length = searchInput.getText().length();
		        if (length>0) {
		        	searchCleanButton.setVisibility(View.VISIBLE);
				}
		        if(length==0){
		        	searchCleanButton.setVisibility(View.GONE);
		        }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		searchInput.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search action runs the same search as the ENTER key. Returning
				// false lets the editor handle the action as well.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch();
					inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
					searchPopup.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * 初始化搜索窗口
	 */
	private void initSearchView() {
		searchView = getLayoutInflater().inflate(R.layout.my_search_view,
				null, false);

		searchExitButton = (TextView) searchView.findViewById(R.id.institution_search_exit);
		searchInput = (AutoCompleteTextView) searchView.findViewById(R.id.tv_institution_search);
		searchCleanButton = (TextView) searchView.findViewById(R.id.item_city_search_clean);
		searchButton = (ImageView) searchView.findViewById(R.id.item_search);
		translucentView = searchView.findViewById(R.id.search_translucent);
		

		// These views belong to the activity layout, not the popup, so the layout must already be
		// inflated by onCreate.
		pullDownView = (PullDownView) findViewById(R.id.pger_more_institution_listview);
		listView = pullDownView.getListView();
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		
		listView.addHeaderView(headerView);
		
		pullDownView.setOnPullDownListener(this);
	}

	/**
	 * 头部栏目
	 */
	private void initTitleBar() {
		// Coming from a customer's info page turns the list into a picker. refreshView then skips
		// the partner-count text.
		if (isFromCustomerInfo) {
			setTitleText("选择机构");
		} else {
			setTitleText("产品列表");
			setRightBackground(R.drawable.order_manager_title);
		}
		getLeftButton().setBackgroundResource(R.drawable.back_button_selector);
		getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getRightButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = InstitutionOrderActivity.this;
		inflateContent(R.layout.activity_institution_order);

		// The extras are read first because initTitleBar and refreshView depend on
		// isFromCustomerInfo.
		readIntentExtras();
		initTitleBar();
		initHeader();
		initSearchView();
		showLoadingDialog();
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
	 * 刷新 LISTVIEW
	 */
	final void refreshView() {
		if (!isFromCustomerInfo) {
			partnerCountText.setText(Html.fromHtml("共"
					+ "<font color=#ff0000>" + partnerCount + "</font>"
					+ "家机构期待与您合作"));
		}
		noneShowLayout.setVisibility(noneShowFlag);
		int countVisibility = (noneShowFlag==0?View.GONE:View.VISIBLE);
		Log.i("info", countVisibility+"");
		partnerCountLayout.setVisibility(countVisibility);
		searchCloseImage.setVisibility(View.GONE);
		searchResultText.setText("");
		searchInput.setText("");
		searchKeyword = searchInput.getText().toString().trim();
		currentPage = serverPage;
		totalPage = serverTotalPage;
		// For example, server page 2 of 2 sets isEnd, so the next pull-up loads nothing.
		isEnd = currentPage >= totalPage;

		// The adapter is created on the first response and updated in place for later ones.
		if (partnerAdapter == null) {
			partnerAdapter = new PartnerAdapter(
					partnerList, this);
			partnerAdapter.setFromCustomerInfo(isFromCustomerInfo);
			listView.setAdapter(partnerAdapter);
		} else {
			partnerAdapter.updateData(partnerList, true);
		}
	}

	/**
	 * Dismissing the popup also calls onSearchDismiss through its dismiss listener. An empty
	 * keyword only closes the popup and loads nothing.
	 */
	final void performSearch() {
		searchResultText.setVisibility(View.VISIBLE);
		onSearchDismiss();
		inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		searchPopup.dismiss();
		
		searchKeyword = searchInput.getText().toString().trim();
		if (!searchKeyword.equals("")) {
			searchResultText.setText(searchKeyword);
			onRefresh();
			searchCloseImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles the clear, translucent and exit buttons in the popup and the close icon in the
	 * header.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_city_search_clean:
			searchInput.setText("");
			searchCleanButton.setVisibility(View.GONE);
			break;
		case R.id.search_translucent:
			searchResultText.setVisibility(View.VISIBLE);
			onSearchDismiss();
			inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
			searchPopup.dismiss();
			
			break;
		case R.id.institution_search_exit:
			searchResultText.setVisibility(View.VISIBLE);
			onSearchDismiss();
			inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
			searchPopup.dismiss();
			// 取消生效的搜索：重新加载全部机构
			boolean searched = searchCloseImage.getVisibility() == View.VISIBLE;
			refreshView();
			if (searched) {
				onRefresh();
			}
			break;
		// The close icon drops the active search and reloads every partner.
		case R.id.serach_close_imv:
			refreshView();
			onRefresh();
			break;
		}
	}

	/**
	 * Goes back to page 1 and replaces the list. The keyword is read from the input, so after
	 * refreshView has cleared it, this loads the unfiltered list.
	 */
	@Override
	public void onRefresh() {
		isEnd = false;
		currentPage = 1;
		pullDownView.refreshComplete();
		searchKeyword = searchInput.getText().toString().trim();
		loadData(false);

	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before the checks. For example, with 3 pages loaded and
		// isEnd still false, currentPage 4 is clamped back to 3 and marked as the end.
		currentPage++;

		Log.i("info", "curpage:" + currentPage + "totalPage::" + totalPage
				+ "isEnd" + isEnd);
		if (isEnd) {
			Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			pullDownView.loadMoreComplete();
			return;
		} else if (currentPage > totalPage) {
			Log.i("info",
					"curpage > totalPage" + (currentPage > totalPage) + "");
			pullDownView.loadMoreComplete();
			isEnd = true;
			currentPage = totalPage;
			Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			return;
		}
		loadData(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			// While a search is active, back clears it and reloads instead of leaving. With no
			// search, the case falls through to the default handling.
			if (searchKeyword != null && !searchKeyword.equals("")) {
				refreshView();
				onRefresh();
				flag = true;
				break;
			}
		default:
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 搜索框收起：标题栏回来
	 */
	final void onSearchDismiss() {
		showTitle();
	}

	/** 页面的handler（没有交给它处理的消息） */
	private static class InstitutionOrderHandler extends Handler {
		private final InstitutionOrderActivity activity;

		InstitutionOrderHandler(InstitutionOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
		}
	}

	/**
	 * 一页合作机构：记下服务器的页码、总页数和机构总数，加载更多时接在已有机构后面，没有机构时显示没有找到
	 */
	private static class LoadPartnerTask extends HttpPostTask {
		private final InstitutionOrderActivity activity;
		private final boolean isAppend;

		LoadPartnerTask(InstitutionOrderActivity activity, Context context, Map<String, ?> params, boolean showProgress, boolean isAppend) {
			super(context, params, showProgress, null);
			this.activity = activity;
			this.isAppend = isAppend;
		}

		@Override
		protected void onSuccess(Object datas) {
			JSONObject page = (JSONObject) datas;
			activity.serverPage = page.optInt("curPage");
			activity.serverTotalPage = page.optInt("totalPage");
			activity.partnerCount = page.optInt("totalCount");
			// An append adds to the list already shown. A refresh, or a first load with no list
			// yet, starts a new list.
			ArrayList partners = isAppend && activity.partnerList != null ? activity.partnerList : new ArrayList();
			JSONArray list = page.optJSONArray("list");
			// A missing "list" array gives an empty page, which shows the none-found layout.
			for (int i = 0; list != null && i < list.length(); i++) {
				partners.add(list.optJSONObject(i));
			}
			activity.partnerList = partners;
			activity.noneShowFlag = partners.isEmpty() ? View.VISIBLE : View.GONE;
			// refreshView clears the search; the list of a search keeps its keyword, shown with the close icon
			String keyword = activity.searchKeyword;
			activity.refreshView();
			if (keyword != null && !keyword.equals("")) {
				activity.searchInput.setText(keyword);
				activity.searchKeyword = keyword;
				activity.searchResultText.setText(keyword);
				activity.searchCloseImage.setVisibility(View.VISIBLE);
			}
			finish();
		}

		@Override
		protected void onFail(String message) {
			super.onFail(message);
			finish();
		}

		/**
		 * Runs on both success and failure, ending the dialog and both pull states whichever one
		 * was in progress.
		 */
		private void finish() {
			activity.loadingDialog.dismiss();
			activity.pullDownView.refreshComplete();
			activity.pullDownView.loadMoreComplete();
		}
	}
}
