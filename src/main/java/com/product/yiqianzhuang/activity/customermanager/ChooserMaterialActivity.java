/*
 * Lets the user pick customer files from five categories fetched from the server, then attach the
 * checked ones to an order. Each tab owns a pull-down list, an adapter, a page counter, a page
 * limit and an end flag, all tied together by the tab index. Tab clicks and page swipes go through
 * updateTabColors into onRefresh, which reloads the current tab from page 1, while pull-down
 * refreshes call onRefresh directly and onLoadMore asks for the next page. Every request hits the
 * same paginated endpoint with customerId, curPage and a fileType from 1 to 5, and that tab's
 * callback fills its adapter and resets its page limit. The title bar's right button posts the
 * selected IDs from every created adapter with orderId and orderFileTypeId, and success opens a
 * one-time dialog whose button closes the screen.
 */
package com.product.yiqianzhuang.activity.customermanager;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.customermanager.task.CustomerFileListTask;
import com.product.yiqianzhuang.adapter.ViewPagerAdapter;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;
import com.product.yiqianzhuang.widget.ScrollTabView;
import com.product.yiqianzhuang.widget.dialog.LoadingDialog;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择材料
 */
public class ChooserMaterialActivity extends BaseActivity implements PullDownListener {

    /**
     * Tab indices. Their order matches the pages added in setupViewPager and the TextViews added
     * in setupTabs, and PageChangeListener stores the ViewPager position straight into currentTab.
     * They stay final with constant initializers so the switches in showCurrentTab and
     * loadMoreCurrentTab can use them as case labels.
     */
    private final int examineTabIndex = 0;
    private final int unuseTabIndex = 1;
    private final int usedTabIndex = 2;
    private final int allTabIndex = 3;
    private final int otherTabIndex = 4;

    private TextView examineTab;
    private TextView unuseTab;
    private TextView usedTab;
    private TextView allTab;
    private TextView otherTab;

    ListView examineListView;
    ListView unuseListView;
    ListView usedListView;
    ListView allListView;
    ListView otherListView;

    /**
     * Each adapter stays null until its tab is first shown. The show methods use null to choose
     * first-time setup over a reload, and submitFiles skips tabs whose adapter is still null.
     */
    FileListAdapter examineAdapter;
    FileListAdapter unuseAdapter;
    FileListAdapter usedAdapter;
    FileListAdapter allAdapter;
    FileListAdapter otherAdapter;

    PullDownView examinePullDownView;
    PullDownView unusePullDownView;
    PullDownView usedPullDownView;
    PullDownView allPullDownView;
    PullDownView otherPullDownView;

    private ArrayList examineList;
    private ArrayList unuseList;
    private ArrayList usedList;
    private ArrayList allList;
    private ArrayList otherList;

    ScrollTabView scrollTabView;

    /**
     * One empty-list placeholder shared by all five lists. TabCallback.show detaches it from every
     * list before attaching it to one, because a view can have only one parent.
     */
    View emptyView;
    private TextView emptyTextView;

    LoadingDialog loadingDialog;

    private ViewPager viewPager;
    private ArrayList tabs;

    private String customerId;
    /**
     * Read from the launching intent, or -1 when the extra is absent, and sent unchanged with the
     * submission.
     */
    private int orderFileTypeId;
    private int orderId;

    /**
     * currentTab picks which tab onRefresh and onLoadMore act on. Each page counter starts at 1,
     * the first page requested.
     */
    int currentTab = 0;
    int examinePage = 1;
    int unusePage = 1;
    int usedPage = 1;
    int allPage = 1;
    int otherPage = 1;

    /**
     * Highest page the tab may request, rewritten by the tab's callback after every response. It
     * starts at 1, so a load-more before any response ends the list at once.
     */
    int examineMaxPage = 1;
    int unuseMaxPage = 1;
    int usedMaxPage = 1;
    int allMaxPage = 1;
    int otherMaxPage = 1;

