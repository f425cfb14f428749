package com.product.yiqianzhuang.activity.peer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.JobItem;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Paged list of job messages for the configured city, with pull to refresh and pull to load more.
 */
public class RecruitmentListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullDownListener {

    PullDownView pullDownView;
    ListView listView;
    MessageListAdapter listAdapter;

    /**
     * Pages are 1-based. noMoreData is set once paging runs past totalPages and is cleared only by
     * a refresh.
     */
    int currentPage = 1;
    int totalPages = 1;
    private boolean noMoreData = false;

    int msgType;
    private TextView releaseTv;

    private void loadList(int msgType, int page, boolean showProgress) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("curPage", page);
        params.put("cityId", AppConfig2.cityId);
        // A value of -1 means no type filter, so the type parameter is left out entirely.
        if (msgType != -1) {
            params.put("type", msgType);
        }
        PagedListTask task = new PagedListTask(this, this, params, showProgress);
        String baseUrl = AppConfig2.getBaseUrl(this);
        String url = baseUrl + "/do/message/paginated";
        task.execute(url);
    }

    private void initViews() {
        msgType = getIntent().getIntExtra("msgType", -1);
    }

    private void bindViews() {
        releaseTv = (TextView)findViewById(R.id.tv_release);
        pullDownView = (PullDownView) findViewById(R.id.pull_down_view);
    }

    @SuppressLint("NewApi") private void setupList() {
        pullDownView.setOnPullDownListener(this);
        listView = pullDownView.getListView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        List<JobItem> timeLineItems = new ArrayList<JobItem>();
        MessageListAdapter adapter = new MessageListAdapter(timeLineItems, this);
        listView.setAdapter(adapter);
        // The first page is fetched without a progress dialog because the pull-down view already
        // shows its refreshing state.
        pullDownView.showRefreshing();
        loadList(msgType, 1, false);
    }

    private void setupTitle() {
        releaseTv.setText("招贤纳士");
        //初始化返回按钮
        initBackButton();
        //初始化title的名称
        setTitleText("招聘");
        getRightButton().setBackgroundResource(R.drawable.forward_cooperation);
    }

    private void setupListeners() {
        //添加招贤纳士点击监听
        releaseTv.setOnClickListener(new ReleaseTextClickListener(this));
        //添加右侧按钮点击监听
        getRightButton().setOnClickListener(new RightButtonClickListener(this));
    }

    @Override
    public void onRefresh() {
        noMoreData = false;
        // A refresh always starts again from page 1 and reopens paging.
        currentPage = 1;
        loadList(msgType, currentPage, false);
    }

    @Override
    public void onLoadMore() {
        if (noMoreData) {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this, "没有可显示的信息", 0).show();
            pullDownView.finishLoading();
            return;
        }
        currentPage++;
        // With totalPages 3 and currentPage 3, the counter goes to 4, is rolled back to 3, and no
        // request is sent. Later calls stop at the check above.
        if (currentPage > totalPages) {
            pullDownView.finishLoading();
            currentPage = totalPages;
            Toast.makeText(this, "没有可显示的信息", 0).show();
            noMoreData = true;
        } else {
            loadList(msgType, currentPage, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_cooperationlist);
        initViews();
        bindViews();
        setupList();
        setupTitle();
        setupListeners();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JobItem item = (JobItem) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, MsgDetail.class);
        // JobItem travels as an extra, so it has to stay Serializable or Parcelable.
        intent.putExtra("model", item);
        startActivity(intent);
    }

    Handler handler = new ListHandler(this);

}
