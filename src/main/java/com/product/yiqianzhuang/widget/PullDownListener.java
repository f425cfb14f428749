package com.product.yiqianzhuang.widget;

/**
 * 下拉刷新和加载更多的监听
 */
public interface PullDownListener {

    /** 下拉刷新：重新加载第一页 */
    void onRefresh();

    /** 加载更多：加载下一页 */
    void onLoadMore();
}