    /**
     * Set once a load-more goes past the page limit, and cleared only when the tab reloads its
     * first page.
     */
    private boolean examineLoadEnd = false;
    private boolean unuseLoadEnd = false;
    private boolean usedLoadEnd = false;
    private boolean allLoadEnd = false;
    private boolean otherLoadEnd = false;

    protected boolean examineLoaded = true;
    /**
     * Keeps showSuccessDialog from opening a second dialog. Only ever set to true in this class.
     */
    boolean dialogShown = false;

    /**
     * One callback per tab, reused for every request of that tab. It reads the tab's page field
     * when the response arrives.
     */
    private ResultCallback examineCallback = new ExamineCallback(this);

    /**
     * Requests one page of fileType 1. curPage is read from examinePage at call time, so callers
     * must set the page before calling. The five load methods differ only in fileType and
     * callback.
     */
    private void loadExamineFiles() {
        Map params = new HashMap();

        params.put("customerId", customerId);
        params.put("curPage", examinePage);
        params.put("fileType", 1);

        CustomerFileListTask task = new CustomerFileListTask(this, params, true, examineCallback);
        task.execute(AppConfig2.getBaseUrl() + "/do/customer/file/customerFile-paginated");

    }

    protected boolean unuseLoaded = true;
    private ResultCallback unuseCallback = new UnuseCallback(this);

    /**
     * Same request as loadExamineFiles with fileType 2, answered by UnuseCallback.
     */
    private void loadUnuseFiles() {
        Map params = new HashMap();

        params.put("customerId", customerId);
        params.put("curPage", unusePage);
        params.put("fileType", 2);

        CustomerFileListTask task = new CustomerFileListTask(this, params, true, unuseCallback);
        task.execute(AppConfig2.getBaseUrl() + "/do/customer/file/customerFile-paginated");


    }

    protected boolean usedLoaded = true;
    private ResultCallback usedCallback = new UsedCallback(this);

    /**
     * Same request with fileType 3, answered by UsedCallback.
     */
    private void loadUsedFiles() {
        Map params = new HashMap();

        params.put("customerId", customerId);
        params.put("curPage", usedPage);
        params.put("fileType", 3);

        CustomerFileListTask task = new CustomerFileListTask(this, params, true, usedCallback);
        task.execute(AppConfig2.getBaseUrl() + "/do/customer/file/customerFile-paginated");

    }

    protected boolean allLoaded = true;
    private ResultCallback allCallback = new AllCallback(this);

    /**
     * Same request with fileType 4, answered by AllCallback.
     */
    private void loadAllFiles() {
        Map params = new HashMap();
        params.put("customerId", customerId);
        params.put("curPage", allPage);
        params.put("fileType", 4);

        CustomerFileListTask task = new CustomerFileListTask(this, params, true, allCallback);

        task.execute(AppConfig2.getBaseUrl() + "/do/customer/file/customerFile-paginated");

    }

    protected boolean otherLoaded = true;
    private ResultCallback otherCallback = new OtherCallback(this);

    /**
     * Same request with fileType 5, answered by OtherCallback.
     */
    private void loadOtherFiles() {
        Map params = new HashMap();
        params.put("customerId", customerId);
        params.put("curPage", otherPage);
        params.put("fileType", 5);

        CustomerFileListTask task = new CustomerFileListTask(this, params, true, otherCallback);
        task.execute(AppConfig2.getBaseUrl() + "/do/customer/file/customerFile-paginated");

    }

    /**
     * Dispatches a refresh to the current tab. A currentTab outside 0 to 4 does nothing.
     */
    private void showCurrentTab() {
        switch (currentTab) {
            case examineTabIndex:
                showExamineTab();
                break;
            case unuseTabIndex:
                showUnuseTab();
                break;
            case usedTabIndex:
                showUsedTab();
                break;
            case allTabIndex:
                showAllTab();
                break;
            case otherTabIndex:
                showOtherTab();
                break;
        }
    }

