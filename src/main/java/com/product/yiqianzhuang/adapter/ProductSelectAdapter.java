/*
 * Lists LenderInfo products with a check image and stores the selection on each product itself:
 * status becomes SELECTED (5) when the product is chosen and 0 when it is cleared. A row click
 * goes through RowClickListener to toggle, which subclasses override to react to each change.
 * Because the mark lives on the objects in dataList, the caller can use getDataList to find the
 * chosen products by their status.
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
import com.product.yiqianzhuang.model.LenderInfo;

import java.util.ArrayList;

/**
 * 可选的产品列表（LenderInfo）：点一行选中或取消，选中的产品status为5
 */
public class ProductSelectAdapter extends BaseAdapter {

    /** 选中的产品的status */
    protected static final int SELECTED = 5;

    private final ArrayList dataList;
    private final Context context;

    public ProductSelectAdapter(ArrayList dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    /** 全部产品 */
    public ArrayList getDataList() {
        return dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_smart_product, parent, false);
        // Every element must be a LenderInfo, because the raw list is cast on each bind.
        LenderInfo lender = (LenderInfo) dataList.get(position);
        ((TextView) row.findViewById(R.id.product_name)).setText(lender.getLenderName() + "  " + lender.getProductName());
        ((TextView) row.findViewById(R.id.product_summary)).setText(lender.getSummary());
        ((ImageView) row.findViewById(R.id.product_check)).setImageResource(
                lender.getStatus() == SELECTED ? R.drawable.smart_checked : R.drawable.smart_unchecked);
        // A listener on each bind carries this row's product, so a recycled row toggles the
        // product it now shows.
        row.setOnClickListener(new RowClickListener(this, lender));
        return row;
    }

    /** 选中或取消一个产品 */
    protected void toggle(LenderInfo lender) {
        // Clearing always sets status to 0, so any earlier status is not restored: 3 becomes 5,
        // then 0.
        lender.setStatus(lender.getStatus() == SELECTED ? 0 : SELECTED);
        notifyDataSetChanged();
    }

    private static class RowClickListener implements View.OnClickListener {
        private final ProductSelectAdapter adapter;
        private final LenderInfo lender;

        RowClickListener(ProductSelectAdapter adapter, LenderInfo lender) {
            this.adapter = adapter;
            this.lender = lender;
        }

        @Override
        public void onClick(View v) {
            adapter.toggle(lender);
        }
    }
}
