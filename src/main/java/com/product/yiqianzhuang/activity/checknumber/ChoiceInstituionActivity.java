/*
 * Shows the institutions signed for a customer, lets the user search and filter them, and submits
 * the selected ones. onCreate reads the customer name and ID card from the intent, builds the list
 * header and the search popup, then loads page 1 through requestData. SignedCompanyTask fills
 * resultList and picks which empty-state view to show. The search popup, the three filter menus
 * (the header row and the pinned top row) and pull-to-refresh all end in onRefresh, which restarts
 * from page 1 with the current companyName and filterIds. The filter menus read category lists
 * cached in AppConfig2.filterData, which AgencyClassTask loads once, and the title's submit button
 * posts the adapter's selected ids through SubmitCheckTask.
 */
package com.product.yiqianzhuang.activity.checknumber;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.adapter.FilterAdapter;
import com.product.yiqianzhuang.adapter.InstitutionListAdapter;
import com.product.yiqianzhuang.task.AgencyClassTask;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.PullDownListView;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择机构
 */
public class ChoiceInstituionActivity extends BaseActivity implements View.OnClickListener,
        PullDownListener {
    /**
     * Full-screen search layout, used only as the content of popupWindow and never added to the
     * activity's own layout.
     */
    private View searchView;
    private TextView searchExit;
    private ImageView searchIcon;
    private View headerView;
    private View searchTranslucent;

    TextView searchTv;
    /**
     * Search term sent by requestData. startSearch and onRefresh copy it from searchEdit, so it
     * holds the term of the last request, not what is currently typed. The exit button and the
     * Back key compare it with an empty string to decide whether a reload is needed.
     */
    String companyName;
    /**
     * Created anew by each showPopup. closeSearch and the exit branches of onClick dismiss it, so
     * a popup must have been shown before they run.
     */
    PopupWindow popupWindow;

    /**
     * Assigned only in HeaderClickListener, so closeSearch and the popup exits in onClick depend
     * on the header having been tapped first.
     */
    protected InputMethodManager inputMethodManager;
    private String customerName;
    private String idCard;
    AutoCompleteTextView searchEdit;
    PullDownView pullDownView;
    PullDownListView listView;
    /**
     * Rows of the institution list. The adapter is built once over this same list object, so
     * SignedCompanyTask clears and appends in place instead of replacing the list.
     */
    ArrayList resultList;
    InstitutionListAdapter adapter;
    private int curPage = 1;
    /**
     * Total page count from the last response, never below 1 because SignedCompanyTask stores
     * max(1, totalPage).
     */
    int maxPage = 1;
    /**
     * Raised once onLoadMore passes maxPage and cleared only by onRefresh.
     */
    private boolean noMoreData = false;
    LinearLayout companyNoneShow;
    TextView noneOpenShow;
    View noDataInFilter;
    TextView clearSearch;
    /**
     * Copy of the adapter's selected ids, filled by SubmitClickListener just before
     * submitCompanies joins it.
     */
    ArrayList companyIds;

    Handler handler = new InstitutionChoiceHandler(this);

    TextView[] filterTopViews;
    private ListView filterListView;
    View filterBg;
    TextView[] filterViews;
    LinearLayout filterLayout;
    LinearLayout filterTopLayout;
    // 筛选数据
    String[] originalFilterTexts;
    /**
     * Selected category id for each filter. Index 0 is sent as lenderTypeId, 1 as isPBCId and 2 as
     * creditRatingCategoryId. Any value not above 0 means no filter: -1 at start or after
     * clearing, and 0 from an item whose id is 0.
     */
    int[] filterIds = new int[]{-1, -1, -1};

    /**
     * Index into filterIds, filterViews, filterTopViews and AppConfig2.filterData for the filter
     * whose menu is open or was opened last. FilterClickListener sets it before calling
     * openFilter.
     */
    protected int currentFilter;
    protected int secondFilter;
    protected int thirdFilter;

    /**
     * Receives the category lists requested by loadAgencyClasses.
     */
    private ResultCallback resultCallback = new AgencyClassCallback(this);

    /**
     * Must run after initSearchView, because it adds headerView to the list and looks up
     * filterViews and filterLayout inside it. It also points searchEdit and clearSearch at the
     * views inside searchView, so the listeners bound later in bindListeners act on the popup's
     * search box.
     */
    private void initHeaderViews() {

        searchView = getLayoutInflater().inflate(R.layout.my_search_view, null, false);
        searchExit = (TextView) searchView.findViewById(R.id.institution_search_exit);
        searchEdit = (AutoCompleteTextView) searchView.findViewById(R.id.tv_institution_search);
        clearSearch = (TextView) searchView.findViewById(R.id.item_city_search_clean);
        searchIcon = (ImageView) searchView.findViewById(R.id.item_search);
        searchTranslucent = searchView.findViewById(R.id.search_translucent);
        pullDownView = (PullDownView) findViewById(R.id.pger_more_institution_listview);

        listView = (PullDownListView) pullDownView.getListView();
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.addHeaderView(headerView);
        pullDownView.setOnPullDownListener(this);

        filterTopViews = new TextView[3];
        filterTopViews[0] = (TextView) findViewById(R.id.filter_product_type_top);
        filterTopViews[1] = (TextView) findViewById(R.id.filter_people_bank_top);
        filterTopViews[2] = (TextView) findViewById(R.id.filter_credit_type_top);
        filterListView = (ListView) findViewById(R.id.filter_listview);
        filterBg = findViewById(R.id.filter_layout_bg);
        filterTopLayout = (LinearLayout) findViewById(R.id.filter_top_layout);
        filterLayout = (LinearLayout) headerView.findViewById(R.id.filter_layout);
        // The top filter row stays hidden until openFilter opens a filter list.
        filterTopLayout.setVisibility(View.GONE);
        filterViews = new TextView[3];
        filterViews[0] = (TextView) headerView.findViewById(R.id.filter_product_type);
        filterViews[1] = (TextView) headerView.findViewById(R.id.filter_people_bank);
        filterViews[2] = (TextView) headerView.findViewById(R.id.filter_credit_type);
        noDataInFilter = findViewById(R.id.no_data_in_filter);

        // Keeps the layout's initial filter labels, so FilterItemClickListener and
        // ClearFiltersClickListener can restore a label when a filter goes back to no selection.
        originalFilterTexts = new String[filterViews.length];

        for (int i = 0; i < filterViews.length; i++) {
            originalFilterTexts[i] = filterViews[i].getText().toString();
        }
    }

    private void initTitleBar() {
        setTitleText("选择机构");
        getRightButton().setText("提交");
        initBackButton();
        getRightButton().setOnClickListener(new SubmitClickListener(this));
    }

    /**
     * setCompoundDrawables draws a drawable only within the bounds already set on it, so the
     * bounds are first set to the drawable's own minimum size. The arrow is placed on the right
     * side of the text.
     */
    final void setArrowDrawable(TextView textView, int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Posts a request for the current curPage. Optional parameters are left out rather than sent
     * empty: cityId when it is null, companyName when it is blank, and each filter unless its id
     * is above 0. For example, filterIds {-1, 4, 0} sends only isPBCId=4. isMore is passed on so
     * that SignedCompanyTask knows whether to append the page or replace the list.
     */
    private void requestData(boolean isMore) {
        HashMap params = new HashMap();
        params.put("curPage", curPage);
        if (AppConfig2.cityId != null)
            params.put("cityId", AppConfig2.cityId);
        if (companyName != null && !companyName.equals(""))
            params.put("companyName", companyName);
        if (filterIds[0] > 0)
            params.put("lenderTypeId", filterIds[0]);
        if (filterIds[1] > 0)
            params.put("isPBCId", filterIds[1]);
        if (filterIds[2] > 0)
            params.put("creditRatingCategoryId", filterIds[2]);

        params.put("customer", customerName);
        params.put("idCard", idCard);
        SignedCompanyTask task = new SignedCompanyTask(this, this, params,
                true, isMore);
        task.execute(AppConfig2.getBaseUrl(this)
                + "/do/salesman/qualifications/signed-company");
    }

    /**
     * Fetches the item lists for the three filters. The result reaches AgencyClassCallback, which
     * caches it globally, so onCreate calls this only while nothing is cached.
     */
    private void loadAgencyClasses() {

        HashMap params = new HashMap();
        AgencyClassTask task = new AgencyClassTask(this, params,
                false, resultCallback);
        task.execute(AppConfig2.getBaseUrl() + "/do/salesman/company/getAgencyClassData");
    }

    /**
     * resultList is created here, before the first request, because SignedCompanyTask clears it
     * and appends to it.
     */
    private void readIntentExtras() {
        customerName = getIntent().getStringExtra("customerName");
        idCard = getIntent().getStringExtra("idCard");
        resultList = new ArrayList();
    }

    /**
     * Builds the list header that holds the search entry, the filter row and the empty-state
     * texts. A tap anywhere on the header opens the search popup.
     */
    private void initSearchView() {
        headerView = getLayoutInflater().inflate(R.layout.choice_institution_serach, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                AbsListView.LayoutParams.FILL_PARENT));
        headerView.setFocusable(false);
        headerView.setVisibility(View.VISIBLE);
        searchTv = (TextView) headerView.findViewById(R.id.serach_tv);
        noneOpenShow = (TextView) headerView.findViewById(R.id.area_none_open_show);
        noneOpenShow.setVisibility(View.GONE);
        searchEdit = (AutoCompleteTextView) findViewById(R.id.tv_institution_search);
        companyNoneShow = (LinearLayout) headerView.findViewById(R.id.company_none_show);
        clearSearch = (TextView) findViewById(R.id.item_city_search_clean);
        headerView.setOnClickListener(new HeaderClickListener(this));
    }

    /**
     * First load on create. curPage is still 1 at this point.
     */
    private void startSearch() {
        pullDownView.beginRefresh();
        companyName = searchEdit.getText().toString().trim();
        requestData(false);
    }

    /**
     * Uses views found by both init methods, so it runs last in onCreate. The three header filters
     * and their top-row copies all use FilterClickListener, and each subclass fixes its filter
     * index.
     */
    private void bindListeners() {
        noDataInFilter.setOnClickListener(new ClearFiltersClickListener(this));
        listView.setOnMyScroll(new ListScrollListener(this));
        filterViews[0].setOnClickListener(new FilterClickListener(this));
        filterViews[1].setOnClickListener(new PeopleBankClickListener(this));
        filterViews[2].setOnClickListener(new CreditTypeClickListener(this));
        filterTopViews[0].setOnClickListener(new ProductTypeTopClickListener(this));
        filterTopViews[1].setOnClickListener(new PeopleBankTopClickListener(this));
        filterTopViews[2].setOnClickListener(new CreditTypeTopClickListener(this));
        bindSearchListeners();

        clearSearch.setOnClickListener(this);
        searchExit.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        searchTranslucent.setOnClickListener(this);
        searchEdit.setOnKeyListener(new SearchEnterKeyListener(this));
    }

    private void bindSearchListeners() {
        searchEdit.setOnKeyListener(new SearchKeyListener(this));
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));
    }

    /**
     * Common restart path for pull-down, filter changes, clearing the filters and closing the
     * search. It resets paging to page 1, copies the typed term into companyName and requests a
     * page that replaces the list.
     */
    @Override
    public void onRefresh() {
        noMoreData = false;
        curPage = 1;
        pullDownView.beginRefresh();
        companyName = searchEdit.getText().toString().trim();
        requestData(false);
    }

    /**
     * The popup is created focusable so that the search box inside it can take keyboard input. It
     * fills the window from the top-left corner.
     */
    protected void showPopup(View v) {

        popupWindow = new PopupWindow(searchView, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, true);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

    }

    @Override
    public void onLoadMore() {
        // curPage is incremented before the checks. With maxPage 3 and curPage 3 it becomes 4,
        // exceeds maxPage, is set back to 3 and raises noMoreData. With curPage 2 it becomes 3 and
        // page 3 is requested with isMore true. While noMoreData is set, each call only shows the
        // toast until onRefresh resets paging.
        curPage++;
        if (noMoreData) {
            Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
            pullDownView.loadMoreComplete();
        } else if (curPage > maxPage) {
            pullDownView.loadMoreComplete();
            noMoreData = true;
            curPage = maxPage;
            Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
        } else {
            requestData(true);
        }
    }

    /**
     * Does nothing until AppConfig2.filterData has arrived, so a filter tapped before
     * loadAgencyClasses completes is ignored. Otherwise it marks the open filter's arrow in the
     * top row, lists that filter's items with its current id passed as the selection, and shows
     * the backdrop and the top row. The item and backdrop listeners are attached again on each
     * open.
     */
    protected void openFilter() {
        Object datas = AppConfig2.filterData == null ? null : AppConfig2.filterData.get(currentFilter);
        if (datas != null) {
            // 更换箭头图标
            for (int i = 0; i < filterTopViews.length; i++) {
                if (currentFilter == i) {
                    setArrowDrawable(filterTopViews[i], R.drawable.arrow_choose);
                } else {
                    setArrowDrawable(filterTopViews[i], R.drawable.arrow_nomal);
                }
            }

            FilterAdapter adapter = new FilterAdapter(this,
                    (ArrayList) datas);
            adapter.setSelectedId(filterIds[currentFilter]);
            filterListView.setAdapter(adapter);
            filterBg.setVisibility(View.VISIBLE);
            filterTopLayout.setVisibility(View.VISIBLE);
            filterBg.setOnClickListener(new FilterBgClickListener(this));
            filterListView.setOnItemClickListener(new FilterItemClickListener(this));
        }
    }


    /**
     * Used by the keyboard search action and by Enter. The keyboard is hidden before the popup is
     * dismissed, because the search box takes its window token from the popup's window and has
     * none once the popup is gone. onRefresh then turns the typed text into the new companyName.
     */
    protected void closeSearch() {
        searchTv.setVisibility(View.VISIBLE);
        showTitle();
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        popupWindow.dismiss();
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing the box does not reload; the list changes only when a search is submitted.
            case R.id.item_city_search_clean:

                searchEdit.setText("");
                clearSearch.setVisibility(View.GONE);
                break;
            // Leaving the search clears the box, but it reloads only when the last request used a
            // term. If companyName was already empty, the list shown is already unsearched.
            case R.id.institution_search_exit:

                searchTv.setVisibility(View.VISIBLE);
                showTitle();
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                popupWindow.dismiss();
                searchEdit.setText("");
                if (!companyName.equals("")) {

                    onRefresh();
                }

                break;
            // A tap on the dimmed area only closes the popup; the typed text and the list stay as
            // they are.
            case R.id.search_translucent:

                searchTv.setVisibility(View.VISIBLE);
                showTitle();
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here. The header must exist before initHeaderViews adds it to the list,
     * startSearch needs the pullDownView found in initHeaderViews, and the listeners are bound
     * after every view has been found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_institution_order);

        readIntentExtras();
        initTitleBar();
        initSearchView();
        initHeaderViews();
        startSearch();
        if (AppConfig2.filterData == null)
            loadAgencyClasses();
        bindListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On Back, a pending search term is cleared and the list reloaded, and then the default
        // Back handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (!companyName.equals("")) {

                searchEdit.setText("");
                onRefresh();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Joins companyIds with commas and no trailing separator. Ids [5, 8, 13] give "5,8,13", a
     * single id gives "5", and an empty selection gives an empty string. The request also carries
     * the customer from the intent and the current city.
     */
    protected void submitCompanies() {
        HashMap params = new HashMap();

        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < companyIds.size(); i++) {
            buffer.append(companyIds.get(i));
            if (((companyIds.size() - 1) != i)) {
                buffer.append(",");
            }
        }

        params.put("customerName", customerName);
        params.put("idCard", idCard);
        params.put("cityId", AppConfig2.cityId);
        params.put("companyIds", buffer);
        SubmitCheckTask task = new SubmitCheckTask(this, this,
                params, true);
        task.execute(AppConfig2.getBaseUrl(this)
                + "/do/customer/validate-qualifications/add");
    }

    /**
     * 本页的Handler；没有发给它的消息
     */
    private static class InstitutionChoiceHandler extends Handler {
        private final ChoiceInstituionActivity activity;

        InstitutionChoiceHandler(ChoiceInstituionActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * 机构分类到了：存起来，打开筛选时用
     */
    private static class AgencyClassCallback implements ResultCallback {
        private final ChoiceInstituionActivity activity;

        AgencyClassCallback(ChoiceInstituionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object object) {
            // Stored in a static field of AppConfig2, so it outlives this activity and later
            // instances skip loadAgencyClasses. openFilter reads it by filter index.
            AppConfig2.filterData = (ArrayList<ArrayList<JSONObject>>) object;
        }
    }

    /**
     * 标题栏的“提交”：为选上的机构提交查号
     */
    private static class SubmitClickListener implements View.OnClickListener {
        private final ChoiceInstituionActivity activity;

        SubmitClickListener(ChoiceInstituionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Before any page has loaded there is no adapter, and an empty selection is submitted.
            // The selected ids are copied into a new list for the submission.
            activity.companyIds = activity.adapter == null ? new ArrayList()
                    : new ArrayList(activity.adapter.getSelectedIds());
            activity.submitCompanies();
        }
    }

    /**
     * 加载一页签约机构：第一页换掉原有的，之后的页接在后面。没有机构时按情况提示：
     * 有筛选时为没有符合筛选的机构，有搜索词时为没有找到，都没有时为本地区未开通。
     */
    private static class SignedCompanyTask extends HttpPostTask {
        private final ChoiceInstituionActivity activity;
        private final boolean isMore;

        SignedCompanyTask(ChoiceInstituionActivity activity, Context context, HashMap params,
                boolean showProgress, boolean isMore) {
            super(context, params, showProgress, null);
            this.activity = activity;
            this.isMore = isMore;
        }

        @Override
        protected void onSuccess(Object datas) {
            JSONObject page = (JSONObject) datas;
            // A missing or zero totalPage still counts as one page, so onLoadMore stops after page
            // 1.
            activity.maxPage = Math.max(1, page.optInt("totalPage"));
            if (!isMore) {
                // A replacing load clears the list in place, which keeps the list object that the
                // adapter holds.
                activity.resultList.clear();
            }
            JSONArray list = page.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                activity.resultList.add(list.optJSONObject(i));
            }
            // The adapter is created on the first successful response and reused for every later
            // page.
            if (activity.adapter == null) {
                activity.adapter = new InstitutionListAdapter(activity, activity.resultList);
                activity.listView.setAdapter(activity.adapter);
            } else {
                activity.adapter.notifyDataSetChanged();
            }
            // At most one empty-state view shows, checked in order: filter, then search term, then
            // neither. For example, an empty result with filterIds {-1, 3, -1} and the term "abc"
            // shows only noDataInFilter.
            boolean empty = activity.resultList.isEmpty();
            boolean filtered = false;
            for (int id : activity.filterIds) {
                filtered |= id > 0;
            }
            boolean searched = activity.companyName != null && !activity.companyName.equals("");
            activity.noDataInFilter.setVisibility(empty && filtered ? View.VISIBLE : View.GONE);
            activity.companyNoneShow.setVisibility(empty && !filtered && searched ? View.VISIBLE : View.GONE);
            activity.noneOpenShow.setVisibility(empty && !filtered && !searched ? View.VISIBLE : View.GONE);
            // Ends the refresh or load-more indicator. onFail does the same, so a failed request
            // does not leave the indicator running.
            activity.pullDownView.resetState();
        }

        @Override
        protected void onFail(String message) {
            super.onFail(message);
            activity.pullDownView.resetState();
        }
    }

    /**
     * 提交查号：成功后关闭本页和申请机构查询页，回到查号列表的全部页
     */
    private static class SubmitCheckTask extends HttpPostTask {
        private final ChoiceInstituionActivity activity;

        SubmitCheckTask(ChoiceInstituionActivity activity, Context context, HashMap params,
                boolean showProgress) {
            super(context, params, showProgress, null);
            this.activity = activity;
        }

        @Override
        protected void onSuccess(Object datas) {
            Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
            // needRefresh is a static flag on CheckNumberActivity, set here for that screen to
            // read.
            CheckNumberActivity.needRefresh = true;
            if (BuildCheckActivity.instance != null) {
                BuildCheckActivity.instance.setResult(120);
                BuildCheckActivity.instance.finish();
            }
            // 120 is the result code that SearchOfCheckNumberActivity.onActivityResult answers
            // with reloadList.
            activity.setResult(120);
            activity.finish();
        }
    }

    /**
     * 列表头（搜索入口）：盖上整屏的搜索框，隐藏标题栏，弹出键盘
     */
    private static class HeaderClickListener implements View.OnClickListener {
        private final ChoiceInstituionActivity activity;

        HeaderClickListener(ChoiceInstituionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // This is the only place inputMethodManager is assigned, and showPopup is called only
            // from here.
            activity.inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            activity.searchTv.setVisibility(View.GONE);
            activity.hideTitle();
            activity.showPopup(v);
            activity.searchEdit.requestFocus();
            activity.inputMethodManager.showSoftInput(activity.searchEdit, 0);
        }
    }

    /**
     * 搜索框有字时显示清空按钮
     */
    private static class SearchTextWatcher implements TextWatcher {
        private final ChoiceInstituionActivity activity;

        SearchTextWatcher(ChoiceInstituionActivity activity) {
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
            activity.clearSearch.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 键盘上的搜索键：关闭搜索框，按输入的机构名称重新加载
     */
    private static class SearchEditorActionListener implements TextView.OnEditorActionListener {
        private final ChoiceInstituionActivity activity;

        SearchEditorActionListener(ChoiceInstituionActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Reacts to every editor action, whatever its actionId, and consumes it.
            activity.closeSearch();
            return true;
        }
    }

    /**
     * 搜索框里按回车：同键盘上的搜索键
     */
    private static class SearchKeyListener implements View.OnKeyListener {
        private final ChoiceInstituionActivity activity;

        SearchKeyListener(ChoiceInstituionActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-up of Enter closes the search. The key-down returns false and is left
            // to the view, so a single press closes it once.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                activity.closeSearch();
                return true;
            }
            return false;
        }
    }

    /**
     * 搜索框里按回车（取代SearchKeyListener，做的一样）
     */
    private static class SearchEnterKeyListener extends SearchKeyListener {

        SearchEnterKeyListener(ChoiceInstituionActivity activity) {
            super(activity);
        }
    }

    /**
     * 点一个筛选：打开它的分类项（第filter个筛选，0机构类型、1人行征信、2征信要求）
     */
    private static class FilterClickListener implements View.OnClickListener {
        private final ChoiceInstituionActivity activity;
        private final int filter;

        /**
         * The one-argument form stands for the header's first filter, index 0.
         */
        FilterClickListener(ChoiceInstituionActivity activity) {
            this(activity, 0);
        }

        FilterClickListener(ChoiceInstituionActivity activity, int filter) {
            this.activity = activity;
            this.filter = filter;
        }

        @Override
        public void onClick(View v) {
            activity.currentFilter = filter;
            activity.openFilter();
        }
    }

    /** 列表头的人行征信筛选 */
    private static class PeopleBankClickListener extends FilterClickListener {
        PeopleBankClickListener(ChoiceInstituionActivity activity) {
            super(activity, 1);
        }
    }

    /** 列表头的征信要求筛选 */
    private static class CreditTypeClickListener extends FilterClickListener {
        CreditTypeClickListener(ChoiceInstituionActivity activity) {
            super(activity, 2);
        }
    }

    /** 顶部的机构类型筛选 */
    private static class ProductTypeTopClickListener extends FilterClickListener {
        ProductTypeTopClickListener(ChoiceInstituionActivity activity) {
            super(activity, 0);
        }
    }

    /** 顶部的人行征信筛选 */
    private static class PeopleBankTopClickListener extends FilterClickListener {
        PeopleBankTopClickListener(ChoiceInstituionActivity activity) {
            super(activity, 1);
        }
    }

    /** 顶部的征信要求筛选 */
    private static class CreditTypeTopClickListener extends FilterClickListener {
        CreditTypeTopClickListener(ChoiceInstituionActivity activity) {
            super(activity, 2);
        }
    }

    /**
     * 点打开的筛选外面：收起筛选
     */
    private static class FilterBgClickListener implements View.OnClickListener {
        private final ChoiceInstituionActivity activity;

        FilterBgClickListener(ChoiceInstituionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            close(activity);
        }

        /** 收起筛选：顶部的筛选只在列表头滚出后才停着 */
        static void close(ChoiceInstituionActivity activity) {
            activity.filterBg.setVisibility(View.GONE);
            for (TextView view : activity.filterTopViews) {
                activity.setArrowDrawable(view, R.drawable.arrow_nomal);
            }
            activity.filterTopLayout.setVisibility(
                    activity.listView.getFirstVisiblePosition() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 选一个分类项：记下它，两排筛选都显示它的名字（“不限”即id为0时显示筛选原来的名字），收起筛选并重新加载
     */
    private static class FilterItemClickListener implements AdapterView.OnItemClickListener {
        private final ChoiceInstituionActivity activity;

        FilterItemClickListener(ChoiceInstituionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            JSONObject item = (JSONObject) parent.getItemAtPosition(position);
            int filter = activity.currentFilter;
            // optInt gives 0 when the item has no id, and requestData treats 0 the same as no
            // filter.
            activity.filterIds[filter] = item.optInt("id");
            String text = activity.filterIds[filter] > 0 ? item.optString("name")
                    : activity.originalFilterTexts[filter];
            activity.filterViews[filter].setText(text);
            activity.filterTopViews[filter].setText(text);
            // The menu is closed before the reload. onRefresh sends the new filterIds through
            // requestData.
            FilterBgClickListener.close(activity);
            activity.onRefresh();
        }
    }

    /**
     * 没有符合筛选的机构时点提示：清除全部筛选并重新加载
     */
    private static class ClearFiltersClickListener implements View.OnClickListener {
        private final ChoiceInstituionActivity activity;

        ClearFiltersClickListener(ChoiceInstituionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Resetting to -1 keeps requestData from sending any filter parameter, and the labels
            // return to the layout's originals.
            for (int i = 0; i < activity.filterIds.length; i++) {
                activity.filterIds[i] = -1;
                activity.filterViews[i].setText(activity.originalFilterTexts[i]);
                activity.filterTopViews[i].setText(activity.originalFilterTexts[i]);
            }
            activity.onRefresh();
        }
    }

    /**
     * 列表滚动：列表头里的筛选滚出屏幕后，顶部停着一排同样的筛选（筛选打开时不动它）
     */
    private static class ListScrollListener implements PullDownListView.OnMyScrollListener {
        private final ChoiceInstituionActivity activity;

        ListScrollListener(ChoiceInstituionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onMyScroll(PullDownListView listView) {
            // While a menu is open, openFilter has forced the top row visible, so scrolling must
            // not hide it.
            if (activity.filterBg.getVisibility() != View.VISIBLE) {
                activity.filterTopLayout.setVisibility(
                        listView.getFirstVisiblePosition() > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }
}