    /**
     * Dispatches a load-more to the current tab. As in showCurrentTab, other values do nothing.
     */
    private void loadMoreCurrentTab() {
        switch (currentTab) {
            case examineTabIndex:
                loadMoreExamine();
                break;
            case unuseTabIndex:
                loadMoreUnuse();
                break;
            case usedTabIndex:
                loadMoreUsed();
                break;
            case allTabIndex:
                loadMoreAll();
                break;
            case otherTabIndex:
                loadMoreOther();
                break;
        }
    }

    /**
     * First showing of the tab. The request starts before the adapter exists, and ExamineCallback
     * reads examineAdapter when the result comes in, so the adapter must be assigned by then.
     */
    private void initExamineTab() {
        examineList = new ArrayList();
        // The refresh state ends as soon as the request is sent, not when it answers.
        examinePullDownView.refreshComplete();
        loadExamineFiles();
        examineAdapter = new FileListAdapter(this, examineList);
        examineListView.setAdapter(examineAdapter);
        // Binds the click listener once, to this list and adapter. Later reloads reuse them.
        bindItemClick(examineListView, examineAdapter, examineList);
    }

    /**
     * Same steps as initExamineTab for the unuse tab.
     */
    private void initUnuseTab() {
        unuseList = new ArrayList();
        unusePullDownView.refreshComplete();
        loadUnuseFiles();
        unuseAdapter = new FileListAdapter(this, unuseList);
        unuseListView.setAdapter(unuseAdapter);

        bindItemClick(unuseListView, unuseAdapter, unuseList);
    }

    /**
     * Same steps as initExamineTab for the used tab.
     */
    private void initUsedTab() {
        usedList = new ArrayList();
        usedPullDownView.refreshComplete();
        loadUsedFiles();
        usedAdapter = new FileListAdapter(this, usedList);
        usedListView.setAdapter(usedAdapter);

        bindItemClick(usedListView, usedAdapter, usedList);
    }

    /**
     * Same steps as initExamineTab for the all tab.
     */
    private void initAllTab() {
        allList = new ArrayList();
        allPullDownView.refreshComplete();
        loadAllFiles();
        allAdapter = new FileListAdapter(this, allList);
        allListView.setAdapter(allAdapter);

        bindItemClick(allListView, allAdapter, allList);
    }

    /**
     * Same steps as initExamineTab for the other tab.
     */
    private void initOtherTab() {
        otherList = new ArrayList();
        otherPullDownView.refreshComplete();
        loadOtherFiles();
        otherAdapter = new FileListAdapter(this, otherList);
        otherListView.setAdapter(otherAdapter);

        bindItemClick(otherListView, otherAdapter, otherList);
    }

    /**
     * A reload clears the end flag and returns to page 1, so load-more works again afterwards. The
     * callback then replaces the rows, since it sees page 1.
     */
    private void showExamineTab() {
        if (examineAdapter == null) {
            initExamineTab();
        } else {
            examineLoadEnd = false;
            examinePage = 1;
            loadExamineFiles();
            examinePullDownView.refreshComplete();
        }


    }

    /**
     * Same reload rules as showExamineTab, for the unuse tab.
     */
    private void showUnuseTab() {
        if (unuseAdapter == null) {
            initUnuseTab();
        } else {
            unuseLoadEnd = false;
            unusePage = 1;
            loadUnuseFiles();
            unusePullDownView.refreshComplete();
        }


    }

    /**
     * Same reload rules as showExamineTab, for the used tab.
     */
    private void showUsedTab() {
        if (usedAdapter == null) {
            initUsedTab();
        } else {
            usedLoadEnd = false;
            usedPage = 1;
            loadUsedFiles();
            usedPullDownView.refreshComplete();
        }


    }

