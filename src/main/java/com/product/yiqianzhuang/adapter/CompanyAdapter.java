/*
 * Lists institutions held as JSONObjects, each row a single TextView whose text comes from
 * InstitutionListAdapter.companyText. Recycled rows are simply given new text.
 */
package com.product.yiqianzhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.product.yiqianzhuang.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 机构列表：每行为一家机构（JSONObject）的名称和机构类型
 */
public class CompanyAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Raw list; every element is cast to JSONObject in getView.
     */
    private final ArrayList companies;

    public CompanyAdapter(Context context, ArrayList companies) {
        this.context = context;
        this.companies = companies;
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Object getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item_region layout's root must be a TextView for this cast.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_region, parent, false));
        row.setText(InstitutionListAdapter.companyText((JSONObject) companies.get(position)));
        return row;
    }
}
