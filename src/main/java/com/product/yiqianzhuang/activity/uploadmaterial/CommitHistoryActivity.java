/*
 * Lists a customer's earlier uploaded files in six category tabs and lets the user pick files to
 * attach to an order. Each tab has a page in a ViewPager, a PullDownView with its list, a
 * FileListAdapter built on first use, a page counter and a ResultCallback. Tab clicks, swipes,
 * pull-to-refresh and load-more all go through currentTab to that tab's load method, and the reply
 * comes back through its HistoryCallback into showResult. Selected file ids go into one list
 * shared by all tabs, and the confirm button posts them and closes with RESULT_OK. onCreate must
 * run initData before initViews, because initViews already sends the first request.
 */
package com.product.yiqianzhuang.activity.uploadmaterial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.customermanager.FileListAdapter;
import com.product.yiqianzhuang.activity.customermanager.task.CustomerFileListTask;
import com.product.yiqianzhuang.adapter.ChooserAdapter;
import com.product.yiqianzhuang.adapter.ViewPagerAdapter;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.popup.ChooserPopupWindow;
import com.product.yiqianzhuang.widget.popup.OnItemSelectListener;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;
import com.product.yiqianzhuang.widget.ScrollTabView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

//提交历史页面
@SuppressLint("InflateParams") public class CommitHistoryActivity extends BaseActivity implements PullDownListener{
	/**
	 * The six list views come from the PullDownViews in bindListViews. They are not looked up in
	 * the activity layout.
	 */
	ListView applicationListView;
    ListView idListView;
    ListView incomeListView;
    ListView workListView;
    ListView addressListView;
    ListView otherListView;
    
    HorizontalScrollView tabScrollView;
    
    /**
     * Each adapter stays null until its tab is first shown. initCurrentTabAdapter and the refresh
     * methods use null to mean the tab has never been loaded.
     */
    FileListAdapter applicationAdapter;
    FileListAdapter idAdapter;
    FileListAdapter incomeAdapter;
    FileListAdapter workAdapter;
    FileListAdapter addressAdapter;
    FileListAdapter otherAdapter;
    
    /**
     * One empty-state view is shared by every tab. Whichever tab's reply came last decides whether
     * it is shown.
     */
    private View emptyView;
    private TextView emptyTextView;
    /**
     * Shows the total from getTotalCount, which is the number of selected files summed over all
     * tabs.
     */
    TextView chooserNumberView;
    
    /**
     * Holds the six tab labels in tab-index order, so index i here must match page i of the
     * ViewPager and the tab index constants.
     */
    private ArrayList tabViews;
    private TextView applicationFormTab;
    private TextView idTab; 
    private TextView incomeTab;
    private TextView workTab;
    private TextView addressTab;
    private TextView otherTab;
    
    /**
     * Per-tab count of selected ids that appear in that tab's file list. Only
     * HistoryItemClickListener recomputes them, and only for the current tab.
     */
    private int applicationCount;
    private int idCount;
    private int incomeCount;
    private int workCount;
    private int addressCount;
    private int otherCount;
    
    private String customerName;
    private String identityCard;
    /**
     * orderId and orderFileTypeId default to -1 when the intent lacks the extra, and are sent as
     * they are.
     */
    private int orderId;
    private int orderFileTypeId;
    
    /**
     * Ids of every file picked on any tab. One list is shared across tabs, so a pick on one tab
     * stays selected after switching tabs.
     */
    ArrayList selectedFileIds;
    
    private Button enterChooserButton;
    ChooserPopupWindow chooserPopup;
    
    PullDownView applicationPullDown;
    PullDownView idPullDown;
    PullDownView incomePullDown;
    PullDownView workPullDown;
    PullDownView addressPullDown;
    PullDownView otherPullDown;
    
    private ArrayList applicationList;
    private ArrayList idList;
    private ArrayList incomeList;
    private ArrayList workList;
    private ArrayList addressList;
    private ArrayList otherList;
    
    ScrollTabView scrollTabView;
    private ViewPager viewPager;
    
    /**
     * These are final ints with constant initialisers, so Java treats them as compile-time
     * constants, which lets them serve as case labels in the currentTab switches.
     */
    private final int applicationTabIndex = 0;
    private final int idTabIndex = 1;
    private final int incomeTabIndex = 2;
    private final int workTabIndex = 3;
    private final int addressTabIndex = 4;
    private final int otherTabIndex = 5;
    
    /**
     * Index of the tab shown, 0 to 5. Refresh, load-more and the selection counters all act on
     * this tab only, whichever PullDownView raised the event.
     */
    int currentTab = 0;
    
    /**
     * Page number last requested per tab. The callbacks read it when the reply arrives to choose
     * between a refresh and an append in showResult.
     */
    int applicationPage = 1;
    int idPage = 1;
    int incomePage = 1;
    int workPage = 1;
    int addressPage = 1;
    int otherPage = 1;
    
    /**
     * Set from the reply's totalPage, which HistoryCallback raises to at least 1.
     */
    int applicationMaxPage = 1;
    int idMaxPage = 1;
    int incomeMaxPage = 1;
    int workMaxPage = 1;
    int addressMaxPage = 1;
    int otherMaxPage = 1;
    
