/*
 * Shows a paged list of job postings for the configured city, optionally filtered by a message
 * type taken from the intent. loadList sends each page request as a PagedListTask. The task turns
 * the reply's "list" into JobItem objects and posts them, with the reply's page number and page
 * count, to ListHandler. On the main looper, ListHandler replaces the adapter's items for page 1
 * and appends them for later pages, then ends both the pull-down refresh and the load-more state.
 * The pull callbacks and the handler share currentPage, totalPages and noMoreData, and these
 * decide when another page is requested.
 */
package com.product.yiqianzhuang.activity.peer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.JobItem;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecruitmentListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullDownListener {

    PullDownView pullDownView;
    ListView listView;
    MessageListAdapter listAdapter;

    /**
     * currentPage is the last page requested. totalPages is overwritten by every loaded reply and
     * never drops below 1.
     */
    int currentPage = 1;
    int totalPages = 1;
    /**
     * Set once load-more runs past totalPages. Only onRefresh clears it.
     */
    private boolean noMoreData = false;

    /**
     * A value of -1 means no "type" parameter is sent.
     */
    int msgType;
    private TextView releaseTv;

    private void loadList(int msgType, int page, boolean showProgress) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("curPage", page);
        // The city always comes from AppConfig2, never from a choice made on this screen.
        params.put("cityId", AppConfig2.cityId);
        if (msgType != -1) {
            params.put("type", msgType);
        }
        // The activity is passed twice: once as the owner whose handler receives the page, and
        // once as the Context.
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
        List<JobItem> items = new ArrayList<JobItem>();
        MessageListAdapter adapter = new MessageListAdapter(items, this);
        listView.setAdapter(adapter);
        // On first load the pull view shows its refresh state while page 1 loads without a
        // progress dialog; the handler ends that state.
        pullDownView.beginRefresh();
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
        // Resets paging so the page-1 reply clears the list before new rows are added.
        noMoreData = false;
        currentPage = 1;
        loadList(msgType, currentPage, false);
    }

    @Override
    public void onLoadMore() {
        if (noMoreData) {
            Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
            pullDownView.loadMoreComplete();
            return;
        }
        // Example: with totalPages 3 and currentPage 3, the counter becomes 4, is set back to 3,
        // and noMoreData is set, so later pulls return at once without a request.
        currentPage++;
        if (currentPage > totalPages) {
            pullDownView.loadMoreComplete();
            currentPage = totalPages;
            Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
            noMoreData = true;
        } else {
            // Load-more requests show a progress dialog, unlike refresh and the first load.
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
        // The tapped JobItem is passed whole to MsgDetail as the "model" extra.
        JobItem item = (JobItem) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, MsgDetail.class);
        intent.putExtra("model", item);
        startActivity(intent);
    }

    /**
     * Package-visible so PagedListTask can post pages to it. It runs on the main looper.
     */
    Handler handler = new ListHandler(this);

    /**
     * 招贤纳士：打开发布招聘
     */
    private static class ReleaseTextClickListener implements View.OnClickListener {
        private final RecruitmentListActivity activity;

        ReleaseTextClickListener(RecruitmentListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.startActivity(new Intent(activity, RecruitmentActivity.class));
        }
    }

    /**
     * 标题栏右侧按钮：打开我发布的招聘
     */
    private static class RightButtonClickListener implements View.OnClickListener {
        private final RecruitmentListActivity activity;

        RightButtonClickListener(RecruitmentListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.startActivity(new Intent(activity, MyPublishApplication.class));
        }
    }

    /**
     * 加载一页招聘：成功时把这一页和总页数交给handler，失败时也通知handler结束刷新
     */
    private static class PagedListTask extends HttpPostTask {
        private final RecruitmentListActivity activity;

        PagedListTask(RecruitmentListActivity activity, Context context, HashMap<String, Object> params, boolean showProgress) {
            super(context, params, showProgress, null);
            this.activity = activity;
        }

        @Override
        protected void onSuccess(Object datas) {
            // The reply is read as a JSONObject holding "list", "curPage" and "totalPages".
            JSONObject page = (JSONObject) datas;
            JSONArray rows = page.optJSONArray("list");
            List<JobItem> items = new ArrayList<JobItem>();
            // A missing "list" gives an empty page. The empty page is still posted so the pull
            // states end.
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                JobItem item = new JobItem();
                // The opt getters turn absent fields into 0 or an empty string instead of
                // throwing.
                item.id = row.optLong("id");
                item.type = row.optString("type");
                item.title = row.optString("title");
                item.content = row.optString("content");
                item.cityName = row.optString("cityName");
                item.createDate = row.optString("createDate");
                items.add(item);
            }
            // arg1 carries the reply's page number and arg2 its page count. The handler uses arg1
            // to decide whether to clear the list.
            activity.handler.obtainMessage(ListHandler.LOADED, page.optInt("curPage"), page.optInt("totalPages"), items).sendToTarget();
        }

        @Override
        protected void onFail(String message) {
            // The base failure handling runs first. FAILED then only ends refresh and load-more
            // and leaves the list as it was.
            super.onFail(message);
            activity.handler.sendEmptyMessage(ListHandler.FAILED);
        }
    }

    /**
     * 一页招聘到了：第一页替换列表，之后的页接在后面；刷新和加载更多都结束
     */
    private static class ListHandler extends Handler {
        static final int LOADED = 1;
        static final int FAILED = 2;
        private final RecruitmentListActivity activity;

        ListHandler(RecruitmentListActivity activity) {
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOADED) {
                // 列表有底部的“加载更多”，取到的是包着本页适配器的HeaderViewListAdapter
                ListAdapter shown = activity.listView.getAdapter();
                MessageListAdapter adapter = (MessageListAdapter) (shown instanceof HeaderViewListAdapter
                        ? ((HeaderViewListAdapter) shown).getWrappedAdapter() : shown);
                // Clearing depends on the page number in the reply, not on the request: page 1
                // replaces the rows and any other page appends.
                if (msg.arg1 == 1) {
                    adapter.items.clear();
                }
                adapter.items.addAll((List<JobItem>) msg.obj);
                // A reply with 0 or no totalPages counts as one page, so the next load-more stops
                // at once.
                activity.totalPages = Math.max(1, msg.arg2);
                adapter.notifyDataSetChanged();
            }
            // Runs for both message kinds, so a failed request also ends the spinners.
            activity.pullDownView.refreshComplete();
            activity.pullDownView.loadMoreComplete();
        }
    }
}
