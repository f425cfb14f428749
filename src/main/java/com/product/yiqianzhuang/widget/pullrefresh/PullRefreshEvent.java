/*
 * Carries the grid that started a refresh or load, so that one listener can serve several grids.
 */
package com.product.yiqianzhuang.widget.pullrefresh;

/**
 * 一次下拉刷新或上拉加载：发生在哪个控件上
 */
public class PullRefreshEvent {

    private final PullToRefreshGridView source;

    public PullRefreshEvent(PullToRefreshGridView source) {
        this.source = source;
    }

    public PullToRefreshGridView getSource() {
        return source;
    }
}