    /**
     * Set once a load-more steps past the last page. Only that tab's refresh clears it.
     */
    private boolean applicationNoMore = false;
    private boolean idNoMore = false;
    private boolean incomeNoMore = false;
    private boolean workNoMore = false;
    private boolean addressNoMore = false;
    private boolean otherNoMore = false;
    
    protected boolean applicationEnabled = true;
    protected boolean idEnabled = true;
    protected boolean incomeEnabled = true;
    protected boolean workEnabled = true;
    protected boolean addressEnabled = true;
    protected boolean otherEnabled = true;
    
    /**
     * Date range sent with every list request: 1, 2 or 3, from the chooser position plus one. The
     * default 1 matches the first period and the right button's starting text.
     */
    int dateType = 1;
    
    private ResultCallback applicationCallback;
    private ResultCallback idCallback;
    private ResultCallback incomeCallback;
    private ResultCallback workCallback;
    private ResultCallback addressCallback;
    private ResultCallback otherCallback;
    
	/**
	 * One callback per tab is made up front and reused for every request of that tab. Each holds
	 * this activity, so it reads the tab's page and adapter fields as they are when the reply
	 * arrives.
	 */
	public CommitHistoryActivity() {
	    applicationCallback = new ApplicationHistoryCallback(this);
	    idCallback = new IdHistoryCallback(this);
	    incomeCallback = new IncomeHistoryCallback(this);
	    workCallback = new WorkHistoryCallback(this);
	    addressCallback = new AddressHistoryCallback(this);
	    otherCallback = new OtherHistoryCallback(this);
	}

	/**
	 * Needs the PullDownViews set by initPullDownViews first.
	 */
	private void bindListViews() {
        applicationListView = applicationPullDown.getListView();
        idListView = idPullDown.getListView();
        incomeListView = incomePullDown.getListView();
        workListView = workPullDown.getListView();
        addressListView = addressPullDown.getListView();
        otherListView = otherPullDown.getListView();
    }
    
    private void setupListViews() {
        styleListView(applicationListView);
        styleListView(idListView);
        styleListView(incomeListView);
        styleListView(workListView);
        styleListView(addressListView);
        styleListView(otherListView);
    }
    
    /**
     * Needs tabViews filled by initTabs and the pager adapter set by initPullDownViews. The
     * current tab gets the blue color, the others black.
     */
    final void refreshTabs()
    {
        // The colouring relies on tabViews being in tab-index order.
        for(int i = 0; i < tabViews.size(); i++) {
            scrollTabView.setCurrentNum(currentTab);
            if(i == currentTab)
                ((TextView)tabViews.get(i)).setTextColor(getResources().getColor(R.color.blue));
            else
                ((TextView)tabViews.get(i)).setTextColor(Color.BLACK);
        }

        // Moving the pager to the current tab fires onPageSelected, but HistoryPageChangeListener
        // sees currentTab already equal to the position and does nothing, so there is no loop.
        viewPager.setCurrentItem(currentTab);
    }
    
    /**
     * Loads a tab only the first time it is shown. Once its adapter exists, later visits show the
     * old data without a new request.
     */
    final void initCurrentTabAdapter()
    {
        // Called after currentTab has been changed by a tab click or a swipe.
        switch(currentTab)
        {
        case applicationTabIndex:
            if(applicationAdapter == null)
                initApplicationAdapter();
            break;

        case idTabIndex:
            if(idAdapter == null)
                initIdAdapter();
            break;

        case incomeTabIndex:
            if(incomeAdapter == null)
                initIncomeAdapter();
            break;

        case workTabIndex:
            if(workAdapter == null)
                initWorkAdapter();
            break;

        case addressTabIndex:
            if(addressAdapter == null)
                initAddressAdapter();
            break;

        case otherTabIndex:
            if(otherAdapter == null)
                initOtherAdapter();
            break;

        }
    }
    
    /**
     * Builds the form for one page of the list-history request. The six load methods differ only
     * in the page field, the callback and the tag.
     */
    private void loadApplicationHistory()
    {
    	HashMap map = new HashMap();
        map.put("customer", customerName);
        map.put("curPage", applicationPage);
        map.put("identityCard", identityCard);
        map.put("dateType", dateType);
        map.put("orderId", orderId);
        // The tag is not the tab index. In tab order the tags are 5, 0, 3, 1, 2 and 4, so
        // application sends 5 and id sends 0.
        map.put("tag", 5);
        (new CustomerFileListTask(this, map, true, applicationCallback))
            .execute(AppConfig2.getBaseUrl() + "/do/salesman/orderFile/list-history");
    }
    
    private void loadIdHistory()
    {
    	HashMap map = new HashMap();
        map.put("customer", customerName);
        map.put("curPage", idPage);
        map.put("identityCard", identityCard);
        map.put("dateType", dateType);
        map.put("orderId", orderId);
        map.put("tag", 0);
        (new CustomerFileListTask(this, map, true, idCallback))
            .execute(AppConfig2.getBaseUrl() + "/do/salesman/orderFile/list-history");
    }
    