    /**
     * Same reload rules as showExamineTab, for the all tab.
     */
    private void showAllTab() {
        if (allAdapter == null) {
            initAllTab();
        } else {
            allLoadEnd = false;
            allPage = 1;
            loadAllFiles();
            allPullDownView.refreshComplete();
        }

    }

    /**
     * Same reload rules as showExamineTab, for the other tab.
     */
    private void showOtherTab() {
        if (otherAdapter == null) {
            initOtherTab();
        } else {
            otherLoadEnd = false;
            otherPage = 1;
            loadOtherFiles();
            otherPullDownView.refreshComplete();
        }

    }

    /**
     * The page is incremented before the checks. Example: page 1 returns 10 files, so the limit
     * becomes 2. Load-more asks for page 2, which returns 4 files, so the limit stays 2. The next
     * load-more makes the page 3, which is over the limit, so the end flag is set and nothing is
     * requested.
     */
    private void loadMoreExamine() {
        examinePage += 1;

        if (this.examineLoadEnd) {
            // A short toast is shown. The pull-down view is still told the load
            // finished, so it leaves its loading state.
            Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
            examinePullDownView.loadMoreComplete();
        } else if (examinePage > examineMaxPage) {
            examinePullDownView.loadMoreComplete();
            this.examineLoadEnd = true;
            // Pulls the counter back to the last page that exists, undoing the increment above.
            examinePage = examineMaxPage;
            Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
        } else {
            loadExamineFiles();
        }
    }

    /**
     * Same paging rules as loadMoreExamine, for the unuse tab.
     */
    private void loadMoreUnuse() {
        unusePage += 1;

        if (this.unuseLoadEnd) {
            Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
            unusePullDownView.loadMoreComplete();
        } else if (unusePage > unuseMaxPage) {
            unusePullDownView.loadMoreComplete();
            this.unuseLoadEnd = true;
            unusePage = unuseMaxPage;
            Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
        } else {
            loadUnuseFiles();
        }
    }

    /**
     * Same paging rules as loadMoreExamine, for the used tab.
     */
    private void loadMoreUsed() {
        usedPage += 1;

        if (this.usedLoadEnd) {
            Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
            usedPullDownView.loadMoreComplete();
        } else if (usedPage > usedMaxPage) {
            usedPullDownView.loadMoreComplete();
            this.usedLoadEnd = true;
            usedPage = usedMaxPage;
            Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
        } else {
            loadUsedFiles();
        }
    }

    /**
     * Same paging rules as loadMoreExamine, for the all tab.
     */
    private void loadMoreAll() {
        allPage += 1;

        if (this.allLoadEnd) {
            Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
            allPullDownView.loadMoreComplete();
        } else if (allPage > allMaxPage) {
            allPullDownView.loadMoreComplete();
            this.allLoadEnd = true;
            allPage = allMaxPage;
            Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
        } else {
            loadAllFiles();
        }
    }

    /**
     * Same paging rules as loadMoreExamine, for the other tab.
     */
    private void loadMoreOther() {
        otherPage += 1;

        if (this.otherLoadEnd) {
            Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
            otherPullDownView.loadMoreComplete();
        } else if (otherPage > otherMaxPage) {
            otherPullDownView.loadMoreComplete();
            this.otherLoadEnd = true;
            otherPage = otherMaxPage;
            Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
        } else {
            loadOtherFiles();
        }
    }

    /**
     * Gives each list a transparent selector and divider and hides its vertical scrollbar.
     */
    private void setupListView(ListView listView) {
        listView.setSelector(R.drawable.transparent);
        listView.setDivider(getResources().getDrawable(
                R.drawable.transparent));
        listView.setVerticalScrollBarEnabled(false);
    }

    /**
     * All five pull-down views share this listener, so a pull on any of them reloads currentTab,
     * not whichever view fired. updateTabColors also calls it on every tab switch.
     */
    @Override
    public void onRefresh() {
        showCurrentTab();
    }

