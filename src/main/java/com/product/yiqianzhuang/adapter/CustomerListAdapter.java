/*
 * Lists existing customers from JSONObjects, showing name, mobile and ID-card number in the shared
 * customer row layout. The layout's letter header is hidden once, when the row is inflated.
 * Recycled rows keep it hidden because nothing here shows it again.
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
 * 现有客户：每行为一位客户（JSONObject）的姓名、手机号和身份证号
 */
public class CustomerListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList customers;

    public CustomerListAdapter(Context context, ArrayList customers) {
        this.context = context;
        this.customers = customers;
    }

    @Override
    public int getCount() {
        return customers.size();
    }

    @Override
    public Object getItem(int position) {
        return customers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_customer_list, parent, false);
            convertView.findViewById(R.id.customer_letter_tv).setVisibility(View.GONE);
        }
        // optString returns an empty string for a missing key, so absent fields show blank. The
        // ID-card number is placed in the layout's group field.
        JSONObject customer = (JSONObject) customers.get(position);
        ((TextView) convertView.findViewById(R.id.customer_name_tv)).setText(customer.optString("name"));
        ((TextView) convertView.findViewById(R.id.customer_phone_tv)).setText(customer.optString("mobile"));
        ((TextView) convertView.findViewById(R.id.customer_group_tv)).setText(customer.optString("idCard"));
        return convertView;
    }
}
