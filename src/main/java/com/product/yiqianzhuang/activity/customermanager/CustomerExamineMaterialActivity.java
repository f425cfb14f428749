/*
 * Shows a paged list of one customer's files of a given type, with pull-down refresh and pull-up
 * load-more. onCreate reads the customer id and file type, binds the PullDownView and requests
 * page 1. Each CustomerFileListTask response reaches FileListCallback, which estimates maxPage,
 * creates the adapter on first use and hands the page to it. currentPage, maxPage and noMoreData
 * are shared between the paging methods and the callback.
 */
package com.product.yiqianzhuang.activity.customermanager;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.customermanager.task.CustomerFileListTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.PullDownListener;
import com.product.yiqianzhuang.widget.PullDownView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomerExamineMaterialActivity extends BaseActivity implements PullDownListener {
    ListView listView;
    ExamineFileListAdapter adapter;//适配器
    PullDownView pullDownView;
    /**
     * Page numbers start at 1. maxPage also starts at 1 and is raised by the callback when a full
     * page arrives.
     */
    int currentPage = 1;
    int maxPage = 1;
    private String customerId;
    private int fileType;
    private ArrayList files;
    private boolean noMoreData = false;//表示没有更多数据
    private ResultCallback callback = new FileListCallback(this);
    
    /**
     * Used when a refresh happens before any response has created the adapter. It starts a new
     * empty list, requests the current page and attaches a fresh adapter.
     */
    private void setupAdapter() {
        files = new ArrayList();
        pullDownView.refreshComplete();
        loadFiles();//获取数据

        adapter = new ExamineFileListAdapter(this, files);
        listView.setAdapter(adapter);
    }
    
    /**
	 * 刷新第一页
	 */
	private void reloadFirstPage() {
		// Without an adapter no page has arrived yet, so the list is built from scratch. Otherwise
		// the paging state is reset and page 1 is requested again. In both cases the refresh is
		// marked complete right after the request starts, not when it returns.
		if (adapter == null) {
			setupAdapter();
		} else {
			noMoreData = false;
			currentPage = 1;
			loadFiles();
			pullDownView.refreshComplete();
		}
	}
    /**
     * 加载下一页
     */
    private void loadNextPage() {
    	// Increments before checking. With currentPage 2 and maxPage 2 it becomes 3, which exceeds
    	// maxPage, so it is set back to 2 and noMoreData is set. Later pulls then only show the
    	// toast until a refresh clears the flag.
    	currentPage++;
		if (noMoreData) {
			Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
			pullDownView.loadMoreComplete();
		} else if (currentPage > maxPage) {
			pullDownView.loadMoreComplete();
			noMoreData = true;
			currentPage = maxPage;
			Toast.makeText(this, "没有可显示的信息", Toast.LENGTH_SHORT).show();
		} else {
			loadFiles();
		}
	}
    
    /**
     * 设置listview的样式
     */
    private void styleListView(ListView lv) {
        lv.setSelector(R.drawable.transparent);
        lv.setDivider(getResources().getDrawable(R.drawable.transparent));
        lv.setVerticalScrollBarEnabled(false);
    }

    private void loadFirstPage() {
        loadFiles();// 加载文件列表信息
    }
    
    private void readIntent() {
        customerId = getIntent().getStringExtra("customerId");
        // fileType defaults to -1 when the extra is missing and is sent to the server as is.
        fileType = getIntent().getIntExtra("fileType", -1);
    }
    
    private void initView() {
        initTitle();
        bindPullDownView();
    }
    
    private void doNothing() {
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        setTitleText("查看文件");
        initBackButton();
    }
    
    private void bindPullDownView() {
        pullDownView = (PullDownView) findViewById(R.id.pull_down_view);
        pullDownView.setOnPullDownListener(this);
        listView = pullDownView.getListView();
        styleListView(listView);
    }

    /**
     * Sends whatever page is currently in currentPage. The callback reads currentPage again to
     * decide whether to replace the rows or append to them.
     */
    private void loadFiles() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("customerId", customerId);
        params.put("curPage", currentPage);
        params.put("fileType", fileType);
        new CustomerFileListTask(this, params, true, callback)
        .execute(AppConfig2.getBaseUrl() + "/do/customer/file/customerFile-paginated");
    }

    private void onPullDownRefresh() {
        reloadFirstPage();
    }
    private void onPullUpLoad() {
    	loadNextPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.pulldown);
        // Runs before loadFirstPage, because loadFiles reads customerId and fileType. The pull-down
        // view is also bound before the first load.
        readIntent();
        initView();
        loadFirstPage();
        doNothing();
    }
    @Override
    public void onRefresh() {
        onPullDownRefresh();
    }
    @Override
    public void onLoadMore() {
    	onPullUpLoad();
    }

    /**
     * 只看不选的文件列表
     */
    private static class ExamineFileListAdapter extends FileListAdapter {
        ExamineFileListAdapter(CustomerExamineMaterialActivity activity, ArrayList files) {
            super(activity, files);
        }
    }

    /**
     * 一页文件：第一页换掉原有的行（还没有列表时先建好），其后的页接在后面，加载更多就此结束
     */
    private static class FileListCallback implements ResultCallback {
        private final CustomerExamineMaterialActivity activity;

        FileListCallback(CustomerExamineMaterialActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object datas) {
            JSONArray files = (JSONArray) datas;
            // A full page may have another after it; a short one is the last.
            activity.maxPage = files.length() < 10 ? activity.currentPage : activity.currentPage + 1;
            // Covers the first load from onCreate, which requests page 1 before any adapter
            // exists.
            if (activity.adapter == null) {
                activity.files = new ArrayList();
                activity.adapter = new ExamineFileListAdapter(activity, activity.files);
                activity.listView.setAdapter(activity.adapter);
            }
            activity.adapter.setData(files, activity.currentPage == 1);
            // Only load-more requests need loadMoreComplete, because refreshes were already marked
            // complete when they started.
            if (activity.currentPage > 1) {
                activity.pullDownView.loadMoreComplete();
            }
        }
    }
}
