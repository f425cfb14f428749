/*
 * Binds menu entries into rows of the item_process_menu layout, each with the icon resource and
 * name of a ServiceMenuItem. getCount calls size on the list directly, so the list must not be
 * null.
 */
package com.product.yiqianzhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.model.ServiceMenuItem;

import java.util.ArrayList;

/**
 * 处理流程页右上角菜单：每项一个图标和名称
 */
public class ProcessMenuAdapter extends BaseAdapter {

    private final ArrayList<ServiceMenuItem> items;
    private final Context context;

    public ProcessMenuAdapter(ArrayList<ServiceMenuItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; the icon and name are both set on every bind, so nothing from
        // the previous entry remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_process_menu, parent, false);
        ServiceMenuItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.process_menu_icon)).setImageResource(item.getIcon());
        ((TextView) view.findViewById(R.id.process_menu_name)).setText(item.getName());
        return view;
    }
}
