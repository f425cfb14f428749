/*
 * Shows a fixed array of guide titles, one per row. Each item is the title string itself, and its
 * id is its position.
 */
package com.product.yiqianzhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.product.yiqianzhuang.R;

/**
 * 新手指引的条目列表：每行一个标题
 */
public class GuidanceAdapter extends BaseAdapter {

    private final Context context;
    private final String[] items;

    public GuidanceAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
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
        View view = convertView;
        if (view == null) {
            // Inflated only when no recycled row is supplied; reused rows just get new text.
            view = LayoutInflater.from(context).inflate(R.layout.list_item_guidance, parent, false);
        }
        ((TextView) view.findViewById(R.id.guidance_item_tv)).setText(items[position]);
        return view;
    }
}
