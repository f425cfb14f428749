package com.product.yiqianzhuang.activity.checknumber;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.PullDownListView;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择机构
 */
public class ChoiceInstituionActivity extends BaseActivity implements View.OnClickListener,
        PullDownListener {
    /**
     * Search UI lives in searchView, which is inflated on its own and shown full-screen through
     * popupWindow rather than being part of the activity layout.
     */
    private View searchView;
    private TextView searchExit;
    private ImageView searchIcon;
    private View headerView;
    private View searchTranslucent;

    TextView searchTv;
    String companyName;
    PopupWindow popupWindow;

    protected InputMethodManager inputMethodManager;
    private String customerName;
    private String idCard;
    AutoCompleteTextView searchEdit;
    PullDownView pullDownView;
    PullDownListView listView;
    /**
     * Created empty in readIntentExtras, before the first request.
     */
    ArrayList resultList;
    InstitutionListAdapter adapter;
    /**
     * Page numbers start at 1. onRefresh resets this to 1 and onLoadMore keeps it at or below
     * maxPage.
     */
    private int curPage = 1;
    int maxPage = 1;
    private boolean noMoreData = false;
    LinearLayout companyNoneShow;
    TextView noneOpenShow;
    View noDataInFilter;
    TextView clearSearch;
    ArrayList companyIds;

    Handler handler = new CustomerInfoTask(this);

    TextView[] filterTopViews;
    private ListView filterListView;
    View filterBg;
    TextView[] filterViews;
    LinearLayout filterLayout;
    LinearLayout filterTopLayout;
    // 筛选数据
    String[] originalFilterTexts;
    /**
     * Selected id per filter column, indexed like filterViews and filterTopViews. -1 means no
     * choice, and requestData sends only values above 0.
     */
    int[] filterIds = new int[]{-1, -1, -1};

    /**
     * Index 0..2 of the filter column being opened. It selects both the AppConfig2.filterData
     * entry and the filterIds slot.
     */
    protected int currentFilter;
    protected int secondFilter;
    protected int thirdFilter;

    private ResultCallback resultCallback = new KnownClickListener(this);

    private void initHeaderViews() {

        // From here on searchEdit and clearSearch refer to the popup's views, replacing the ones
        // initSearchView looked up in the activity layout.
        searchView = getLayoutInflater().inflate(R.layout.my_search_view, null, false);
        searchExit = (TextView) searchView.findViewById(R.id.institution_search_exit);
        searchEdit = (AutoCompleteTextView) searchView.findViewById(R.id.tv_institution_search);
        clearSearch = (TextView) searchView.findViewById(R.id.item_city_search_clean);
        searchIcon = (ImageView) searchView.findViewById(R.id.item_search);
        searchTranslucent = searchView.findViewById(R.id.search_translucent);
        pullDownView = (PullDownView) findViewById(R.id.pger_more_institution_listview);

        listView = (PullDownListView) pullDownView.getListView();
        // Transparent selector and cache hint, so rows show no pressed highlight or dark scroll
        // background.
        listView.setSelector(new ColorDrawable(0));
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        // headerView must already be inflated by initSearchView. On older Android versions a
        // header must be added before the list gets its adapter.
        listView.addHeaderView(headerView);
        pullDownView.setOnPullDownListener(this);

        // Two rows of the same three filters: filterTopViews sit in the activity layout,
        // filterViews in the scrolling header. Both use index order 0..2.
        filterTopViews = new TextView[3];
        filterTopViews[0] = (TextView) findViewById(R.id.filter_product_type_top);
        filterTopViews[1] = (TextView) findViewById(R.id.filter_people_bank_top);
        filterTopViews[2] = (TextView) findViewById(R.id.filter_credit_type_top);
        filterListView = (ListView) findViewById(R.id.filter_listview);
        filterBg = findViewById(R.id.filter_layout_bg);
        filterTopLayout = (LinearLayout) findViewById(R.id.filter_top_layout);
        filterLayout = (LinearLayout) headerView.findViewById(R.id.filter_layout);
        // The top filter row stays hidden until initViews opens a filter list.
        filterTopLayout.setVisibility(View.GONE);
        filterViews = new TextView[3];
        filterViews[0] = (TextView) headerView.findViewById(R.id.filter_product_type);
        filterViews[1] = (TextView) headerView.findViewById(R.id.filter_people_bank);
        filterViews[2] = (TextView) headerView.findViewById(R.id.filter_credit_type);
        noDataInFilter = findViewById(R.id.no_data_in_filter);

        // Snapshot of the header filter labels as inflated, before any choice changes them.
        originalFilterTexts = new String[filterViews.length];

        for (int i = 0; i < filterViews.length; i++) {
            originalFilterTexts[i] = filterViews[i].getText().toString();
        }
    }

    private void initTitleBar() {
        setTitleText("选择机构");
        getRightButton().setText("提交");
        initBackButton();
        getRightButton().setOnClickListener(new AmountConfirmClickListener(this));
    }

    /**
     * setCompoundDrawables draws nothing unless the drawable has bounds, hence setBounds first.
     */
    final void setArrowDrawable(TextView textView, int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Builds the query from the current state. An empty companyName and unset filters (id <= 0)
     * are left out, while customer and idCard are always sent, even if the extras were missing.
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
        // isMore is the fifth argument here, after the fixed true.
        AmountTextWatcher task = new AmountTextWatcher(this, this, params,
                true, isMore);
        task.execute(AppConfig2.getServerUrl(this)
                + "/do/salesman/qualifications/signed-company");
    }

    private void loadAgencyClasses() {

        HashMap params = new HashMap();
        AgencyClassTask task = new AgencyClassTask(this, params,
                false, resultCallback);
        task.execute(AppConfig2.getServerUrl() + "/do/salesman/company/getAgencyClassData");
    }

    private void readIntentExtras() {
        // Either extra may be null if the caller did not supply it.
        customerName = getIntent().getStringExtra("customerName");
        idCard = getIntent().getStringExtra("idCard");
        resultList = new ArrayList();
    }

    private void initSearchView() {
        // Must run before initHeaderViews, which adds this view to the list and reads the filter
        // views from it.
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
        headerView.setOnClickListener(new KnownClickListener2(this));
    }

    /**
     * Relies on curPage still being 1, so it is only fit for the first load in onCreate.
     */
    private void startSearch() {
        pullDownView.startRefresh();
        companyName = searchEdit.getText().toString().trim();
        requestData(false);
    }

    private void bindListeners() {
        noDataInFilter.setOnClickListener(new ExitConfirmClickListener2(this));
        listView.setOnMyScroll(new ExitCancelClickListener2(this));
        filterViews[0].setOnClickListener(new SubmitSuccessClickListener(this));
        filterViews[1].setOnClickListener(new TipsClickListener(this));
        filterViews[2].setOnClickListener(new SampleClickListener(this));
        filterTopViews[0].setOnClickListener(new BackClickListener2(this));
        filterTopViews[1].setOnClickListener(new CustomerNewFileTask(this));
        filterTopViews[2].setOnClickListener(new CreditTypeTopClickListener(this));
        bindSearchListeners();

        clearSearch.setOnClickListener(this);
        searchExit.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        searchTranslucent.setOnClickListener(this);
        // A view holds a single key listener, so this one takes the place of the one set just
        // above in bindSearchListeners.
        searchEdit.setOnKeyListener(new TipsClickListener2(this));
    }

    private void bindSearchListeners() {
        searchEdit.setOnKeyListener(new IncomeClickListener2(this));
        searchEdit.addTextChangedListener(new OtherClickListener2(this));
        searchEdit.setOnEditorActionListener(new CommitClickListener2(this));
    }

    @Override
    public void onRefresh() {
        noMoreData = false;
        curPage = 1;
        pullDownView.startRefresh();
        companyName = searchEdit.getText().toString().trim();
        requestData(false);
    }

    protected void showPopup(View v) {

        // Focusable popup covering the screen, so the search field gets key input. A new window is
        // made on every call, and the dismiss calls only reach the latest one.
        popupWindow = new PopupWindow(searchView, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, true);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

    }

    @Override
    public void onLoadMore() {
        // The page is advanced first, then checked. With maxPage 3 and curPage 3, curPage becomes
        // 4, is reset to 3, and noMoreData is set instead of requesting.
        curPage++;
        if (noMoreData) {
            Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
            pullDownView.finishLoadMore();
        } else if (curPage > maxPage) {
            pullDownView.finishLoadMore();
            noMoreData = true;
            curPage = maxPage;
            Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
        } else {
            requestData(true);
        }
    }

    protected void initViews() {
        // Nothing is shown if the data for this filter has not loaded yet.
        Object datas = AppConfig2.filterData.get(currentFilter);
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
            // Marks the row matching the stored choice; -1 marks none.
            adapter.setSelectedId(filterIds[currentFilter]);
            filterListView.setAdapter(adapter);
            filterBg.setVisibility(View.VISIBLE);
            filterTopLayout.setVisibility(View.VISIBLE);
            filterBg.setOnClickListener(new WorkClickListener2(this));
            filterListView.setOnItemClickListener(new AddressClickListener2(this));
        }
    }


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
            case R.id.item_city_search_clean:

                searchEdit.setText("");
                clearSearch.setVisibility(View.GONE);
                break;
            case R.id.institution_search_exit:

                searchTv.setVisibility(View.VISIBLE);
                showTitle();
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                popupWindow.dismiss();
                searchEdit.setText("");
                // companyName holds the last searched term, not the just-cleared text. The list is
                // reloaded only when a term was in effect.
                if (!companyName.equals("")) {

                    onRefresh();
                }

                break;
            // Tapping outside closes the popup but keeps the text and the current results.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: extras and the search header must exist before initHeaderViews, and
        // startSearch needs pullDownView and searchEdit from it.
        inflateContent(R.layout.activity_institution_order);

        readIntentExtras();
        initTitleBar();
        initSearchView();
        initHeaderViews();
        startSearch();
        // Filter classes are held in shared AppConfig2 state and fetched only when not yet
        // present.
        if (AppConfig2.filterData == null)
            loadAgencyClasses();
        bindListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back with an active search clears it and reloads. The event still goes on to super,
            // so the default back handling runs as well.
            if (!companyName.equals("")) {

                searchEdit.setText("");
                onRefresh();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void submitCompanies() {
        HashMap params = new HashMap();

        // Joins ids with commas and no trailing comma. For example, ids 3, 7, 9 give "3,7,9", and
        // an empty list gives an empty string.
        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < companyIds.size(); i++) {
            buffer.append(companyIds.get(i));
            if (((companyIds.size() - 1) != i)) {
                buffer.append(",");
            }
        }

        params.put("customerName", customerName);
        params.put("idCard", idCard);
        // Sent even when null, unlike in requestData.
        params.put("cityId", AppConfig2.cityId);
        params.put("companyIds", buffer);
        SpecialTipsClickListener task = new SpecialTipsClickListener(this, this,
                params, true);
        task.execute(AppConfig2.getServerUrl(this)
                + "/do/customer/validate-qualifications/add");
    }
}
