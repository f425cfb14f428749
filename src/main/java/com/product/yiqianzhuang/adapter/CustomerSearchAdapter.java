/*
 * Shows customer search results without letter headers, with a group name per row. While
 * searchState is 1, the search text is marked in red inside each name. setCustomers replaces the
 * list and toggles the empty-state layout, and the setters only store values without notifying the
 * list. A row click returns the customer with result code 111 and closes the screen when picking
 * for commit customer info; otherwise it opens the customer detail screen.
 */
package com.product.yiqianzhuang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.customermanager.CustomerDetailActivity;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerInfo;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerLists;

import java.util.ArrayList;

/**
 * 按姓名搜索客户的结果：标红匹配的文字。点一行：为提交客户信息选客户时带回该客户（结果码111），否则看客户详情。
 */
public class CustomerSearchAdapter extends BaseAdapter {

    private ArrayList customers;
    private final Activity activity;
    private final LinearLayout noCustomerLayout;
    /** 0 不在搜索，1 按姓名 */
    private int searchState;
    private String searchText;
    private boolean fromCommitCustomerInfo;
    /**
     * Indexed from zero against a groupTag that counts from one, so tag 3 shows groupNames[2].
     */
    private final String[] groupNames = new CustomerLists().getGroupOptions();

    public CustomerSearchAdapter(ArrayList customers, Activity activity, LinearLayout noCustomerLayout) {
        this.activity = activity;
        this.noCustomerLayout = noCustomerLayout;
        setCustomers(customers);
    }

    public void setCustomers(ArrayList customers) {
        this.customers = customers;
        // The empty-state layout is visible only while the list is empty.
        noCustomerLayout.setVisibility(customers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void setSearchState(int searchState, String searchText) {
        this.searchState = searchState;
        this.searchText = searchText;
    }

    public void setFromCommitCustomerInfo(boolean fromCommitCustomerInfo) {
        this.fromCommitCustomerInfo = fromCommitCustomerInfo;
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
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_customer_list, parent, false);
        }
        CustomerInfo customer = (CustomerInfo) customers.get(position);
        // Hidden on every bind, not just at inflation, so reused rows never show a header.
        convertView.findViewById(R.id.customer_letter_tv).setVisibility(View.GONE);
        TextView nameText = (TextView) convertView.findViewById(R.id.customer_name_tv);
        TextView phoneText = (TextView) convertView.findViewById(R.id.customer_phone_tv);
        TextView groupText = (TextView) convertView.findViewById(R.id.customer_group_tv);
        if (searchState == 1) {
            // Every occurrence of searchText is wrapped in a red font tag and parsed as HTML, so
            // searching "an" in "Dan" gives D<font color="red">an</font>. searchText must be
            // non-null whenever searchState is 1.
            nameText.setText(Html.fromHtml(customer.getName().replace(searchText, "<font color=\"red\">" + searchText + "</font>")));
        } else {
            nameText.setText(customer.getName());
        }
        phoneText.setText(customer.getPhone());
        int group = customer.getGroupTag();
        // Tags outside 1..groupNames.length, including 0, leave the group label empty.
        groupText.setText(group >= 1 && group <= groupNames.length ? groupNames[group - 1] : "");
        // Rebound on each call so a recycled row clicks through to the customer it currently
        // shows.
        convertView.setOnClickListener(new CustomerClickListener(this, customer));
        return convertView;
    }

    /**
     * 点击一个客户
     */
    private static class CustomerClickListener implements View.OnClickListener {
        private final CustomerSearchAdapter adapter;
        private final CustomerInfo customer;

        CustomerClickListener(CustomerSearchAdapter adapter, CustomerInfo customer) {
            this.adapter = adapter;
            this.customer = customer;
        }

        @Override
        public void onClick(View v) {
            Activity activity = adapter.activity;
            if (adapter.fromCommitCustomerInfo) {
                Intent intent = new Intent();
                intent.putExtra("model", customer);
                // Uses 111, which differs from the 110 set by CustomerListAdapter2.
                activity.setResult(111, intent);
                activity.finish();
            } else {
                Intent intent = new Intent(activity, CustomerDetailActivity.class);
                intent.putExtra("customerId", customer.getCustomerId());
                // Started without a result, unlike the detail launch in CustomerListAdapter2.
                activity.startActivity(intent);
            }
        }
    }
}
