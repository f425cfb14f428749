package com.product.yiqianzhuang.widget;

import android.content.Context;
import android.widget.ListView;

/**
 * PullDownView中的列表
 */
public class PullDownListView extends ListView {

    public PullDownListView(Context context) {
        super(context);
    }

    /** 为false时滚到底部不自动加载更多，只在点击“加载更多”时加载 */
    public boolean autoLoadMore = true;
}
