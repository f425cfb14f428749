/*
 * Shows an order's uploaded files in four swipeable tabs. Each tab is a paged list from the same
 * select-order-file endpoint and differs only by the status it sends: 2, 3, 4, or none for the
 * last tab. Each tab keeps its own file list, current page, known page count, end flag, adapter
 * and PullDownView. The activity is the pull-down listener for all four, so onRefresh and
 * onLoadMore go to the tab in currentTab. Tab clicks and page swipes both set currentTab and call
 * updateTabSelection, which recolors the tabs, moves the ViewPager and reloads that tab from page
 * 1. Each tab's callback sets the page count from the page size and hands the page to showFiles,
 * which replaces or extends the list.
 */
package com.product.yiqianzhuang.activity.uploadmaterial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.adapter.ViewPagerAdapter;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamineMaterialActivity extends BaseActivity implements PullDownListener {



    /**
     * Backing lists for the four tabs' adapters. Each is created in its init method before the
     * first request goes out, and showFiles changes it in place, so the adapter holding the same
     * list sees the change.
     */
    private ArrayList examineFiles;
    private ArrayList unusedFiles;
    private ArrayList usedFiles;
    private ArrayList allFiles;
    /**
     * Tab indices are also ViewPager page positions and indices into tabTextViews and
     * tabIndicatorViews. The pages in setupViewPager, the views in findTabViews and the literals
     * in the tab click listeners must keep this 0 to 3 order.
     */
    private final int tabExamine =0;
    private final int tabUnused =1;
    private final int tabUsed =2;
    private final int tabAll =3;
    /**
     * Starts at tabExamine, but initViews sets it to tabAll before the first load, so the last tab
     * is the one shown first.
     */
    int currentTab = tabExamine;


    /**
     * The 1-based page each tab requests next; refresh resets it to 1 and the load-more methods
     * raise it.
     */
    int examinePage = 1;
    int unusedPage = 1;
    int usedPage = 1;
    int allPage = 1;

    /**
     * Highest page known to exist for each tab, set by the tab's callback: one past the current
     * page when a full page arrived, otherwise the current page.
     */
    int examinePageCount = 1;
    int unusedPageCount = 1;
    int usedPageCount = 1;
    int allPageCount = 1;

    /**
     * Set once a load-more goes past the last known page. While it is set, further load-more
     * gestures only show the toast, until a refresh clears it.
     */
    private boolean examineEnd = false;
    private boolean unusedEnd = false;
    private boolean usedEnd = false;
    private boolean allEnd = false;

    private int orderId;
    private int orderFileTypeId;

    /**
     * One callback per tab. Each reads that tab's fields when the response arrives, so it uses the
     * page value the tab holds at that moment.
     */
    private ResultCallback examineCallback = new ExamineCallback(this);

    private ResultCallback unusedCallback = new UnusedCallback(this);

    private ResultCallback usedCallback = new UsedCallback(this);

    private ResultCallback allCallback = new AllCallback(this);

    /**
     * Requests page usedPage of the status-4 files for this order and file type; the result
     * reaches usedCallback through OrderFileTask.
     */
    private void loadUsedFiles(){
        HashMap params = new HashMap();
        params.put("orderId", orderId);
        params.put("curPage", usedPage);
        params.put("status", 4);
        params.put("tag", orderFileTypeId);
        new OrderFileTask(this, params, true, usedCallback).execute(AppConfig2.getBaseUrl() + "/do/salesman/orderFile/select-order-file");
    }
    // no status filter: every file of the order
    private void loadAllFiles(){
        // Same request as the status tabs but with no status key; the page comes from allPage.
        HashMap params = new HashMap();
        params.put("orderId", orderId);
        params.put("curPage", allPage);
        params.put("tag", orderFileTypeId);
        new OrderFileTask(this, params, true, allCallback).execute(AppConfig2.getBaseUrl() + "/do/salesman/orderFile/select-order-file");
    }
    /**
     * Runs the refresh method of the visible tab; any other currentTab value does nothing.
     */
    private void refreshCurrentTab(){
        switch(currentTab) {
            case tabExamine:  refreshExamineTab();
                break;
            case tabUnused:   refreshUnusedTab();
                break;
            case tabUsed:   refreshUsedTab();
                break;
            case tabAll:   refreshAllTab();
                break;
        }
    }

    /**
     * Sends a load-more gesture to the visible tab only, so the other tabs keep their pages.
     */
    private void loadMoreCurrentTab(){
        switch(currentTab) {
            case tabExamine:  loadMoreExamine();
                break;
            case tabUnused:   loadMoreUnused();
                break;
            case tabUsed:   loadMoreUsed();
                break;
            case tabAll:   loadMoreAll();
                break;
        }
    }
    /**
     * First-time setup of a tab. The list exists before the request goes out, so the callback
     * always has a list to fill, and the adapter is built over that same list.
     */
    private void initExamineTab(){
        examineFiles = new ArrayList();
        examinePullDown.beginRefresh();
        loadExamineFiles();
        // showFiles skips the notify call while the adapter is still null, and the list it fills
        // is already in place.
        examineAdapter = new FileAdapter(this,examineFiles);
        examineListView.setAdapter(examineAdapter);
    }
    private void initUnusedTab(){
        unusedFiles = new ArrayList();
        unusedPullDown.beginRefresh();
        loadUnusedFiles();
        unusedAdapter = new FileAdapter(this,unusedFiles);
        unusedListView.setAdapter(unusedAdapter);
    }
    private void initUsedTab(){
        usedFiles = new ArrayList();
        usedPullDown.beginRefresh();
        loadUsedFiles();
        usedAdapter = new FileAdapter(this,usedFiles);
        usedListView.setAdapter(usedAdapter);
    }
    private void initAllTab(){
        allFiles = new ArrayList();
        allPullDown.beginRefresh();
        loadAllFiles();
        allAdapter = new FileAdapter(this,allFiles);
        allListView.setAdapter(allAdapter);

    }






    /**
     * The adapter doubles as the "tab already built" flag. The first refresh builds the tab; later
     * ones clear the end flag and set the page to 1, so showFiles replaces the list instead of
     * appending.
     */
    private void refreshExamineTab(){
        if( examineAdapter == null){
            initExamineTab();
        }else{
            examineEnd = false;
            examinePage = 1;
            loadExamineFiles();
            examinePullDown.beginRefresh();
        }
    }

    private void refreshUnusedTab() {
        if (unusedAdapter == null) {
            initUnusedTab();
        } else {
            unusedEnd = false;
            unusedPage = 1;
            loadUnusedFiles();
            unusedPullDown.beginRefresh();
        }
    }

    private void refreshUsedTab()
    {
        if(usedAdapter == null){
            initUsedTab();
        }else{

            usedEnd = false;
            usedPage = 1;
            loadUsedFiles();
            usedPullDown.beginRefresh();
        }
    }

    private void refreshAllTab(){
        if(allAdapter == null){
            initAllTab();
        }else{
            allEnd = false;
            allPage = 1;
            loadAllFiles();
            allPullDown.beginRefresh();
        }
    }
    /**
     * The page is raised before the checks. Example: page 1 returned 9 files, so examinePageCount
     * is 2. A pull-up makes page 2, which is within the count, and loads it. If page 2 returned 4
     * files the count stays 2, so the next pull-up makes page 3, which is past it; that sets the
     * end flag and puts the page back to 2.
     */
    private void loadMoreExamine(){
        examinePage++;
        if(examineEnd){
            Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
            examinePullDown.loadMoreComplete();
        }else{
            // No request is sent past the last known page, so loadMoreComplete must be called here
            // to end the pull-up indicator.
            if(examinePage > examinePageCount) {
                examinePullDown.loadMoreComplete();
                examineEnd = true;
                examinePage = examinePageCount;
                Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
            }else {
                loadExamineFiles();
            }
        }

    }
    
    /**
     * Same paging rules as loadMoreExamine, applied to the unused tab's fields.
     */
    private void loadMoreUnused(){
        unusedPage++;
        if(unusedEnd){
            Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
            unusedPullDown.loadMoreComplete();
        }else{
            if(unusedPage > unusedPageCount) {
                unusedPullDown.loadMoreComplete();
                unusedEnd = true;
                unusedPage = unusedPageCount;
                Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
            }else {
                loadUnusedFiles();
            }
        }
    }

    /**
     * Same paging rules as loadMoreExamine, applied to the used tab's fields.
     */
    private void loadMoreUsed(){
        usedPage++;
        if(usedEnd){
            Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
            usedPullDown.loadMoreComplete();
        }else{
            if(usedPage > usedPageCount) {
                usedPullDown.loadMoreComplete();
                usedEnd = true;
                usedPage = usedPageCount;
                Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
            }else {
                loadUsedFiles();
            }
        }
    }
    /**
     * Same paging rules as loadMoreExamine, applied to the all tab's fields.
     */
    private void loadMoreAll(){
        allPage++;
        if(allEnd){
            Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
            allPullDown.loadMoreComplete();
        }else{
            if(allPage > allPageCount) {
                allPullDown.loadMoreComplete();
                allEnd = true;
                allPage = allPageCount;
                Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
            }else {
                loadAllFiles();
            }
        }
    }


    /**
     * Each ListView belongs to the PullDownView of the same tab and is filled by that tab's
     * adapter.
     */
    ListView examineListView;
    ListView unusedListView;
    ListView usedListView;
    ListView allListView;
    /**
     * Null until the tab is first refreshed; the refresh methods use this to choose between
     * building the tab and reloading it.
     */
    FileAdapter examineAdapter;
    FileAdapter unusedAdapter;
    FileAdapter usedAdapter;
    FileAdapter allAdapter;


    PullDownView examinePullDown;
    PullDownView unusedPullDown;
    PullDownView usedPullDown;
    PullDownView allPullDown;

    /**
     * Transparent selector and divider, so rows show no highlight or separator line, and no scroll
     * bar.
     */
    private void styleListView(ListView fileListView){
        fileListView.setSelector(R.drawable.transparent);
        fileListView.setDivider(getResources().getDrawable(
                R.drawable.transparent));
        fileListView.setVerticalScrollBarEnabled(false);
    }
    /**
     * The two lists are created before findTabViews fills them, and the ViewPager is looked up
     * before setupViewPager gives it an adapter. updateTabSelection comes last because it needs
     * the tab views, the pages and currentTab, and it starts the first load.
     */
    private void initViews(){
           tabTextViews = new ArrayList();
           tabIndicatorViews = new ArrayList();
           viewPager = (ViewPager) findViewById(R.id.examine_material_viewpager);
           setupTitleBar();
           setupViewPager();
           findTabViews();
            currentTab  = tabAll;
           updateTabSelection();
       }


    /**
     * Both ids fall back to -1 when the starting Intent lacks the extra, and they are sent as they
     * are in every request.
     */
    private void readIntentExtras(){
        Intent intent = getIntent();
        orderId = intent.getIntExtra("orderid", -1);
        orderFileTypeId = intent.getIntExtra("orderfiletypid", -1);


    }
    /**
     * The four listeners pass tab indices 0 to 3, matching tabExamine to tabAll.
     */
    private void bindTabClicks(){
        tvExamine.setOnClickListener(new TabExamineClickListener(this));
        tvUnused.setOnClickListener(new TabUnusedClickListener(this));
        tvUsed.setOnClickListener(new TabUsedClickListener(this));
        tvAllTab.setOnClickListener(new TabAllClickListener(this));
    }
    private void setupTitleBar(){
        setTitleText("查看文件");
        initBackButton();
    }

    private TextView tvExamine;
    private TextView tvUnused;
    private TextView tvUsed;
    private TextView tvAllTab;


    private ArrayList tabTextViews;
    private ArrayList<View> tabIndicatorViews;

    ViewPager viewPager;
    /**
     * Builds four identical pull-down pages from the same layout, in tab order. Each page's
     * PullDownView and inner ListView go into the fields of the matching tab.
     */
    private void setupViewPager(){
        ArrayList pageViews = new ArrayList();

        View examinePullDownView =  LayoutInflater.from(this).inflate(R.layout.pulldown, null);
        View unusedPullDownView =  LayoutInflater.from(this).inflate(R.layout.pulldown, null);
        View usedPullDownView =  LayoutInflater.from(this).inflate(R.layout.pulldown, null);
        View allPullDownView =  LayoutInflater.from(this).inflate(R.layout.pulldown, null);

        pageViews.add(examinePullDownView);
        pageViews.add(unusedPullDownView);
        pageViews.add(usedPullDownView);
        pageViews.add(allPullDownView);

        examinePullDown = (PullDownView)examinePullDownView.findViewById((R.id.pull_down_view));
        unusedPullDown = (PullDownView)unusedPullDownView.findViewById((R.id.pull_down_view));
        usedPullDown = (PullDownView)usedPullDownView.findViewById((R.id.pull_down_view));
        allPullDown = (PullDownView)allPullDownView.findViewById((R.id.pull_down_view));
        // The activity listens to all four pull-down views, so the tab a gesture belongs to is
        // taken from currentTab, not from the view.
        examinePullDown.setOnPullDownListener(this);
        unusedPullDown.setOnPullDownListener(this);
        usedPullDown.setOnPullDownListener(this);
        allPullDown.setOnPullDownListener(this);

        examineListView = examinePullDown.getListView();
        unusedListView = unusedPullDown.getListView();
        usedListView = usedPullDown.getListView();
        allListView = allPullDown.getListView();

        styleListView(examineListView);
        styleListView(unusedListView);
        styleListView(usedListView);
        styleListView(allListView);

        ViewPagerAdapter adapter =   new ViewPagerAdapter( pageViews);
        viewPager.setAdapter(adapter);
        // Swiping to a page sets the tab through TabPageChangeListener, the same path a tab click
        // takes.
        viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
    }

    /**
     * Text views and indicator views are added in tab order, so index i in both lists is tab i.
     */
    private void findTabViews(){
        tvExamine = (TextView) findViewById(R.id.tv_examine);
        tabTextViews.add(tvExamine);

        tvUnused= (TextView) findViewById(R.id.tv_unuse);
        tabTextViews.add(tvUnused);

        tvUsed= (TextView) findViewById(R.id.tv_used);
        tabTextViews.add(tvUsed);

        tvAllTab= (TextView) findViewById(R.id.tv_all);
        tabTextViews.add(tvAllTab);


        View viewTabExamine = findViewById(R.id.viewtab_examine);
        tabIndicatorViews.add(viewTabExamine);
        View viewTabUnused = findViewById(R.id.viewtab_unused);
        tabIndicatorViews.add(viewTabUnused);
        View viewTabUsed = findViewById(R.id.viewtab_used);
        tabIndicatorViews.add(viewTabUsed);
        View viewTabAll = findViewById(R.id.viewtab_all);
        tabIndicatorViews.add(viewTabAll);
    }

    /**
     * Shows tab currentTab in blue with its indicator visible and the others in black with their
     * indicators gone, then moves to the matching page and refreshes that tab. Example: after a
     * click on the second tab, currentTab is 1, so index 1 turns blue, the pager moves to page 1,
     * and the unused list reloads from page 1.
     */
    final void updateTabSelection(){


        for (int index = 0; index < tabTextViews.size(); index++) {
            if (index == currentTab ) {
                ((TextView)tabTextViews.get(index)).setTextColor(getResources().getColor(R.color.blue));
                tabIndicatorViews.get(index).setVisibility(View.VISIBLE);
            } else {
                ((TextView)tabTextViews.get(index)).setTextColor(Color.BLACK);
                tabIndicatorViews.get(index).setVisibility(View.GONE);
            }
        }
        // A page change here reaches onPageSelected. TabPageChangeListener ignores it because
        // currentTab already equals the position, so the refresh below runs only once.
        viewPager.setCurrentItem(currentTab);
        // Every tab switch reloads that tab from page 1 instead of keeping the pages fetched
        // earlier.
        onRefresh();




    }
    /**
     * Status 2 selects the files of the examine tab; the page sent is examinePage at call time.
     */
    private void loadExamineFiles(){
        HashMap params = new HashMap();
        params.put("orderId", orderId);
        params.put("curPage", examinePage);
        params.put("status", 2);
        params.put("tag", orderFileTypeId);
        new OrderFileTask(this, params, true, examineCallback).execute(AppConfig2.getBaseUrl() + "/do/salesman/orderFile/select-order-file");
    }
    /**
     * Status 3 selects the files of the unused tab; the page sent is unusedPage at call time.
     */
    private void loadUnusedFiles(){
        HashMap params = new HashMap();
        params.put("orderId", orderId);
        params.put("curPage", unusedPage);
        params.put("status", 3);
        params.put("tag", orderFileTypeId);
        new OrderFileTask(this, params, true, unusedCallback).execute(AppConfig2.getBaseUrl() + "/do/salesman/orderFile/select-order-file");
    }
    @Override
    public void onRefresh() {
        refreshCurrentTab();
    }

    /**
     * A pull-up on any tab's list arrives here and goes to the current tab.
     */
    @Override
    public void onLoadMore() {
        loadMoreCurrentTab();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflateContent(R.layout.activity_examinematerial);
        readIntentExtras();
        // readIntentExtras must run first, because initViews starts the first load, which reads orderId
        // and orderFileTypeId. bindTabClicks comes last because the tab TextViews are looked up
        // inside initViews.
        initViews();
        bindTabClicks();
    }

    /** 一页文件到了：第1页替换列表，其后的页接在后面；满一页时还有下一页 */
    final void showFiles(ArrayList files, ArrayList page, FileAdapter adapter, PullDownView pullDown, int curPage) {
        // Page 1 replaces the list, so a refresh does not append copies of the rows already shown.
        if (curPage == 1) {
            files.clear();
        }
        files.addAll(page);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Both indicators are ended because this one method serves refreshes and load-more
        // requests alike.
        pullDown.refreshComplete();
        pullDown.loadMoreComplete();
    }

    /** 一页订单文件：把datas读成文件(JSONObject)的列表交给回调 */
    private static class OrderFileTask extends HttpPostTask {
        private final ResultCallback resultCallback;

        OrderFileTask(Context context, Map params, boolean showProgress, ResultCallback callback) {
            super(context, params, showProgress, callback);
            this.resultCallback = callback;
        }

        /**
         * datas is cast to a JSONArray. Each element is read with optJSONObject, and the resulting
         * list is handed to the tab's callback.
         */
        @Override
        protected void onSuccess(Object datas) {
            ArrayList files = new ArrayList();
            JSONArray list = (JSONArray) datas;
            for (int i = 0; i < list.length(); i++) {
                files.add(list.optJSONObject(i));
            }
            resultCallback.onSuccess(files);
        }
    }

    /** 服务器每页的文件数：满一页时还有下一页 */
    private static final int PAGE_SIZE = 9;

    private static class ExamineCallback implements ResultCallback {
        private final ExamineMaterialActivity activity;

        ExamineCallback(ExamineMaterialActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object object) {
            ArrayList page = (ArrayList) object;
            // Exactly PAGE_SIZE files means a next page may exist, so the count becomes page + 1;
            // fewer means this page is the last. Example: on page 3, 9 files give a count of 4 and
            // 5 files give 3.
            activity.examinePageCount = page.size() == PAGE_SIZE ? activity.examinePage + 1 : activity.examinePage;
            activity.showFiles(activity.examineFiles, page, activity.examineAdapter, activity.examinePullDown, activity.examinePage);
        }
    }

    private static class UnusedCallback implements ResultCallback {
        private final ExamineMaterialActivity activity;

        UnusedCallback(ExamineMaterialActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object object) {
            ArrayList page = (ArrayList) object;
            // Same page-count rule as ExamineCallback, for the unused tab.
            activity.unusedPageCount = page.size() == PAGE_SIZE ? activity.unusedPage + 1 : activity.unusedPage;
            activity.showFiles(activity.unusedFiles, page, activity.unusedAdapter, activity.unusedPullDown, activity.unusedPage);
        }
    }

    private static class UsedCallback implements ResultCallback {
        private final ExamineMaterialActivity activity;

        UsedCallback(ExamineMaterialActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object object) {
            ArrayList page = (ArrayList) object;
            // Same page-count rule as ExamineCallback, for the used tab.
            activity.usedPageCount = page.size() == PAGE_SIZE ? activity.usedPage + 1 : activity.usedPage;
            activity.showFiles(activity.usedFiles, page, activity.usedAdapter, activity.usedPullDown, activity.usedPage);
        }
    }

    private static class AllCallback implements ResultCallback {
        private final ExamineMaterialActivity activity;

        AllCallback(ExamineMaterialActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object object) {
            ArrayList page = (ArrayList) object;
            // Same page-count rule as ExamineCallback, for the all tab.
            activity.allPageCount = page.size() == PAGE_SIZE ? activity.allPage + 1 : activity.allPage;
            activity.showFiles(activity.allFiles, page, activity.allAdapter, activity.allPullDown, activity.allPage);
        }
    }

    /** 点一个标签：切到它 */
    private static class TabClickListener implements View.OnClickListener {
        private final ExamineMaterialActivity activity;
        private final int tab;

        TabClickListener(ExamineMaterialActivity activity, int tab) {
            this.activity = activity;
            this.tab = tab;
        }

        @Override
        public void onClick(View v) {
            // currentTab must be set before updateTabSelection, which highlights, pages to and
            // refreshes whatever currentTab holds.
            activity.currentTab = tab;
            activity.updateTabSelection();
        }
    }

    private static class TabExamineClickListener extends TabClickListener {
        TabExamineClickListener(ExamineMaterialActivity activity) {
            // The literals 0 to 3 in these subclasses must match tabExamine, tabUnused, tabUsed
            // and tabAll.
            super(activity, 0);
        }
    }

    private static class TabUnusedClickListener extends TabClickListener {
        TabUnusedClickListener(ExamineMaterialActivity activity) {
            super(activity, 1);
        }
    }

    private static class TabUsedClickListener extends TabClickListener {
        TabUsedClickListener(ExamineMaterialActivity activity) {
            super(activity, 2);
        }
    }

    private static class TabAllClickListener extends TabClickListener {
        TabAllClickListener(ExamineMaterialActivity activity) {
            super(activity, 3);
        }
    }

    /** 滑到另一页：选中它的标签 */
    private static class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        private final ExamineMaterialActivity activity;

        TabPageChangeListener(ExamineMaterialActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The guard stops a second refresh when the page change came from updateTabSelection
            // itself, where currentTab is already set.
            if (activity.currentTab != position) {
                activity.currentTab = position;
                activity.updateTabSelection();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /** 文件列表：名称和上传时间 */
    private static class FileAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList files;

        FileAdapter(Context context, ArrayList files) {
            this.context = context;
            this.files = files;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and every field it shows is set again below, so
            // nothing from a previous file remains.
            View view = convertView != null ? convertView : View.inflate(context, R.layout.item_history_file, null);
            JSONObject file = (JSONObject) files.get(position);
            // The row layout's checkbox is hidden in this list.
            view.findViewById(R.id.cb_file).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.tv_filename)).setText(file.optString("fileName"));
            ((TextView) view.findViewById(R.id.tv_filetime)).setText(file.optString("createTime"));
            return view;
        }
    }
}
