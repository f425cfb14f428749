/*
 * ListView that forwards every onScrollChanged to one optional listener and carries a public
 * autoLoadMore flag that PullDownView reads when scrolling stops on the last row.
 */
package com.product.yiqianzhuang.widget;

import android.content.Context;
import android.widget.ListView;

/**
 * PullDownView中的列表
 */
public class PullDownListView extends ListView {

    /**
     * Only a Context constructor exists, so this view is created in code, as PullDownView does,
     * not inflated from XML.
     */
    public PullDownListView(Context context) {
        super(context);
    }

    /** 列表滚动（或重新排好行）时的监听 */
    public interface OnMyScrollListener {
        void onMyScroll(PullDownListView listView);
    }

    /**
     * Holds one listener; setting another replaces it and null removes it.
     */
    private OnMyScrollListener onMyScrollListener;

    public void setOnMyScroll(OnMyScrollListener listener) {
        onMyScrollListener = listener;
    }

    /** 列表每次滚动或重新排好行后都会调用这里 */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onMyScrollListener != null) {
            onMyScrollListener.onMyScroll(this);
        }
    }

    /** 为false时滚到底部不自动加载更多，只在点击“加载更多”时加载 */
    public boolean autoLoadMore = true;
}
