/*
 * Shows a string array as centred text rows built in code, without a layout file.
 */
package com.product.yiqianzhuang.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 文字选项列表
 */
public class StringListAdapter extends BaseAdapter {

    private final String[] items;
    private final Context context;

    public StringListAdapter(String[] items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view that is not a TextView is dropped and a new TextView is made.
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Converts 14 density-independent pixels to pixels, for example 42 on a screen with
        // density 3.0.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        // A single-argument setTextSize uses sp units, so the size follows the user's font scale.
        text.setTextSize(16);
        text.setText(items[position]);
        return text;
    }
}
