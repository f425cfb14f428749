/*
 * Shows two paged lists of check records in a ViewPager: the pending tab (index 0) and the all tab
 * (index 1). Both are fetched from the same paginatedQuery endpoint, the pending one with
 * result=1. onCreate builds the title bar, views, listeners and data in that order. Pulling down
 * resets a list to page 1, pulling up fetches the next page until totalPage is reached, and each
 * reply goes through PendingQueryTask.showPage. The search icon opens a full-screen popup;
 * submitting a key stores searchKey, closes the popup and reloads both lists with it. Result code
 * 120 and the static needRefresh flag on restart also trigger reloads.
 */
package com.product.yiqianzhuang.activity.checknumber;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.adapter.CheckNumberListAdapter;
import com.product.yiqianzhuang.adapter.ViewPagerAdapter;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;
import com.product.yiqianzhuang.widget.ScrollTabView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckNumberActivity extends BaseActivity  implements
		OnClickListener {


	//是否需要在 onRestart 时刷新数据
	public static boolean needRefresh = false;
	

	private LinearLayout rootLayout;
	View topView;
	protected String searchKey;
	Button searchClearButton; // 清空搜索框
	private TextView applyTab; // 申请查询的标签
	private TextView allTab; // 所有查询的标签
	private TextView[] tabs; // 两个标签
	TextView searchEntry; // 搜索的入口
	private TextView searchExitButton; // 退出搜索的按钮
	AutoCompleteTextView searchInput; // 输入关键字的搜索框
	// 进入搜索后显示搜索的标题加输入框
	private View searchView;
	// 搜索的搜索图标
	private ImageView searchIcon;
	// 进入搜索后的半透明背景
	private View searchBackdrop;
	ScrollTabView tabView; // 标签指示视图
	private ViewPagerAdapter pagerAdapter; // 页面适配器
	int currentTab; // 当前标签页
	// 退出搜索时用于隐藏软键盘
	protected InputMethodManager inputMethodManager;
	ViewPager viewPager; // 包含申请查询和全部查询两个页面
	private View orderedPageView; // 全部查询页面
	private View pendingPageView; // 申请查询页面
	// 两个页面中显示的列表
	ListView orderingListView, orderedListView;
	View orderedNoDataView, pendingNoDataView;
	// 两个列表的加载状态
	boolean orderedLoading, pendingLoading;
	Handler handler = new CheckNumberHandler(this);
	// 两个列表的分页页码
	int orderedCurPage = 1;
	/**
	 * Holds totalPage from the last successful all-list reply. It is 0 until a reply arrives, so
	 * an early load-more only shows the no-more toast.
	 */
	int orderedCount;
	int pendingCurPage = 1;
	/**
	 * Holds totalPage for the pending list, with the same rule as orderedCount.
	 */
	int pendingCount;
	private ArrayList pendingItems; // 申请查询的数据列表
	private ArrayList orderedItems; // 全部查询的数据列表
	PullDownView pendingList; // 申请查询列表下拉刷新视图
	PullDownView orderedList; // 全部查询列表下拉刷新视图
	CheckNumberListAdapter pendingAdapter; // 申请查询列表的Adapter
	CheckNumberListAdapter orderedAdapter; // 全部查询列表的Adapter
	PopupWindow searchPopup; // 搜索弹出框
	boolean isSearching;
	boolean isSearchShown;


	/**
	 * Moves the pager, the indicator and the highlight together; the chosen tab gets the blue
	 * colour and the other gets black.
	 */
	private void selectTab(int position) {
		viewPager.setCurrentItem(position);
		tabView.setCurrentNum(position);
		for (int i = 0; i < tabs.length; i++) {
			if (i == position) {
				tabs[i].setTextColor(Color.parseColor("#5297Ec"));
			} else {
				tabs[i].setTextColor(Color.BLACK);
			}
		}
	}

	/**
	 * 按当前页码、result=1 和输入的搜索关键字 searchKey 加载申请查询列表
	 */
	final void loadPendingPage(boolean isMore) {
		HashMap map = new HashMap();
		map.put("curPage", this.pendingCurPage);
		// result=1 narrows the shared endpoint to the pending tab; loadOrderedPage sends no result
		// and so gets every record.
		map.put("result", 1);
		// An empty key is left out, so the query is unfiltered.
		if ((this.searchKey != null)
				&& (!this.searchKey.equals(""))) {
			map.put("searchKey", this.searchKey);
		}
		// The two flags go in as (true, isMore) here but as (isMore, true) for
		// OrderedQueryTask.
		new PendingQueryTask(this, this,
				map, true, isMore).execute(AppConfig2.getBaseUrl(this)
				+ "/do/customer/validate-qualifications/paginatedQuery");
	}





	private void loadOrderedPage(boolean isMore) {
		HashMap params = new HashMap();
		params.put("curPage", orderedCurPage);
		if ((searchKey != null) && (!searchKey.equals(""))) {
			params.put("searchKey", searchKey);
		}
		new OrderedQueryTask(this, this,
				params, isMore, true).execute(AppConfig2
				.getBaseUrl(this) + "/do/customer/validate-qualifications/paginatedQuery");
	}

	private void initPlaceholder() {
	}
	
	
	 private void initData()
	  {
	    // Needs the pull-down lists and list views created in initViews.
	    this.orderedList.resetState();
	    this.pendingList.resetState();
	    loadOrderedPage(false);
	    loadPendingPage(false);
	    this.pendingItems = new ArrayList();
	    this.orderedItems = new ArrayList();
	    this.pendingAdapter = new CheckNumberListAdapter(this, this.pendingItems,this.handler);
	    this.orderedAdapter = new CheckNumberListAdapter(this, this.orderedItems, this.handler);
	    // The adapters start on these lists. The resets below replace them and reload page 1, and
	    // each successful reply hands the current list to its adapter through showPage.
	    this.orderedListView.setAdapter(this.orderedAdapter);
	    this.orderingListView.setAdapter(this.pendingAdapter);
	    resetOrderedList();
	    resetPendingList();
	  }
	  
	  
	  private void bindListeners()
	  {
	    // Relies on the views set up in initViews, which onCreate runs first.
	    this.searchInput.setOnKeyListener(new SearchKeyListener(this));
	    this.searchInput.addTextChangedListener(new SearchTextWatcher(this));
	    this.searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
	    this.viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
	    this.orderedList.setOnPullDownListener(new OrderedPullDownListener(
	        this));
	    this.pendingList.setOnPullDownListener(new PendingPullDownListener(
	        this));
	    this.applyTab.setOnClickListener(this);
	    this.allTab.setOnClickListener(this);
	    this.searchExitButton.setOnClickListener(this);
	    this.searchClearButton.setOnClickListener(this);
	    this.searchEntry.setOnClickListener(this);
	    findViewById(R.id.new_build_check_middle).setOnClickListener(this);
	    // The backdrop and the exit text both close the search popup through the same onClick
	    // steps.
	    this.searchBackdrop.setOnClickListener(this);
	  }
	  
	  
	  /**
	   * 初始化页面组件
	   */
	  private void initViews(){
		  applyTab =(TextView)findViewById(R.id.tv_check__apply);
		  allTab=(TextView)findViewById(R.id.tv_check_all);
		  // The tab order must match the pager page order below: index 0 is the pending page and 1
		  // is the all page.
		  tabs=new TextView[] {applyTab, allTab};
		  tabView =(ScrollTabView)findViewById(R.id.scroll_tab_view_check_number);
		  tabView.setTabNum(2);
		  tabView.setColors(Color.parseColor("#5297Ec"),
		          Color.parseColor("#5297Ec"));
		  rootLayout=(LinearLayout)findViewById(R.id.check_number_ll);
		  topView = findViewById(R.id.top_view_check_number);
		  searchEntry = (TextView) findViewById(R.id.new_build_check_middle);
		  viewPager=(ViewPager)findViewById(R.id.check_num_pager);
		  pendingPageView=getLayoutInflater().inflate(R.layout.ordering_manager_pager,null);
		  orderedPageView = getLayoutInflater().inflate(R.layout.ordered_manager_pager, null);
		  pendingList=(PullDownView)this.pendingPageView.findViewById(R.id.ordering_manager_pager_lv);
		  orderedList = (PullDownView) this.orderedPageView.findViewById(R.id.ordered_manager_pager_lv);
		  orderingListView=this.pendingList.getListView();
		  orderedListView=this.orderedList.getListView();
		  // Kept detached here; SearchButtonClickListener shows it full screen in a PopupWindow.
		  searchView=getLayoutInflater().inflate(R.layout.my_search_view,null,false);
		  searchExitButton =(TextView)this.searchView.findViewById(R.id.institution_search_exit);
		  this.searchInput =(AutoCompleteTextView)this.searchView.findViewById(R.id.tv_institution_search);
		  this.searchInput.setHint("客户姓名/身份证号");
		  this.searchClearButton =(Button)this.searchView.findViewById(R.id.item_city_search_clean);
		  this.searchIcon =(ImageView)this.searchView.findViewById(R.id.item_search);
		  this.searchBackdrop = this.searchView.findViewById(R.id.search_translucent);
		  this.orderedListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		  this.orderingListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		  this.orderedListView.setCacheColorHint(getResources().getColor(
		      R.color.transparent));
		  this.orderingListView.setCacheColorHint(getResources().getColor(
		          R.color.transparent));
		  this.orderedListView.setDividerHeight(0);
		  this.orderingListView.setDividerHeight(0);
		  this.orderedListView.setVerticalScrollBarEnabled(false);
		  this.orderingListView.setVerticalScrollBarEnabled(false);
		  ArrayList allViews = new ArrayList();
		  allViews.add(pendingPageView);
		  allViews.add(orderedPageView);
		  this.pagerAdapter = new ViewPagerAdapter(allViews);
		  this.viewPager.setAdapter(this.pagerAdapter);
		  // currentTab is still 0 here, so the pending tab starts selected.
		  selectTab(this.currentTab);


		  // The placeholders get AbsListView params because showPage adds them as list header rows
		  // when a list is empty.
		  this.orderedNoDataView = getLayoutInflater().inflate(
			          R.layout.check_number_search_no_data_bg, null);
			      this.pendingNoDataView = getLayoutInflater().inflate(
			          R.layout.check_number_search_no_data_bg, null);
			      this.orderedNoDataView
			          .setLayoutParams(new AbsListView.LayoutParams(
			              ViewGroup.LayoutParams.FILL_PARENT,
			              ViewGroup.LayoutParams.FILL_PARENT));
			      this.pendingNoDataView
			          .setLayoutParams(new AbsListView.LayoutParams(
			              ViewGroup.LayoutParams.FILL_PARENT,
			              ViewGroup.LayoutParams.FILL_PARENT));

	  }
	
	
	private void initTitleBar() {
        setTitleText("查号");
        initBackButton();
        // getRightButton also makes the right button visible before the search listener is
        // attached.
        setRightBackground(R.drawable.check_number_search);
        getRightButton().setOnClickListener(new SearchButtonClickListener(this));
    }

    
    /**
     * 显示申请机构查询页面
     */
     private void openBuildCheck() {
         Intent buildCheckIntent = new Intent(this, BuildCheckActivity.class);
         // A result code of 120 from this launch is handled in onActivityResult.
         startActivityForResult(buildCheckIntent, 105);
     }

     private void openFromPush() {

         // A launch with frompush=true opens on the all tab; this runs last in onCreate, so it
         // overrides the initial tab 0.
         if (this.getIntent().getBooleanExtra("frompush", false) == true) {
             selectTab(1);
         }
     }

     /**
      * 重置申请查询列表并重新加载
      */
     protected void resetPendingList(){
         // Clears the loading flag, goes back to page 1 and swaps in an empty list. The reply,
         // with isMore=false, clears and refills whichever list is current at that time.
         pendingLoading = false;
         this.pendingCurPage = 1;
         this.pendingItems = new ArrayList();
         this.pendingList.resetState();
         loadPendingPage(false);
     }
     
     /**
      * 重置全部查询列表并重新加载
      */
     protected void resetOrderedList(){
         this.orderedLoading = false;
         this.orderedCurPage = 1;
         this.orderedItems = new ArrayList();
         this.orderedList.resetState();
         loadOrderedPage(false);
     }

    /**
     * 显示申请机构查询后的回调
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked: 120 from any child switches to the all tab and reloads
        // it from page 1.
        switch (resultCode) {
            case 120:
                currentTab=1;
                selectTab(currentTab);
                resetOrderedList();
                break;
        }
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_build_check_middle:
            openBuildCheck();
            break;

        case R.id.tv_check__apply:
            //打开申请查询的界面
            currentTab = 0;
            selectTab(currentTab);
            break;
        case R.id.tv_check_all:
            //打开全部查询的界面
            currentTab = 1;
            selectTab(currentTab);
            break;

        case R.id.item_city_search_clean:
            //清空搜索框之中的内容
            this.searchInput.setText("");
            this.searchClearButton.setVisibility(View.GONE);
            break;

        case R.id.institution_search_exit: {
            //退出搜索界面
            this.showTitle();
            // inputMethodManager and searchPopup are set only when the search icon opens the
            // popup, so this path needs the popup to have been opened first.
            this.inputMethodManager.hideSoftInputFromWindow(
                    this.searchInput.getWindowToken(), 0);
            this.searchPopup.dismiss();
            this.topView.setVisibility(View.GONE);
            this.searchEntry.setVisibility(View.VISIBLE);
        }
        break;

        case R.id.search_translucent: {
            // 点击半透明背景退出搜索界面
            this.showTitle();
            // Same steps as the exit text above, reached by tapping outside the search box.
            this.inputMethodManager.hideSoftInputFromWindow(
                    this.searchInput.getWindowToken(), 0);
            this.searchPopup.dismiss();
            this.topView.setVisibility(View.GONE);
            this.searchEntry.setVisibility(View.VISIBLE);
        }

        break;

    }
		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: content first so views can be found, views before listeners and data, and
        // data before openFromPush switches tabs.
        inflateContent(R.layout.activity_check_num);
        initPlaceholder();
        initTitleBar();
        initViews();
        bindListeners();
        initData();
        openFromPush();
    }
	
	 @Override
	    protected void onRestart() {
	        // The flag is cleared before the reload, so each time it is set it causes one refresh
	        // of both lists.
	        if (needRefresh) {
	        	needRefresh = false;
	            resetOrderedList();
	            resetPendingList();
	        }
	        super.onRestart();
	    }

	/**
	 * 本页的Handler；查号列表的行没有发给它的消息
	 */
	private static class CheckNumberHandler extends Handler {
		private final CheckNumberActivity activity;

		CheckNumberHandler(CheckNumberActivity activity) {
			this.activity = activity;
		}
	}

	/**
	 * 标题栏的搜索图标：盖上整屏的搜索框，隐藏标题栏和新建查号，弹出键盘
	 */
	private static class SearchButtonClickListener implements OnClickListener {
		private final CheckNumberActivity activity;

		SearchButtonClickListener(CheckNumberActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The input method manager is fetched here, on each open; the exit steps in onClick
			// reuse it.
			activity.inputMethodManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			activity.hideTitle();
			activity.topView.setVisibility(View.VISIBLE);
			activity.searchEntry.setVisibility(View.GONE);
			// A new focusable popup is built on each open, so it receives key input and the soft
			// keyboard; it covers the screen from the top-left of rootLayout.
			activity.searchPopup = new PopupWindow(activity.searchView,
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
			activity.searchPopup.showAtLocation(activity.rootLayout, Gravity.NO_GRAVITY, 0, 0);
			activity.searchInput.requestFocus();
			activity.inputMethodManager.showSoftInput(activity.searchInput, 0);
		}
	}

	/**
	 * 键盘上的搜索键：按输入的关键字（客户姓名或身份证号）重新加载两个列表，并退出搜索界面
	 */
	private static class SearchEditorActionListener implements TextView.OnEditorActionListener {
		private final CheckNumberActivity activity;

		SearchEditorActionListener(CheckNumberActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			search(activity);
			return true;
		}

		static void search(CheckNumberActivity activity) {
			// An empty trimmed key drops searchKey from both requests, which restores the
			// unfiltered lists.
			activity.searchKey = activity.searchInput.getText().toString().trim();
			// Reuses the exit branch of onClick by passing the exit view, whose id selects that
			// branch.
			activity.onClick(activity.searchExitButton);
			activity.resetOrderedList();
			activity.resetPendingList();
		}
	}

	/**
	 * 搜索框里按回车：同键盘上的搜索键
	 */
	private static class SearchKeyListener implements View.OnKeyListener {
		private final CheckNumberActivity activity;

		SearchKeyListener(CheckNumberActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-up of Enter searches, so one press runs one search; other keys return
			// false and reach the text field.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
				SearchEditorActionListener.search(activity);
				return true;
			}
			return false;
		}
	}

	/**
	 * 搜索框有字时显示清空按钮
	 */
	private static class SearchTextWatcher implements TextWatcher {
		private final CheckNumberActivity activity;

		SearchTextWatcher(CheckNumberActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			activity.searchClearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 滑到另一页时选中它的标签
	 */
	private static class TabPageChangeListener implements ViewPager.OnPageChangeListener {
		private final CheckNumberActivity activity;

		TabPageChangeListener(CheckNumberActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps currentTab in step with swipes as well as tab taps.
			activity.currentTab = position;
			activity.selectTab(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * 可申请列表：下拉重新加载，上拉加载下一页
	 */
	private static class PendingPullDownListener implements PullDownListener {
		private final CheckNumberActivity activity;

		PendingPullDownListener(CheckNumberActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh() {
			activity.resetPendingList();
		}

		@Override
		public void onLoadMore() {
			// Example: with totalPage 3 at page 3, the toast shows and the load-more state ends.
			// At page 2, the page goes to 3 and the reply is appended because isMore is true.
			if (activity.pendingCurPage >= activity.pendingCount) {
				Toast.makeText(activity, "没有可显示的信息", Toast.LENGTH_SHORT).show();
				activity.pendingList.loadMoreComplete();
			} else {
				activity.pendingCurPage++;
				activity.loadPendingPage(true);
			}
		}
	}

	/**
	 * 全部列表：下拉重新加载，上拉加载下一页
	 */
	private static class OrderedPullDownListener implements PullDownListener {
		private final CheckNumberActivity activity;

		OrderedPullDownListener(CheckNumberActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh() {
			activity.resetOrderedList();
		}

		@Override
		public void onLoadMore() {
			// Same rule as the pending list, using orderedCount and orderedCurPage.
			if (activity.orderedCurPage >= activity.orderedCount) {
				Toast.makeText(activity, "没有可显示的信息", Toast.LENGTH_SHORT).show();
				activity.orderedList.loadMoreComplete();
			} else {
				activity.orderedCurPage++;
				activity.loadOrderedPage(true);
			}
		}
	}

	/**
	 * 加载可申请列表的一页
	 */
	private static class PendingQueryTask extends HttpPostTask {
		private final CheckNumberActivity activity;
		private final boolean isMore;

		PendingQueryTask(CheckNumberActivity activity, Context context, HashMap params,
				boolean showProgress, boolean isMore) {
			super(context, params, showProgress, null);
			this.activity = activity;
			this.isMore = isMore;
		}

		@Override
		protected void onSuccess(Object datas) {
			// The reply is expected to be a JSON object with totalPage and list; optInt yields 0
			// when totalPage is missing.
			JSONObject page = (JSONObject) datas;
			activity.pendingCount = page.optInt("totalPage");
			showPage(page, isMore, activity.pendingItems, activity.pendingAdapter,
					activity.pendingList, activity.pendingNoDataView);
		}

		@Override
		protected void onFail(String message) {
			super.onFail(message);
			// The pull-down view is reset after the base failure handling, as on success, so the
			// list can be pulled again.
			activity.pendingList.resetState();
		}

		/**
		 * 把一页查号记录放进列表：第一页换掉原有的，之后的页接在后面；列表为空时显示空白提示
		 */
		static void showPage(JSONObject page, boolean isMore, ArrayList items,
				CheckNumberListAdapter adapter, PullDownView pullDownView, View noDataView) {
			// isMore=false means page 1, so the existing rows are dropped. From page 2 on, rows
			// are appended: 10 rows plus a 10-row reply gives 20.
			if (!isMore) {
				items.clear();
			}
			JSONArray list = page.optJSONArray("list");
			// A missing list array adds nothing, leaving items as they were, which is empty on a
			// first page.
			for (int i = 0; list != null && i < list.length(); i++) {
				items.add(list.optJSONObject(i));
			}
			adapter.setItems(items);
			ListView listView = pullDownView.getListView();
			// Removing the placeholder first keeps it from being added twice across reloads. It is
			// added back, not selectable, only when there are no rows.
			listView.removeHeaderView(noDataView);
			if (items.isEmpty()) {
				listView.addHeaderView(noDataView, null, false);
			}
			pullDownView.resetState();
		}
	}

	/**
	 * 加载全部列表的一页
	 */
	private static class OrderedQueryTask extends HttpPostTask {
		private final CheckNumberActivity activity;
		private final boolean isMore;

		OrderedQueryTask(CheckNumberActivity activity, Context context, HashMap params,
				boolean isMore, boolean showProgress) {
			super(context, params, showProgress, null);
			this.activity = activity;
			this.isMore = isMore;
		}

		@Override
		protected void onSuccess(Object datas) {
			JSONObject page = (JSONObject) datas;
			// Same page handling as the pending list, applied to the all-list count, items,
			// adapter, pull-down view and placeholder.
			activity.orderedCount = page.optInt("totalPage");
			PendingQueryTask.showPage(page, isMore, activity.orderedItems, activity.orderedAdapter,
					activity.orderedList, activity.orderedNoDataView);
		}

		@Override
		protected void onFail(String message) {
			super.onFail(message);
			activity.orderedList.resetState();
		}
	}
}
