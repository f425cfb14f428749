/*
 * Binds Customer orders to rows and turns a row click into a message for the page that shows the
 * list. The click listener builds an Intent for OrderDetailActivity from the order's fields and
 * the row position, then posts it to the handler with what 0; the adapter never starts the
 * activity itself. setData replaces the whole list. updateItem replaces orders with a matching
 * orderId, and updateItemAt replaces the order at a given position, such as the one carried in the
 * Intent. A null list counts as empty.
 */
package com.product.yiqianzhuang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.mypublish.OrderDetailActivity;
import com.product.yiqianzhuang.model.Customer;

import java.util.ArrayList;

/**
 * 订单列表：每行一个订单（Customer）：产品、状态、客户和贷款金额、下单日期；点一行把打开该订单详情的Intent交给页面的handler
 */
public class OrderListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * May be null. getData returns this same list, so changes made through it show after the next
     * refresh.
     */
    private ArrayList<Customer> orders;
    private final Handler handler;

    /**
     * @param orders  订单，可为null（没有订单）
     * @param handler 列表所在页面的handler：点一行时收到消息，obj为打开该订单详情的Intent（带着行的位置position）
     */
    public OrderListAdapter(Context context, ArrayList<Customer> orders, Handler handler) {
        this.context = context;
        this.orders = orders;
        this.handler = handler;
    }

    public void setData(ArrayList<Customer> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId expect a non-null list, which holds whenever getCount is above
        // zero.
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return orders.get(position).getOrderId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
        Customer order = orders.get(position);
        // The status code indexes the order_states array. A code outside its range, such as -1 or
        // one past the end, shows an empty status instead of throwing.
        String[] states = context.getResources().getStringArray(R.array.order_states);
        ((TextView) row.findViewById(R.id.item_order_product)).setText(order.getProductName());
        ((TextView) row.findViewById(R.id.item_order_status)).setText(
                order.getStatus() >= 0 && order.getStatus() < states.length ? states[order.getStatus()] : "");
        ((TextView) row.findViewById(R.id.item_order_amount)).setText(order.getName() + "　" + order.getAmount() + "万元");
        ((TextView) row.findViewById(R.id.item_order_time)).setText(order.getCreateTime());
        // Each bind installs a listener that holds this order and position, so a recycled row
        // opens the order it now shows.
        row.setOnClickListener(new OrderClickListener(handler, order, position));
        return row;
    }

    public ArrayList<Customer> getData() {
        return orders;
    }

    /**
     * 交单管理页的列表所用：最后一个参数是该页传来的标志，行的显示与它无关
     */
    public OrderListAdapter(Context context, ArrayList<Customer> orders, Handler handler, boolean manager) {
        this(context, orders, handler);
    }

    /** 用新的订单信息替换同一订单（orderId相同）的行 */
    public void updateItem(Customer order) {
        // The null check sits in the loop condition, so a null list goes straight to the refresh.
        // Every row with a matching id is replaced, not only the first one.
        for (int i = 0; orders != null && i < orders.size(); i++) {
            if (orders.get(i).getOrderId() == order.getOrderId()) {
                orders.set(i, order);
            }
        }
        notifyDataSetChanged();
    }

    /** 用新的订单信息替换第position行 */
    public void updateItemAt(Customer order, int position) {
        // position must lie within the current list, or set throws IndexOutOfBoundsException.
        orders.set(position, order);
        notifyDataSetChanged();
    }

    /** 点一行：该订单详情所读的订单号、状态、机构和产品，连同行的位置交给页面 */
    private static class OrderClickListener implements View.OnClickListener {
        private final Handler handler;
        private final Customer order;
        private final int position;

        OrderClickListener(Handler handler, Customer order, int position) {
            this.handler = handler;
            this.order = order;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), OrderDetailActivity.class);
            // The id is narrowed to int and stored as an int extra, so the receiving side must
            // read it with getIntExtra.
            intent.putExtra("orderid", (int) order.getOrderId());
            intent.putExtra("status", order.getStatus());
            intent.putExtra("lenderId", order.getLenderId());
            intent.putExtra("companyname", order.getCompanyName());
            intent.putExtra("productname", order.getProductName());
            intent.putExtra("logurl", order.getLogo());
            intent.putExtra("fileStatus", order.getFileStatus());
            intent.putExtra("customerName", order.getName());
            intent.putExtra("position", position);
            // Sent with what 0 and the Intent as obj.
            handler.obtainMessage(0, intent).sendToTarget();
        }
    }
}