    private void loadIncomeHistory()
    {
    	HashMap map = new HashMap();
        map.put("customer", customerName);
        map.put("curPage", incomePage);
        map.put("identityCard", identityCard);
        map.put("dateType", dateType);
        map.put("orderId", orderId);
        map.put("tag", 3);
        (new CustomerFileListTask(this, map, true, incomeCallback))
            .execute(AppConfig2.getBaseUrl() + "/do/salesman/orderFile/list-history");
    }
    
    private void loadWorkHistory()
    {
    	HashMap map = new HashMap();
        map.put("customer", customerName);
        map.put("curPage", workPage);
        map.put("identityCard", identityCard);
        map.put("dateType", dateType);
        map.put("orderId", orderId);
        map.put("tag", 1);
        (new CustomerFileListTask(this, map, true, workCallback))
            .execute(AppConfig2.getBaseUrl() + "/do/salesman/orderFile/list-history");
    }
    
    private void loadAddressHistory()
    {
    	HashMap map = new HashMap();
        map.put("customer", customerName);
        map.put("curPage", addressPage);
        map.put("identityCard", identityCard);
        map.put("dateType", dateType);
        map.put("orderId", orderId);
        map.put("tag", 2);
        (new CustomerFileListTask(this, map, true, addressCallback))
            .execute(AppConfig2.getBaseUrl() + "/do/salesman/orderFile/list-history");
    }
    
    private void loadOtherHistory()
    {
    	HashMap map = new HashMap();
        map.put("customer", customerName);
        map.put("curPage", otherPage);
        map.put("identityCard", identityCard);
        map.put("dateType", dateType);
        map.put("orderId", orderId);
        map.put("tag", 4);
        (new CustomerFileListTask(this, map, true, otherCallback))
            .execute(AppConfig2.getBaseUrl() + "/do/salesman/orderFile/list-history");
    }
    
    /**
     * Runs for pull-to-refresh, the first load in initViews and a new date range. A tab with no
     * adapter yet gets its first load instead of a reset.
     */
    private void refreshCurrentTab()
    {
        switch(currentTab)
        {
        case applicationTabIndex:
            refreshApplicationTab();
            break;

        case idTabIndex:
            refreshIdTab();
            break;

        case workTabIndex:
            refreshWorkTab();
            break;

        case incomeTabIndex:
            refreshIncomeTab();
            break;

        case addressTabIndex:
            refreshAddressTab();
            break;

        case otherTabIndex:
            refreshOtherTab();
            break;
        }
    }
    
    private void refreshApplicationTab()
    {
        if(applicationAdapter == null)
        {
            initApplicationAdapter();
        } else
        {
            // Clears noMore and goes back to page 1 before the request, so the callback sees page
            // 1 and showResult replaces the list instead of appending.
            applicationNoMore = false;
            applicationPage = 1;
            loadApplicationHistory();
            applicationPullDown.beginRefresh();
        }
    }
    
    private void refreshIdTab()
    {
        if(idAdapter == null)
        {
            initIdAdapter();
        } else
        {
            idNoMore = false;
            idPage = 1;
            loadIdHistory();
            idPullDown.beginRefresh();
        }
    }
    
    private void refreshWorkTab()
    {
        if(workAdapter == null)
        {
            initWorkAdapter();
        } else
        {
            workNoMore = false;
            workPage = 1;
            loadWorkHistory();
            workPullDown.beginRefresh();
        }
    }
    
    private void refreshIncomeTab()
    {
        if(incomeAdapter == null)
        {
            initIncomeAdapter();
        } else
        {
            incomeNoMore = false;
            incomePage = 1;
            loadIncomeHistory();
            incomePullDown.beginRefresh();
        }
    }
    
    private void refreshAddressTab()
    {
        if(addressAdapter == null)
        {
            initAddressAdapter();
        } else
        {
            addressNoMore = false;
            addressPage = 1;
            loadAddressHistory();
            addressPullDown.beginRefresh();
        }
    }
    
    private void refreshOtherTab()
    {
        if(otherAdapter == null)
        {
            initOtherAdapter();
        } else
        {
            otherNoMore = false;
            otherPage = 1;
            loadOtherHistory();
            otherPullDown.beginRefresh();
        }
    }
    
    /**
     * Starts the refresh indicator and the request before building the adapter. If the reply comes
     * after this method returns, the callback finds the adapter already set.
     */
    private void initApplicationAdapter()
    {
        applicationList = new ArrayList();
        applicationPullDown.beginRefresh();
        loadApplicationHistory();
        // The adapter and the click listener get the same new list, so the listener checks
        // positions and ids against what the adapter was built with.
        applicationAdapter = new FileListAdapter(this, applicationList);
        applicationListView.setAdapter(applicationAdapter);
        setItemClickListener(applicationListView, applicationAdapter, applicationList);
    }
    
    private void initIdAdapter()
    {
        idList = new ArrayList();
        idPullDown.beginRefresh();
        loadIdHistory();
        idAdapter = new FileListAdapter(this, idList);
        idListView.setAdapter(idAdapter);
        setItemClickListener(idListView, idAdapter, idList);
    }
    
    private void initWorkAdapter()
    {
        workList = new ArrayList();
        workPullDown.beginRefresh();
        loadWorkHistory();
        workAdapter = new FileListAdapter(this, workList);
        workListView.setAdapter(workAdapter);
        setItemClickListener(workListView, workAdapter, workList);
    }
    
