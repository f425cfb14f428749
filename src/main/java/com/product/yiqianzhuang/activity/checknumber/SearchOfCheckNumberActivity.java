/*
 * Searches one of three lists, chosen by the currentTab intent extra: 0 finds partner companies by
 * name, 1 finds check records by customer name or ID card, and 2 finds the salesman's present
 * customers by name. The keyboard search action, Enter and pull-down all call reloadList, which
 * resets paging and runs the query for the tab; pull-up runs the same query for the next page. All
 * three tasks hand their page to CheckNumberQueryTask.addPage, which fills resultList and tells
 * the caller when to install its own adapter. A result code of 120 from a launched activity
 * reloads the list.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.adapter.CheckNumberListAdapter;
import com.product.yiqianzhuang.adapter.CompanyAdapter;
import com.product.yiqianzhuang.adapter.CustomerListAdapter;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 查额度客户搜索界面
 */
public class SearchOfCheckNumberActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds -1 when the extra is missing. In that case no hint is set, and neither reloadList nor
     * onLoadMore runs a query.
     */
    int currentTab;
    private TextView searchExit;
    AutoCompleteTextView searchEdit;
    Button clearButton;
    /**
     * Inflated once, so addPage can remove and re-add the same header instance.
     */
    View noDataView;
    /**
     * 下拉刷新视图
     */
    PullDownView pullDownView;

    /**
     * Page count from the last response, stored as returned. onLoadMore stops once curPage reaches
     * it, and a total of 0 stops it at once.
     */
    int total;
    /**
     * 分页信息
     */
    int curPage = 1;
    /**
     * Paging state. reloadList resets curPage to 1 and clears noMoreData before each fresh query.
     */
    public boolean loading;

    /**
     * The list shows only the adapter that matches currentTab.
     */
    CheckNumberListAdapter checkNumberAdapter;

    CompanyAdapter companyAdapter;
    CustomerListAdapter customerAdapter;
    ListView listView;
    /**
     * reloadList replaces this with a new list. The first-page adapter is built over that list,
     * and later pages append to it.
     */
    private ArrayList resultList;
    private View filterView1;
    private View filterView2;
    /**
     * Set by onLoadMore after the last page and cleared by reloadList.
     */
    boolean noMoreData = false;
    View topView;

    Handler handler = new SearchHandler(this);

    /**
     * Query for tab 1. It sends curPage and the trimmed text as searchKey, even when the text is
     * empty.
     */
    private void queryCustomers(boolean isMore) {

        HashMap params = new HashMap();
        params.put("curPage", curPage);
        String searchKey = searchEdit.getText().toString().trim();
        params.put("searchKey", searchKey);
        CheckNumberQueryTask task = new CheckNumberQueryTask(this, this,
                params, isMore, true);
        task.execute(AppConfig2.getBaseUrl(this)
                + "/do/customer/validate-qualifications/paginatedQuery");
    }

    /**
     * Must run before bindViews, which picks the search hint from currentTab.
     */
    private void readTabExtra() {
        currentTab = getIntent().getIntExtra("currentTab", -1);

    }


    /**
     * The key and editor listeners both lead to reloadList. The click listeners go to onClick,
     * where the exit button finishes the screen and the clear button empties the box.
     */
    private void bindListeners() {
        searchEdit.setOnKeyListener(new SearchKeyListener(this));
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));
        pullDownView.setOnPullDownListener(new PullDownRefreshListener(this));

        searchExit.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        findViewById(R.id.new_build_check_middle).setOnClickListener(this);
    }

    private void bindViews() {
        topView = findViewById(R.id.top_view_check_number);
        pullDownView = (PullDownView) findViewById(R.id.ordered_manager_pager_lv);
        listView = pullDownView.getListView();
        searchExit = (TextView) findViewById(R.id.check_num_search_exit);
        searchEdit = (AutoCompleteTextView) findViewById(R.id.check_num_search);
        if (currentTab == 0) {
            searchEdit.setHint("搜索您感兴趣的公司");
        } else if (currentTab == 1) {
            searchEdit.setHint("客户姓名/身份证号");
        } else if (currentTab == 2) {
            searchEdit.setHint("客户姓名");
        }
        clearButton = (Button) findViewById(R.id.check_num_search_clean);

        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);

        ArrayList filterViews = new ArrayList();
        filterViews.add(filterView1);
        filterViews.add(filterView2);

        noDataView = getLayoutInflater().inflate(R.layout.check_number_search_no_data_bg, null);
    }

    private void setupTitle() {
        hideTitle();
    }

    /**
     * Query for tab 0. companyName is sent even when empty, and cityId only when one is set.
     */
    protected void queryCompanyPartner(boolean isMore) {

        HashMap params = new HashMap();
        params.put("curPage", curPage);
        if (AppConfig2.cityId != null)
            params.put("cityId", AppConfig2.cityId);
        String companyName = searchEdit.getText().toString().trim();
        params.put("companyName", companyName);
        CompanyPartnerTask task = new CompanyPartnerTask(this, this,
                params, true, isMore);
        task.execute(AppConfig2.getBaseUrl(this)
                + "/do/salesman/company/partner/company-partner");
    }

    /**
     * Query for tab 2. It is limited to the logged-in salesman through the id from UserSession.
     */
    protected void queryPresentCustomers(boolean isMore) {

        HashMap params = new HashMap();
        params.put("curPage", curPage);
        params.put("salesmanId", UserSession.getInstance(this)
                .getSalesmanId());
        String clientName = searchEdit.getText().toString().trim();
        params.put("name", clientName);
        PresentCustomerListTask task = new PresentCustomerListTask(this,
                this, params, isMore, true);
        task.execute(AppConfig2.getBaseUrl(this)
                + "/do/customer/manager/present-customer-list");
    }

    /**
     * A new resultList is created before the query, so the first-page adapter is built over a
     * fresh list rather than the previous search's rows.
     */
    protected void reloadList() {
        noMoreData = false;
        curPage = 1;
        resultList = new ArrayList();
        pullDownView.beginRefresh();
        if (currentTab == 1) {
            queryCustomers(false);
        } else if (currentTab == 0) {
            queryCompanyPartner(false);
        } else if (currentTab == 2) {

            queryPresentCustomers(false);
        }
    }

    /**
     * 120 is the code set by SubmitCheckTask in ChoiceInstituionActivity after a successful
     * submission. Any other result code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 120:
                reloadList();
                break;

            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing the box does not rerun the query.
            case R.id.check_num_search_clean:

                searchEdit.setText("");
                clearButton.setVisibility(View.GONE);
                break;

            case R.id.institution_search_exit:
                showTitle();
                topView.setVisibility(View.GONE);
                break;
            case R.id.search_translucent:
                showTitle();
                topView.setVisibility(View.GONE);
                break;
            case R.id.check_num_search_exit:
                finish();
                break;

            default:
                break;
        }
    }


    /**
     * readTabExtra must come before bindViews, which sets the hint from currentTab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_search_check_num);
        readTabExtra();
        setupTitle();
        // No query runs during creation; loading starts only through reloadList.
        bindViews();

        bindListeners();
    }

    /**
     * 本页的Handler；查号列表的行没有发给它的消息
     */
    private static class SearchHandler extends Handler {
        private final SearchOfCheckNumberActivity activity;

        SearchHandler(SearchOfCheckNumberActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * 键盘上的搜索键：按输入的关键字从第一页查
     */
    private static class SearchEditorActionListener implements TextView.OnEditorActionListener {
        private final SearchOfCheckNumberActivity activity;

        SearchEditorActionListener(SearchOfCheckNumberActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            activity.reloadList();
            return true;
        }
    }

    /**
     * 搜索框里按回车：同键盘上的搜索键
     */
    private static class SearchKeyListener implements View.OnKeyListener {
        private final SearchOfCheckNumberActivity activity;

        SearchKeyListener(SearchOfCheckNumberActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                activity.reloadList();
                return true;
            }
            return false;
        }
    }

    /**
     * 搜索框有字时显示清空按钮
     */
    private static class SearchTextWatcher implements TextWatcher {
        private final SearchOfCheckNumberActivity activity;

        SearchTextWatcher(SearchOfCheckNumberActivity activity) {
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
            activity.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 下拉从第一页重查，上拉查下一页
     */
    private static class PullDownRefreshListener implements PullDownListener {
        private final SearchOfCheckNumberActivity activity;

        PullDownRefreshListener(SearchOfCheckNumberActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh() {
            activity.reloadList();
        }

        @Override
        public void onLoadMore() {
            // With total 3, the next two pulls load pages 2 and 3. At curPage 3 the check stops
            // the load, noMoreData is set, and later pulls only show the toast until reloadList.
            // Otherwise curPage is incremented before the tab's query, so the query asks for the
            // next page.
            if (activity.noMoreData || activity.curPage >= activity.total) {
                activity.noMoreData = true;
                Toast.makeText(activity, "没有可显示的信息", Toast.LENGTH_SHORT).show();
                activity.pullDownView.loadMoreComplete();
                return;
            }
            activity.curPage++;
            if (activity.currentTab == 1) {
                activity.queryCustomers(true);
            } else if (activity.currentTab == 0) {
                activity.queryCompanyPartner(true);
            } else if (activity.currentTab == 2) {
                activity.queryPresentCustomers(true);
            }
        }
    }

    /**
     * 按客户姓名或身份证号查查号记录
     */
    private static class CheckNumberQueryTask extends HttpPostTask {
        private final SearchOfCheckNumberActivity activity;
        private final boolean isMore;

        CheckNumberQueryTask(SearchOfCheckNumberActivity activity, Context context, HashMap params,
                boolean isMore, boolean showProgress) {
            super(context, params, showProgress, null);
            this.activity = activity;
            this.isMore = isMore;
        }

        @Override
        protected void onSuccess(Object datas) {
            // True only for a first page, when a new adapter is needed over the new resultList.
            if (addPage(activity, (JSONObject) datas, isMore)) {
                activity.checkNumberAdapter = new CheckNumberListAdapter(activity, activity.resultList,
                        activity.handler);
                activity.listView.setAdapter(activity.checkNumberAdapter);
            }
        }

        @Override
        protected void onFail(String message) {
            super.onFail(message);
            // Stops the refresh indicator on failure, as addPage does on success.
            activity.pullDownView.resetState();
        }

        /**
         * 把一页结果放进resultList（第一页换掉原有的，之后的页接在后面），没有结果时列表头显示空白提示。
         * 是第一页时返回true，由调用者给列表换上这一种结果的适配器；之后的页只刷新列表。
         */
        static boolean addPage(SearchOfCheckNumberActivity activity, JSONObject page, boolean isMore) {
            activity.total = page.optInt("totalPage");
            if (!isMore) {
                activity.resultList.clear();
            }
            JSONArray list = page.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                activity.resultList.add(list.optJSONObject(i));
            }
            // The no-data header is always removed first, so at most one copy is present. It is
            // added back, not selectable, only when the combined result is empty.
            activity.listView.removeHeaderView(activity.noDataView);
            if (activity.resultList.isEmpty()) {
                activity.listView.addHeaderView(activity.noDataView, null, false);
            }
            activity.pullDownView.resetState();
            // Once the list has a header view, getAdapter returns the HeaderViewListAdapter
            // wrapper, so the wrapped adapter is unwrapped before it is notified. A first page
            // skips this because the caller sets a new adapter.
            if (isMore) {
                ListAdapter adapter = activity.listView.getAdapter();
                if (adapter instanceof HeaderViewListAdapter) {
                    adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                }
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
            // For example, page 1 returns true and the calling task sets its adapter, while page 2
            // appends, notifies the current adapter and returns false.
            return !isMore;
        }
    }

    /**
     * 按名称查合作机构
     */
    private static class CompanyPartnerTask extends HttpPostTask {
        private final SearchOfCheckNumberActivity activity;
        private final boolean isMore;

        CompanyPartnerTask(SearchOfCheckNumberActivity activity, Context context, HashMap params,
                boolean showProgress, boolean isMore) {
            super(context, params, showProgress, null);
            this.activity = activity;
            this.isMore = isMore;
        }

        @Override
        protected void onSuccess(Object datas) {
            // Same paging rules as the check records; only the adapter type differs.
            if (CheckNumberQueryTask.addPage(activity, (JSONObject) datas, isMore)) {
                activity.companyAdapter = new CompanyAdapter(activity, activity.resultList);
                activity.listView.setAdapter(activity.companyAdapter);
            }
        }

        @Override
        protected void onFail(String message) {
            super.onFail(message);
            activity.pullDownView.resetState();
        }
    }

    /**
     * 按姓名查经纪人的现有客户
     */
    private static class PresentCustomerListTask extends HttpPostTask {
        private final SearchOfCheckNumberActivity activity;
        private final boolean isMore;

        PresentCustomerListTask(SearchOfCheckNumberActivity activity, Context context, HashMap params,
                boolean isMore, boolean showProgress) {
            super(context, params, showProgress, null);
            this.activity = activity;
            this.isMore = isMore;
        }

        @Override
        protected void onSuccess(Object datas) {
            // Same paging rules as the other two queries, with a customer list adapter.
            if (CheckNumberQueryTask.addPage(activity, (JSONObject) datas, isMore)) {
                activity.customerAdapter = new CustomerListAdapter(activity, activity.resultList);
                activity.listView.setAdapter(activity.customerAdapter);
            }
        }

        @Override
        protected void onFail(String message) {
            super.onFail(message);
            activity.pullDownView.resetState();
        }
    }
}
