/*
 * Shows partner institutions as one text row each, built from the server's JSONObject by
 * InstitutionListAdapter.companyText. updateData swaps the list but refreshes only when refresh is
 * true; with false, the visible rows stay as they were until a later notifyDataSetChanged. The
 * setter stores fromCustomerInfo, but getView does not read it.
 */
package com.product.yiqianzhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONObject;

import com.product.yiqianzhuang.R;

import java.util.ArrayList;

/**
 * 合作机构列表：每行一家机构（服务器返回的JSONObject）：名称（机构类型）
 */
public class PartnerAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports no rows.
     */
    private ArrayList partners;
    private final Context context;
    private boolean fromCustomerInfo;

    public PartnerAdapter(ArrayList partners, Context context) {
        this.partners = partners;
        this.context = context;
    }

    /** 是否从客户信息页进入（选择机构） */
    public void setFromCustomerInfo(boolean fromCustomerInfo) {
        this.fromCustomerInfo = fromCustomerInfo;
    }

    /** 换上新的机构列表，refresh为true时刷新显示 */
    public void updateData(ArrayList partners, boolean refresh) {
        this.partners = partners;
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return partners == null ? 0 : partners.size();
    }

    @Override
    public Object getItem(int position) {
        return partners.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of item_region must be a TextView for this cast; InstitutionListAdapter casts
        // the same layout to CheckedTextView, which is a TextView subclass.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_region, parent, false));
        row.setText(InstitutionListAdapter.companyText((JSONObject) partners.get(position)));
        return row;
    }
}