    private void initIncomeAdapter()
    {
        incomeList = new ArrayList();
        incomePullDown.beginRefresh();
        loadIncomeHistory();
        incomeAdapter = new FileListAdapter(this, incomeList);
        incomeListView.setAdapter(incomeAdapter);
        setItemClickListener(incomeListView, incomeAdapter, incomeList);
    }
    
    private void initAddressAdapter()
    {
        addressList = new ArrayList();
        addressPullDown.beginRefresh();
        loadAddressHistory();
        addressAdapter = new FileListAdapter(this, addressList);
        addressListView.setAdapter(addressAdapter);
        setItemClickListener(addressListView, addressAdapter, addressList);
    }
    
    private void initOtherAdapter()
    {
        otherList = new ArrayList();
        otherPullDown.beginRefresh();
        loadOtherHistory();
        otherAdapter = new FileListAdapter(this, otherList);
        otherListView.setAdapter(otherAdapter);
        setItemClickListener(otherListView, otherAdapter, otherList);
    }
    
    /**
     * Paging trace with maxPage 3: from page 1 a load-more asks for 2, then 3. The next step to 4
     * is past 3, so page drops back to 3, noMore is set and a toast is shown. Further load-mores
     * stop at the noMore check until a refresh clears it.
     */
    private void loadMoreApplication()
    {
        // The page is raised before the checks, so the request sends the next page number, and the
        // callback passes that same number to showResult.
        applicationPage++;
        if(applicationNoMore)
        {
            Toast.makeText(this, "\u6CA1\u6709\u53EF\u663E\u793A\u7684\u4FE1\u606F", Toast.LENGTH_SHORT).show();
            // The load-more indicator must be closed on every path that sends no request, or it
            // would keep spinning.
            applicationPullDown.loadMoreComplete();
            return;
        }
        if(applicationPage > applicationMaxPage)
        {
            applicationNoMore = true;
            applicationPage = applicationMaxPage;
            Toast.makeText(this, "\u6CA1\u6709\u53EF\u663E\u793A\u7684\u4FE1\u606F", Toast.LENGTH_SHORT).show();
            applicationPullDown.loadMoreComplete();
        } else
        {
            loadApplicationHistory();
        }
    }
    
    private void loadMoreId()
    {
        idPage++;
        if(idNoMore)
        {
            Toast.makeText(this, "\u6CA1\u6709\u53EF\u663E\u793A\u7684\u4FE1\u606F", Toast.LENGTH_SHORT).show();
            idPullDown.loadMoreComplete();
            return;
        }
        if(idPage > idMaxPage)
        {
            idPullDown.loadMoreComplete();
            idNoMore = true;
            idPage = idMaxPage;
            Toast.makeText(this, "\u6CA1\u6709\u53EF\u663E\u793A\u7684\u4FE1\u606F", Toast.LENGTH_SHORT).show();
        } else
        {
            loadIdHistory();
        }
    }
    
    private void loadMoreIncome()
    {
        incomePage++;
        if(incomeNoMore)
        {
            Toast.makeText(this, "\u6CA1\u6709\u53EF\u663E\u793A\u7684\u4FE1\u606F", Toast.LENGTH_SHORT).show();
            incomePullDown.loadMoreComplete();
            return;
        }
        if(incomePage > incomeMaxPage)
        {
            incomePullDown.loadMoreComplete();
            incomeNoMore = true;
            incomePage = incomeMaxPage;
            Toast.makeText(this, "\u6CA1\u6709\u53EF\u663E\u793A\u7684\u4FE1\u606F", Toast.LENGTH_SHORT).show();
        } else
        {
            loadIncomeHistory();
        }
    }
    
    /**
     * Transparent selector and divider, so rows show no built-in press highlight or separator
     * lines.
     */
    private void styleListView(ListView listView)
    {
        listView.setSelector(R.drawable.transparent);
        listView.setDivider(getResources().getDrawable(R.drawable.transparent));
        listView.setVerticalScrollBarEnabled(false);
    }
    
    /**
     * Each listener gets the list and adapter of its own tab, while the selected ids live on the
     * activity.
     */
    private void setItemClickListener(ListView listView, FileListAdapter adapter, ArrayList files)
    {
        listView.setOnItemClickListener(new HistoryItemClickListener(this, files, adapter));
    }
    
    private void setupViewPager(ArrayList pages)
    {
        ViewPagerAdapter adapter = new ViewPagerAdapter(pages);
        viewPager.setAdapter(adapter);
        // Pager page i is tab i, because initPullDownViews adds the six pages in tab order.
        viewPager.setOnPageChangeListener(new HistoryPageChangeListener(this));
    }
    