    /**
     * Like onRefresh, acts on currentTab regardless of which pull-down view fired.
     */
    @Override
    public void onLoadMore() {
        loadMoreCurrentTab();
    }

    private void bindItemClick(ListView listView, final FileListAdapter adapter, final ArrayList dataList) {
        listView.setOnItemClickListener(new ItemClickListener(this, dataList, adapter));
    }

    /**
     * Must run before any request, because every load method reads customerId.
     */
    private void initViews() {
        customerId = getIntent().getStringExtra("customerId");
        orderId = getIntent().getIntExtra("orderId", -1);
        orderFileTypeId = getIntent().getIntExtra("orderFileTypeId", -1);

        loadingDialog = new LoadingDialog(this);

    }

    /**
     * Order matters: tabs must exist before setupTabs fills it, and updateTabColors needs the
     * ViewPager, tab views and scrollTabView already set. Its onRefresh also needs the pull-down
     * views from setupViewPager.
     */
    private void setupViews() {
        tabs = new ArrayList();
        viewPager = (ViewPager) findViewById(R.id.examine_material_viewpager);

        // Inflated without a parent, so layout params are set by hand. They are AbsListView params
        // because the view is only used as a ListView header.
        emptyView = getLayoutInflater().inflate(R.layout.serach_customer, null);
        emptyView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyTextView = (TextView) emptyView.findViewById(R.id.tv_cue_no_data);
        emptyTextView.setText("暂未上传文件");
        emptyView.findViewById(R.id.no_customer_info).setVisibility(View.VISIBLE);

        setupTitleBar();
        setupViewPager();
        setupTabs();
        // Besides colouring the tabs, this triggers the first load of tab 0 through onRefresh.
        updateTabColors();
    }

    /**
     * Tab views are wired to their own indices. The title bar's right button submits the
     * selection.
     */
    private void bindListeners() {
        examineTab.setOnClickListener(new TabClickListener(this));
        unuseTab.setOnClickListener(new UnuseTabClickListener(this));
        usedTab.setOnClickListener(new UsedTabClickListener(this));
        allTab.setOnClickListener(new AllTabClickListener(this));
        otherTab.setOnClickListener(new OtherTabClickListener(this));
        getRightButton().setOnClickListener(new SubmitClickListener(this));
    }

    private void setupTitleBar() {
        setTitleText("选择材料");
        initBackButton();
        getRightButton().setText("确定");

    }

    /**
     * Adds the five pages in tab order, so ViewPager positions equal the tab indices. Each page's
     * list comes from its PullDownView.
     */
    private void setupViewPager() {
        ArrayList views = new ArrayList();

        View pullDownView0 = LayoutInflater.from(this).inflate(R.layout.pulldown, null);
        View pullDownView1 = LayoutInflater.from(this).inflate(R.layout.pulldown, null);
        View pullDownView2 = LayoutInflater.from(this).inflate(R.layout.pulldown, null);
        View pullDownView3 = LayoutInflater.from(this).inflate(R.layout.pulldown, null);
        View pullDownView4 = LayoutInflater.from(this).inflate(R.layout.pulldown, null);

        views.add(pullDownView0);
        views.add(pullDownView1);
        views.add(pullDownView2);
        views.add(pullDownView3);
        views.add(pullDownView4);

        examinePullDownView = (PullDownView) pullDownView0.findViewById(R.id.pull_down_view);
        unusePullDownView = (PullDownView) pullDownView1.findViewById(R.id.pull_down_view);
        usedPullDownView = (PullDownView) pullDownView2.findViewById(R.id.pull_down_view);
        allPullDownView = (PullDownView) pullDownView3.findViewById(R.id.pull_down_view);
        otherPullDownView = (PullDownView) pullDownView4.findViewById(R.id.pull_down_view);

        examinePullDownView.setOnPullDownListener(this);
        unusePullDownView.setOnPullDownListener(this);
        usedPullDownView.setOnPullDownListener(this);
        allPullDownView.setOnPullDownListener(this);
        otherPullDownView.setOnPullDownListener(this);

        examineListView = examinePullDownView.getListView();
        unuseListView = unusePullDownView.getListView();
        usedListView = usedPullDownView.getListView();
        allListView = allPullDownView.getListView();
        otherListView = otherPullDownView.getListView();

        setupListView(examineListView);
        setupListView(unuseListView);
        setupListView(usedListView);
        setupListView(allListView);
        setupListView(otherListView);

        ViewPagerAdapter vpAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(vpAdapter);
        // Swiping to another page switches the tab in the same way as clicking it.
        viewPager.setOnPageChangeListener(new PageChangeListener(this));

    }

