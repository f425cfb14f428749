package com.product.yiqianzhuang.widget.pullrefresh;

/**
 * 下拉刷新、上拉加载更多的监听
 */
public interface PullRefreshListener {

    /** 下拉刷新：重新加载第一页 */
    void onPullDownToRefresh(PullRefreshEvent pullRefreshEvent);

    /** 上拉加载：加载下一页 */
    void onPullUpToRefresh(PullRefreshEvent pullRefreshEvent);
}