    /**
     * page is the page number that was requested. Page 1 passes true to setData and ends the refresh
     * indicator. Other pages pass false and end the load-more indicator.
     */
    final void showResult(ArrayList files, FileListAdapter adapter, ListView listView, PullDownView pullDown, int page)
    {
        // No files means an empty page or a reply without a list. The adapter, if any, is cleared
        // and the shared empty view is shown.
        if(files.size() == 0)
        {
            if(adapter != null)
                adapter.clear();
            emptyView.setVisibility(View.VISIBLE);
            // This branch always closes the refresh indicator, whatever page was asked for.
            pullDown.refreshComplete();
        } else
        {
            // With no adapter yet, a new one is built over these files and attached to the list
            // view directly.
            if(adapter == null)
            {
                FileListAdapter newAdapter = new FileListAdapter(this, files);
                setItemClickListener(listView, newAdapter, files);
                listView.setAdapter(newAdapter);
                pullDown.refreshComplete();
                emptyView.setVisibility(View.GONE);
            } else
            if(files.size() > 0)
            {
                emptyView.setVisibility(View.GONE);
                listView.removeHeaderView(emptyView);
                // Worked case: a refresh leaves page at 1, so setData gets true. A load-more that
                // asked for page 2 gets false and closes the load-more indicator.
                if(page == 1)
                {
                    adapter.setData(files, true);
                    pullDown.refreshComplete();
                } else
                {
                    adapter.setData(files, false);
                    pullDown.loadMoreComplete();
                }
            }
        }
    }
    
    private void loadMoreWork()
    {
        workPage++;
        if(workNoMore)
        {
            Toast.makeText(this, "\u6CA1\u6709\u53EF\u663E\u793A\u7684\u4FE1\u606F", Toast.LENGTH_SHORT).show();
            workPullDown.loadMoreComplete();
            return;
        }
        if(workPage > workMaxPage)
        {
            workPullDown.loadMoreComplete();
            workNoMore = true;
            workPage = workMaxPage;
            Toast.makeText(this, "\u6CA1\u6709\u53EF\u663E\u793A\u7684\u4FE1\u606F", Toast.LENGTH_SHORT).show();
        } else
        {
            loadWorkHistory();
        }
    }
    
    private void loadMoreAddress()
    {
        addressPage++;
        if(addressNoMore)
        {
            Toast.makeText(this, "\u6CA1\u6709\u53EF\u663E\u793A\u7684\u4FE1\u606F", Toast.LENGTH_SHORT).show();
            addressPullDown.loadMoreComplete();
            return;
        }
        if(addressPage > addressMaxPage)
        {
            addressPullDown.loadMoreComplete();
            addressNoMore = true;
            addressPage = addressMaxPage;
            Toast.makeText(this, "\u6CA1\u6709\u53EF\u663E\u793A\u7684\u4FE1\u606F", Toast.LENGTH_SHORT).show();
        } else
        {
            loadAddressHistory();
        }
    }
    
    private void loadMoreOther()
    {
        otherPage++;
        if(otherNoMore)
        {
            Toast.makeText(this, "\u6CA1\u6709\u53EF\u663E\u793A\u7684\u4FE1\u606F", Toast.LENGTH_SHORT).show();
            otherPullDown.loadMoreComplete();
            return;
        }
        if(otherPage > otherMaxPage)
        {
            otherPullDown.loadMoreComplete();
            otherNoMore = true;
            otherPage = otherMaxPage;
            Toast.makeText(this, "\u6CA1\u6709\u53EF\u663E\u793A\u7684\u4FE1\u606F", Toast.LENGTH_SHORT).show();
        } else
        {
            loadOtherHistory();
        }
    }
    
    /**
     * All six PullDownViews send to this activity, so the tab to extend is picked from currentTab,
     * not from the view that raised the event.
     */
    private void loadMoreCurrentTab()
    {
        switch(currentTab)
        {
        case applicationTabIndex:
            loadMoreApplication();
            break;

        case idTabIndex:
            loadMoreId();
            break;

        case incomeTabIndex:
            loadMoreIncome();
            break;

        case workTabIndex:
            loadMoreWork();
            break;

        case addressTabIndex:
            loadMoreAddress();
            break;

        case otherTabIndex:
            loadMoreOther();
            break;

        }
    }
    
    /**
     * Adds up the six per-tab counts. For example 1 selected on application and 2 on id gives 3.
     */
    final int getTotalCount()
    {
        return applicationCount + idCount + incomeCount + workCount + addressCount + otherCount;
    }
    
    /**
     * Called right before a recount of the current tab's selected files. Other tabs keep their
     * counts.
     */
    final void resetCurrentCount()
    {
        switch(currentTab)
        {
        case applicationTabIndex:
            applicationCount = 0;
            break;

        case idTabIndex:
            idCount = 0;
            break;

        case incomeTabIndex:
            incomeCount = 0;
            break;

        case workTabIndex:
            workCount = 0;
            break;

        case addressTabIndex:
            addressCount = 0;
            break;

        case otherTabIndex:
            otherCount = 0;
            break;
        }
    }
    
    final void incrementCurrentCount()
    {
        switch(currentTab)
        {
        case applicationTabIndex:
            applicationCount++;
            break;

        case idTabIndex:
            idCount++;
            break;

        case incomeTabIndex:
            incomeCount++;
            break;

        case workTabIndex:
            workCount++;
            break;

        case addressTabIndex:
            addressCount++;
            break;

        case otherTabIndex:
            otherCount++;
            break;
        }
    }
    
    /**
     * Reads the customer and order from the launching intent, and starts an empty selection before
     * any click listener can use it.
     */
    private void initData()
    {
        customerName = getIntent().getStringExtra("customerName");
        identityCard = getIntent().getStringExtra("identityCard");
        orderId = getIntent().getIntExtra("orderId", -1);
        orderFileTypeId = getIntent().getIntExtra("orderFileTypeId", -1);
        selectedFileIds = new ArrayList();
    }
    