    /**
     * TextViews go into tabs in index order, because updateTabColors colours tabs.get(i) for tab
     * i. setTabNum receives 5.
     */
    private void setupTabs() {
        examineTab = (TextView) findViewById(R.id.tv_examine);
        tabs.add(examineTab);
        unuseTab = (TextView) findViewById(R.id.tv_unuse);
        tabs.add(unuseTab);
        usedTab = (TextView) findViewById(R.id.tv_used);
        tabs.add(usedTab);
        allTab = (TextView) findViewById(R.id.tv_all);
        tabs.add(allTab);
        otherTab = (TextView) findViewById(R.id.tv_other);
        tabs.add(otherTab);

        scrollTabView = (ScrollTabView) findViewById(R.id.scroll_tab_view);
        scrollTabView.setColors(Color.parseColor("#5297Ec"), Color.parseColor("#5297Ec"));
        scrollTabView.setTabNum(tabs.size());
    }

    /**
     * Highlights the current tab in blue and the rest in black, moves the pager, then reloads the
     * tab.
     */
    final void updateTabColors() {
        for (int i = 0; i < this.tabs.size(); i++) {
            scrollTabView.setCurrentNum(currentTab);
            if (i == currentTab) {
                ((TextView) this.tabs.get(i)).setTextColor(getResources().getColor(R.color.blue));
            } else {
                ((TextView) this.tabs.get(i)).setTextColor(Color.BLACK);
            }
        }

        // This may fire onPageSelected, but PageChangeListener ignores it because currentTab
        // already equals the position.
        viewPager.setCurrentItem(currentTab);
        // Every switch reloads from page 1, including a click on the tab already shown.
        onRefresh();
    }

    /**
     * Collects the selected IDs only from tabs that were opened, in tab order. Nothing removes
     * duplicates, so a file selected in two tabs is sent twice. With nothing selected, the request
     * still goes out with an empty array.
     */
    final void submitFiles() {

        ArrayList checkedFiles = new ArrayList();

        if (examineAdapter != null) {
            checkedFiles.addAll(examineAdapter.getSelectedIds());
        }

        if (unuseAdapter != null) {
            checkedFiles.addAll(unuseAdapter.getSelectedIds());
        }

        if (usedAdapter != null) {
            checkedFiles.addAll(usedAdapter.getSelectedIds());
        }

        if (allAdapter != null) {
            checkedFiles.addAll(allAdapter.getSelectedIds());
        }

        if (otherAdapter != null) {
            checkedFiles.addAll(otherAdapter.getSelectedIds());
        }

        JSONArray idArray = new JSONArray();
        for (int i = 0; i < checkedFiles.size(); i++) {
            idArray.put(checkedFiles.get(i));
        }

        Map params = new HashMap();
        params.put("customerFileIds", idArray);
        params.put("orderFileTypeId", orderFileTypeId);
        params.put("orderId", orderId);

        SubmitCallback callback = new SubmitCallback(this);
        HttpPostTask task = new HttpPostTask(this, params, true, callback);
        task.execute(AppConfig2.getBaseUrl() + "/do/salesman/orderFile/orderFile-add-customer");
    }

