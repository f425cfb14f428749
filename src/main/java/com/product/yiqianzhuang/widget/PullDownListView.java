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
}