    /**
     * Order matters here. initPullDownViews sets the pager adapter and initTabs fills tabViews
     * before refreshTabs uses both. onRefresh then makes the first request for tab 0. The popup is
     * built before bindClickListeners can open it.
     */
    private void initViews()
    {
        chooserNumberView = (TextView)findViewById(R.id.tv_choosernumber);
        enterChooserButton = (Button)findViewById(R.id.btn_enterchooser);
        tabScrollView = (HorizontalScrollView)findViewById(R.id.horizontalscrollview);
        tabViews = new ArrayList();
        viewPager = (ViewPager)findViewById(R.id.examine_material_viewpager);
        // The empty view is found in the activity layout, not in a pager page, so it is shared by
        // all tabs.
        emptyView = (RelativeLayout)findViewById(R.id.serach_institution_rl);
        emptyTextView = (TextView)findViewById(R.id.tv_cue_no_data);
        emptyTextView.setText("\u6682\u672A\u4E0A\u4F20\u6587\u4EF6");
        emptyView.findViewById(R.id.no_customer_info).setVisibility(View.VISIBLE);
        initTitle();
        initPullDownViews();
        initTabs();
        refreshTabs();
        onRefresh();
        initChooserPopup();
    }
    
    /**
     * Runs after initViews, because every target view and the chooser popup must already exist.
     */
    private void bindClickListeners()
    {
        applicationFormTab.setOnClickListener(new ApplicationTabClickListener(this));
        idTab.setOnClickListener(new IdTabClickListener(this));
        incomeTab.setOnClickListener(new IncomeTabClickListener(this));
        workTab.setOnClickListener(new WorkTabClickListener(this));
        addressTab.setOnClickListener(new AddressTabClickListener(this));
        otherTab.setOnClickListener(new OtherTabClickListener(this));
        enterChooserButton.setOnClickListener(new EnterChooserClickListener(this));
        getRightButton().setOnClickListener(new ChooserButtonClickListener(this));
    }
    
    /**
     * Sends the ids picked on every tab in one request. An empty selection still posts an empty
     * array.
     */
    final void submitSelectedHistory()
    {
    	HashMap map = new HashMap();
        JSONArray fileIds = new JSONArray();
        for(int i = 0; i < selectedFileIds.size(); i++)
            fileIds.put(selectedFileIds.get(i));

        // The ids are sent as a JSONArray, copied from the shared list in the order they were
        // picked.
        map.put("orderFileIds", fileIds);
        map.put("orderId", orderId);
        map.put("orderFileTypeId", orderFileTypeId);
        (new HttpPostTask(this, map, true, new SubmitHistoryCallback(this)))
            .execute(AppConfig2.getBaseUrl() + "/do/salesman/orderFile/orderFile-add-history");
    }
    
    /**
     * Each label is added to tabViews in the same order as the tab index constants.
     */
    private void initTabs()
    {
        applicationFormTab = (TextView)findViewById(R.id.tv_applicationform);
        tabViews.add(applicationFormTab);
        idTab = (TextView)findViewById(R.id.tv_id);
        tabViews.add(idTab);
        incomeTab = (TextView)findViewById(R.id.tv_income);
        tabViews.add(incomeTab);
        workTab = (TextView)findViewById(R.id.tv_work);
        tabViews.add(workTab);
        addressTab = (TextView)findViewById(R.id.tv_adress);
        tabViews.add(addressTab);
        otherTab = (TextView)findViewById(R.id.tv_other);
        tabViews.add(otherTab);
        scrollTabView = (ScrollTabView)findViewById(R.id.scroll_tab_view);
        scrollTabView.setColors(Color.parseColor("#5297Ec"), Color.parseColor("#5297Ec"));
        // The indicator is split into as many parts as there are labels, here six.
        scrollTabView.setTabNum(tabViews.size());
    }

    /**
     * The right button starts with the same literal as the first chooser option, which fits the
     * default dateType of 1.
     */
    private void initTitle()
    {
        setTitleText("\u5386\u53F2\u4E0A\u4F20");
        initBackButton();
        getRightButton().setText("\u4E00\u5468\u5185");
    }
    
    /**
     * The list position of a chosen period turns into dateType as position plus one: 0, 1, 2
     * become 1, 2, 3.
     */
    private void initChooserPopup()
    {
        chooserPopup = new ChooserPopupWindow(this);
        chooserPopup.setBackgroundColor(getResources().getColor(R.color.white));
        chooserPopup.setSize(AppConfig2.dp2px(this, 120F), AppConfig2.dp2px(this, 150F));
        ArrayList periods = new ArrayList();
        periods.add("\u4E00\u5468\u5185");
        periods.add("\u4E00\u6708\u5185");
        periods.add("\u4E00\u5E74\u5185");
        ChooserAdapter adapter = new ChooserAdapter(periods, this);
        chooserPopup.setAdapter(adapter);
        chooserPopup.setOnItemSelectListener(new ChooserItemSelectListener(this));
    }
    
