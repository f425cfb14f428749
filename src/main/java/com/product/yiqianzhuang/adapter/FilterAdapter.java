/*
 * Lists one filter category's options from JSONObjects with id and name, checking the row whose id
 * equals selectedId. setSelectedId stores the id and refreshes the list so the check mark moves.
 */
package com.product.yiqianzhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.product.yiqianzhuang.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 一个筛选的分类项（JSONObject：id、name），当前选的那项标出颜色
 */
public class FilterAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList items;
    /**
     * Starts at -1, so nothing is checked unless an item's id is -1.
     */
    private int selectedId = -1;

    public FilterAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    /** 标出id为selectedId的项；-1为不标 */
    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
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
        // Same layout that CompanyAdapter casts to TextView. Here its root must be a
        // CheckedTextView, which is a TextView subclass.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_region, parent, false));
        JSONObject item = (JSONObject) items.get(position);
        row.setText(item.optString("name"));
        // optInt gives 0 for a missing or non-numeric id, so such an item is checked when
        // selectedId is 0.
        row.setChecked(item.optInt("id") == selectedId);
        return row;
    }
}
