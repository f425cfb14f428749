/*
 * Shows a customer's submitted orders, taken from server JSONObjects, in the shared item_material
 * layout: the product name as the title, and the loan amount with the date on the line below.
 * getCount reads the list's size directly, so the list must not be null.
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
 * 客户的交单记录：每行一笔订单的产品、贷款金额和交单日期
 */
public class SubmitOrderAdapter extends BaseAdapter {

    private final ArrayList orders;
    private final Context context;

    public SubmitOrderAdapter(ArrayList orders, Context context) {
        this.orders = orders;
        this.context = context;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_material, parent, false);
        // Each element must be a JSONObject; missing fields show as empty strings through
        // optString.
        JSONObject order = (JSONObject) orders.get(position);
        ((TextView) view.findViewById(R.id.item_title)).setText(order.optString("productName"));
        ((TextView) view.findViewById(R.id.item_info)).setText("贷款" + order.optString("loanAmount") + "万元  " + order.optString("createTime"));
        return view;
    }
}
