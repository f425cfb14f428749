package com.product.yiqianzhuang.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 弹出的选项列表；点在外面即关闭
 */
public class ChooserPopupWindow extends PopupWindow {

    private final ListView listView;

    public ChooserPopupWindow(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setId(android.R.id.list);
        setContentView(listView);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setBackgroundColor(int color) {
        setBackgroundDrawable(new ColorDrawable(color));
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