    /**
     * Inflates the same pulldown layout six times, so each tab gets its own PullDownView and list.
     * The pages are added in tab-index order.
     */
    private void initPullDownViews()
    {
        ArrayList pages = new ArrayList();
        View view = LayoutInflater.from(this).inflate(R.layout.pulldown, null);
        View view2 = LayoutInflater.from(this).inflate(R.layout.pulldown, null);
        View view3 = LayoutInflater.from(this).inflate(R.layout.pulldown, null);
        View view4 = LayoutInflater.from(this).inflate(R.layout.pulldown, null);
        View view5 = LayoutInflater.from(this).inflate(R.layout.pulldown, null);
        View view6 = LayoutInflater.from(this).inflate(R.layout.pulldown, null);
        pages.add(view);
        pages.add(view2);
        pages.add(view3);
        pages.add(view4);
        pages.add(view5);
        pages.add(view6);
        applicationPullDown = (PullDownView)view.findViewById(R.id.pull_down_view);
        idPullDown = (PullDownView)view2.findViewById(R.id.pull_down_view);
        incomePullDown = (PullDownView)view3.findViewById(R.id.pull_down_view);
        workPullDown = (PullDownView)view4.findViewById(R.id.pull_down_view);
        addressPullDown = (PullDownView)view5.findViewById(R.id.pull_down_view);
        otherPullDown = (PullDownView)view6.findViewById(R.id.pull_down_view);
        // The list views are bound and styled only after the PullDownViews are found, because they
        // come from those views.
        setPullDownListeners();
        bindListViews();
        setupListViews();
        setupViewPager(pages);
    }

    private void setPullDownListeners()
    {
        applicationPullDown.setOnPullDownListener(this);
        idPullDown.setOnPullDownListener(this);
        incomePullDown.setOnPullDownListener(this);
        workPullDown.setOnPullDownListener(this);
        addressPullDown.setOnPullDownListener(this);
        otherPullDown.setOnPullDownListener(this);
    }

	@Override
	public void onRefresh() {
		refreshCurrentTab();
	}

	@Override
	public void onLoadMore() {		
		loadMoreCurrentTab();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content layout must be set before initViews looks up its views.
		inflateContent(R.layout.activity_commithistory);
		
		initData();
		initViews();
		bindClickListeners();
	}


    /** 一页历史文件到了（datas：totalPage和list） */
    private abstract static class HistoryCallback implements ResultCallback {
        /**
         * Each callback is tied to the activity it was created with.
         */
        final CommitHistoryActivity activity;

        HistoryCallback(CommitHistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object object) {
            JSONObject datas = (JSONObject) object;
            ArrayList files = new ArrayList();
            JSONArray list = datas.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                files.add(list.optJSONObject(i));
            }
            show(files, Math.max(1, datas.optInt("totalPage")));
        }

