/*
 * Shows commission orders in a list: the owner loads the first page with setItems and appends
 * later pages with addItems. Both methods copy the given rows into the adapter's own list and then
 * refresh the view. getView reads each row's fields with optString, so a missing field shows as an
 * empty string instead of failing.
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
import java.util.List;

/**
 * 收益明细（返佣订单）列表：每行一笔订单的客户、产品、贷款金额、返佣和日期
 */
public class IncomeAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Owned by the adapter: rows are copied in, so a later change to a list passed to setItems or
     * addItems does not show here.
     */
    private final List<JSONObject> items = new ArrayList<JSONObject>();

    public IncomeAdapter(Context context) {
        this.context = context;
    }

    /** 换成第一页的数据 */
    public void setItems(List<JSONObject> rows) {
        items.clear();
        items.addAll(rows);
        notifyDataSetChanged();
    }

    /** 接上后面一页的数据 */
    public void addItems(List<JSONObject> rows) {
        items.addAll(rows);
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
        // A recycled row is reused as it is, and all five text views are overwritten below, so
        // nothing from the previous order stays visible.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_income, parent, false);
        JSONObject order = items.get(position);
        ((TextView) view.findViewById(R.id.item_income_customer)).setText(order.optString("customerName"));
        ((TextView) view.findViewById(R.id.item_income_product)).setText(order.optString("productName"));
        ((TextView) view.findViewById(R.id.item_income_amount)).setText("贷款" + order.optString("loanAmount") + "万元");
        ((TextView) view.findViewById(R.id.item_income_commission)).setText("+" + order.optString("commission"));
        ((TextView) view.findViewById(R.id.item_income_time)).setText(order.optString("createTime"));
        return view;
    }
}
