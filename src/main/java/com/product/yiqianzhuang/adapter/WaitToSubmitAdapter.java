/*
 * Lists a customer's products waiting to be submitted, each a LenderInfo2, in the shared
 * item_material layout: the product name as the title, and the lender name and creation time
 * beneath. setProducts swaps the list and redraws, and a null list counts as empty.
 */
package com.product.yiqianzhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.bean.LenderInfo2;

import java.util.ArrayList;

/**
 * 客户的待提交产品：每行一个产品、它的放款机构和加入的日期
 */
public class WaitToSubmitAdapter extends BaseAdapter {

    private ArrayList products;
    private final Context context;

    /** products可为null（还没有加载时） */
    public WaitToSubmitAdapter(ArrayList products, Context context) {
        this.products = products;
        this.context = context;
    }

    public void setProducts(ArrayList products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_material, parent, false);
        // Elements must be LenderInfo2; any other type fails this cast.
        LenderInfo2 product = (LenderInfo2) products.get(position);
        ((TextView) view.findViewById(R.id.item_title)).setText(product.getProductName());
        ((TextView) view.findViewById(R.id.item_info)).setText(product.getName() + "  " + product.getCreateTime());
        return view;
    }
}