    /**
     * Shown at most once per activity, even if several submissions succeed.
     */
    final void showSuccessDialog() {
        if (dialogShown) {
            return;
        }
        MessageDialog dialog = new MessageDialog(this);
        dialog.show();
        dialog.setDialogTitle("提示");
        dialog.setDialogMessage("材料添加成功");
        dialog.setSingleButton();
        dialog.setPositiveButton("确定", new DialogButtonListener(this, dialog));

        dialogShown = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_customer_choosermaterial);

        // initViews must run before setupViews: setupViews ends in updateTabColors, which calls
        // onRefresh and starts the first request for tab 0, and that request reads customerId.
        initViews();
        setupViews();
        // Listeners are bound only after setupViews, because the tab TextViews are looked up in
        // setupTabs and the right button text is set in setupTitleBar.
        bindListeners();

    }

    /**
     * 点标签：切到该标签并重新加载它的文件。TabClickListener本身是第一个标签（examine）的。
     */
    private static class TabClickListener implements View.OnClickListener {
        private final ChooserMaterialActivity activity;
        private final int tab;

        TabClickListener(ChooserMaterialActivity activity) {
            this(activity, activity.examineTabIndex);
        }

        TabClickListener(ChooserMaterialActivity activity, int tab) {
            this.activity = activity;
            this.tab = tab;
        }

        /**
         * Works as a refresh when the clicked tab is already current.
         */
        @Override
        public void onClick(View v) {
            activity.currentTab = tab;
            activity.updateTabColors();
        }
    }

    private static class UnuseTabClickListener extends TabClickListener {
        UnuseTabClickListener(ChooserMaterialActivity activity) {
            super(activity, activity.unuseTabIndex);
        }
    }

    private static class UsedTabClickListener extends TabClickListener {
        UsedTabClickListener(ChooserMaterialActivity activity) {
            super(activity, activity.usedTabIndex);
        }
    }

    private static class AllTabClickListener extends TabClickListener {
        AllTabClickListener(ChooserMaterialActivity activity) {
            super(activity, activity.allTabIndex);
        }
    }

    private static class OtherTabClickListener extends TabClickListener {
        OtherTabClickListener(ChooserMaterialActivity activity) {
            super(activity, activity.otherTabIndex);
        }
    }

    /**
     * 滑到另一页：与点它的标签一样
     */
    private static class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private final ChooserMaterialActivity activity;

        PageChangeListener(ChooserMaterialActivity activity) {
            this.activity = activity;
        }

        /**
         * The guard stops a loop: updateTabColors calls setCurrentItem, which can call back here
         * with the same position.
         */
        @Override
        public void onPageSelected(int position) {
            if (activity.currentTab != position) {
                activity.currentTab = position;
                activity.updateTabColors();
            }
        }
    }

    /**
     * 点一行：选中或取消该文件
     */
    private static class ItemClickListener implements AdapterView.OnItemClickListener {
        private final ChooserMaterialActivity activity;
        private final ArrayList files;
        private final FileListAdapter adapter;

        ItemClickListener(ChooserMaterialActivity activity, ArrayList files, FileListAdapter adapter) {
            this.activity = activity;
            this.files = files;
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Converts the list position to a data index by skipping header rows. Example: with
            // one header, position 3 becomes index 2. A click on the empty header gives -1 and is
            // ignored.
            int index = position - ((ListView) parent).getHeaderViewsCount();
            // Bounds are checked against the list given at binding, so clicks outside it never
            // reach the adapter.
            if (index >= 0 && index < files.size()) {
                adapter.toggleSelection(index);
            }
        }
    }

    /**
     * 一个标签的一页文件：第一页换掉原有的行，其后的页接在后面，加载更多就此结束；第一页没有文件时
     * 列表头显示“暂未上传文件”（这一个提示在各标签间共用）。
     */
    private abstract static class TabCallback implements ResultCallback {
        final ChooserMaterialActivity activity;

        TabCallback(ChooserMaterialActivity activity) {
            this.activity = activity;
        }

        /** 显示第page页，返回总页数 */
        int show(Object datas, int page, FileListAdapter adapter, ListView listView, PullDownView pullDownView) {
            JSONArray files = (JSONArray) datas;
            adapter.setData(files, page == 1);
            if (page == 1) {
                // Clears the shared placeholder from all five lists, since it may still hang under
                // the tab shown before.
                ListView[] lists = {activity.examineListView, activity.unuseListView, activity.usedListView,
                        activity.allListView, activity.otherListView};
                for (ListView list : lists) {
                    list.removeHeaderView(activity.emptyView);
                }
                if (files.length() == 0) {
                    listView.addHeaderView(activity.emptyView, null, false);
                }
            } else {
                // Page 1 is not closed here, because the show methods already called
                // refreshComplete when they sent the request.
                pullDownView.loadMoreComplete();
            }
            // A full page may have another after it; a short one is the last.
            return files.length() < 10 ? page : page + 1;
        }
    }

    private static class ExamineCallback extends TabCallback {
        ExamineCallback(ChooserMaterialActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(Object datas) {
            // Reads examinePage at response time, so a reload sent before the response arrives
            // changes which branch show takes.
            activity.examineMaxPage = show(datas, activity.examinePage, activity.examineAdapter,
                    activity.examineListView, activity.examinePullDownView);
        }
    }

    private static class UnuseCallback extends TabCallback {
        UnuseCallback(ChooserMaterialActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(Object datas) {
            // Same handling as ExamineCallback for the unuse tab.
            activity.unuseMaxPage = show(datas, activity.unusePage, activity.unuseAdapter,
                    activity.unuseListView, activity.unusePullDownView);
        }
    }

    private static class UsedCallback extends TabCallback {
        UsedCallback(ChooserMaterialActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(Object datas) {
            // Same handling as ExamineCallback for the used tab.
            activity.usedMaxPage = show(datas, activity.usedPage, activity.usedAdapter,
                    activity.usedListView, activity.usedPullDownView);
        }
    }

    private static class AllCallback extends TabCallback {
        AllCallback(ChooserMaterialActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(Object datas) {
            // Same handling as ExamineCallback for the all tab.
            activity.allMaxPage = show(datas, activity.allPage, activity.allAdapter,
                    activity.allListView, activity.allPullDownView);
        }
    }

    private static class OtherCallback extends TabCallback {
        OtherCallback(ChooserMaterialActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(Object datas) {
            // Same handling as ExamineCallback for the other tab.
            activity.otherMaxPage = show(datas, activity.otherPage, activity.otherAdapter,
                    activity.otherListView, activity.otherPullDownView);
        }
    }

    /**
     * 标题栏右边的确定：把选中的文件加到订单
     */
    private static class SubmitClickListener implements View.OnClickListener {
        private final ChooserMaterialActivity activity;

        SubmitClickListener(ChooserMaterialActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Sends the whole selection from every opened tab.
            activity.submitFiles();
        }
    }

    /**
     * 材料已加到订单：提示添加成功
     */
    private static class SubmitCallback implements ResultCallback {
        private final ChooserMaterialActivity activity;

        SubmitCallback(ChooserMaterialActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object datas) {
            // Only reached on success, and the dialog itself ignores repeats.
            activity.showSuccessDialog();
        }
    }

    /**
     * 添加成功的提示点确定：关闭本页，回到前台的客户列表页（选客户时打开的）也随之关闭
     */
    private static class DialogButtonListener implements View.OnClickListener {
        private final ChooserMaterialActivity activity;
        private final MessageDialog dialog;

        DialogButtonListener(ChooserMaterialActivity activity, MessageDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // The flag is set before finish(), so it is already true when this screen closes.
            AppConfig2.needFinish = true;
            activity.finish();
        }
    }
}