        abstract void show(ArrayList files, int totalPage);
    }

    /**
     * Stores the reply's page count, then gives showResult this tab's adapter, list view,
     * PullDownView and requested page. The other five callbacks do the same with their own fields.
     */
    private static class ApplicationHistoryCallback extends HistoryCallback {
        ApplicationHistoryCallback(CommitHistoryActivity activity) {
            super(activity);
        }

        @Override
        void show(ArrayList files, int totalPage) {
            activity.applicationMaxPage = totalPage;
            activity.showResult(files, activity.applicationAdapter, activity.applicationListView, activity.applicationPullDown, activity.applicationPage);
        }
    }

    private static class IdHistoryCallback extends HistoryCallback {
        IdHistoryCallback(CommitHistoryActivity activity) {
            super(activity);
        }

        @Override
        void show(ArrayList files, int totalPage) {
            activity.idMaxPage = totalPage;
            activity.showResult(files, activity.idAdapter, activity.idListView, activity.idPullDown, activity.idPage);
        }
    }

    private static class IncomeHistoryCallback extends HistoryCallback {
        IncomeHistoryCallback(CommitHistoryActivity activity) {
            super(activity);
        }

        @Override
        void show(ArrayList files, int totalPage) {
            activity.incomeMaxPage = totalPage;
            activity.showResult(files, activity.incomeAdapter, activity.incomeListView, activity.incomePullDown, activity.incomePage);
        }
    }

    private static class WorkHistoryCallback extends HistoryCallback {
        WorkHistoryCallback(CommitHistoryActivity activity) {
            super(activity);
        }

        @Override
        void show(ArrayList files, int totalPage) {
            activity.workMaxPage = totalPage;
            activity.showResult(files, activity.workAdapter, activity.workListView, activity.workPullDown, activity.workPage);
        }
    }

    private static class AddressHistoryCallback extends HistoryCallback {
        AddressHistoryCallback(CommitHistoryActivity activity) {
            super(activity);
        }

        @Override
        void show(ArrayList files, int totalPage) {
            activity.addressMaxPage = totalPage;
            activity.showResult(files, activity.addressAdapter, activity.addressListView, activity.addressPullDown, activity.addressPage);
        }
    }

    private static class OtherHistoryCallback extends HistoryCallback {
        OtherHistoryCallback(CommitHistoryActivity activity) {
            super(activity);
        }

        @Override
        void show(ArrayList files, int totalPage) {
            activity.otherMaxPage = totalPage;
            activity.showResult(files, activity.otherAdapter, activity.otherListView, activity.otherPullDown, activity.otherPage);
        }
    }

    /** 点一个分类标签：切到它，第一次时加载 */
    private static class TabClickListener implements View.OnClickListener {
        private final CommitHistoryActivity activity;
        private final int tab;

        /**
         * The tab index is fixed when the listener is made. The six subclasses only fix it to 0
         * through 5.
         */
        TabClickListener(CommitHistoryActivity activity, int tab) {
            this.activity = activity;
            this.tab = tab;
        }

        @Override
        public void onClick(View v) {
            // currentTab is set first, because refreshTabs and initCurrentTabAdapter both act on
            // it.
            activity.currentTab = tab;
            activity.refreshTabs();
            activity.initCurrentTabAdapter();
        }
    }

    private static class ApplicationTabClickListener extends TabClickListener {
        ApplicationTabClickListener(CommitHistoryActivity activity) {
            super(activity, 0);
        }
    }

    private static class IdTabClickListener extends TabClickListener {
        IdTabClickListener(CommitHistoryActivity activity) {
            super(activity, 1);
        }
    }

    private static class IncomeTabClickListener extends TabClickListener {
        IncomeTabClickListener(CommitHistoryActivity activity) {
            super(activity, 2);
        }
    }

    private static class WorkTabClickListener extends TabClickListener {
        WorkTabClickListener(CommitHistoryActivity activity) {
            super(activity, 3);
        }
    }

    private static class AddressTabClickListener extends TabClickListener {
        AddressTabClickListener(CommitHistoryActivity activity) {
            super(activity, 4);
        }
    }

    private static class OtherTabClickListener extends TabClickListener {
        OtherTabClickListener(CommitHistoryActivity activity) {
            super(activity, 5);
        }
    }

    /** 滑到另一页：选中它的标签，第一次时加载 */
    private static class HistoryPageChangeListener implements ViewPager.OnPageChangeListener {
        private final CommitHistoryActivity activity;

        HistoryPageChangeListener(CommitHistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // This guard stops the call from refreshTabs, which moves the pager to currentTab,
            // from doing the tab switch a second time.
            if (activity.currentTab != position) {
                activity.currentTab = position;
                activity.refreshTabs();
                activity.initCurrentTabAdapter();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /** 点一个文件：选中或取消，更新已选的个数 */
    private static class HistoryItemClickListener implements AdapterView.OnItemClickListener {
        private final CommitHistoryActivity activity;
        private final ArrayList files;
        private final FileListAdapter adapter;

        HistoryItemClickListener(CommitHistoryActivity activity, ArrayList files, FileListAdapter adapter) {
            this.activity = activity;
            this.files = files;
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A position outside this tab's file list is ignored.
            if (position >= files.size()) {
                return;
            }
            // fileId has static type Object, so remove picks remove(Object) and deletes by value,
            // not by index, even when the id is an Integer.
            Object fileId = ((JSONObject) files.get(position)).opt("id");
            if (activity.selectedFileIds.contains(fileId)) {
                activity.selectedFileIds.remove(fileId);
            } else {
                activity.selectedFileIds.add(fileId);
            }
            // Rebuilds the current tab's count from scratch. For example, with 3 files in this tab
            // and 2 of their ids selected, the count becomes 2.
            activity.resetCurrentCount();
            for (int i = 0; i < files.size(); i++) {
                if (activity.selectedFileIds.contains(((JSONObject) files.get(i)).opt("id"))) {
                    activity.incrementCurrentCount();
                }
            }
            activity.chooserNumberView.setText(String.valueOf(activity.getTotalCount()));
            // The adapter gets the shared list with picks from every tab and marks the ones in its
            // own rows.
            adapter.setSelectedIds(activity.selectedFileIds);
        }
    }

    /** 右上角：弹出时间段的选项 */
    private static class ChooserButtonClickListener implements View.OnClickListener {
        private final CommitHistoryActivity activity;

        ChooserButtonClickListener(CommitHistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.chooserPopup.showAsDropDown(v);
        }
    }

    /** 选了时间段（一周内、一月内、一年内）：按它重新加载当前分类 */
    private static class ChooserItemSelectListener implements OnItemSelectListener {
        private final CommitHistoryActivity activity;

        ChooserItemSelectListener(CommitHistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(int position) {
            // The new range is stored before onRefresh, so the reload sends it. Only the current
            // tab is reloaded; other loaded tabs keep their earlier results until they are
            // refreshed.
            activity.dateType = position + 1;
            // Shows the label of the chosen period on the button. Any position other than 0 or 1
            // shows the third label.
            activity.getRightButton().setText(position == 0 ? "一周内" : position == 1 ? "一月内" : "一年内");
            activity.onRefresh();
        }
    }

    /** 确定：把选中的文件加入订单 */
    private static class EnterChooserClickListener implements View.OnClickListener {
        private final CommitHistoryActivity activity;

        EnterChooserClickListener(CommitHistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.submitSelectedHistory();
        }
    }

    /** 已加入订单：回到材料列表（它会重新加载） */
    private static class SubmitHistoryCallback implements ResultCallback {
        private final CommitHistoryActivity activity;

        SubmitHistoryCallback(CommitHistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object object) {
            Toast.makeText(activity, "添加成功", Toast.LENGTH_SHORT).show();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
