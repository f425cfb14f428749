/*
 * Shows the customer list with a first-letter header per group and each customer's group name.
 * While searching, it marks the search text in red in the name or phone. setCustomers swaps the
 * list, rebuilds the letter-to-first-position map and shows or hides the empty-state layout. The
 * search and mode setters only store values and never notify the list view. A row click checks
 * fromCommitCustomerInfo first, then uploadMaterial, and otherwise opens the customer detail
 * screen for a result.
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
import com.product.yiqianzhuang.activity.customermanager.ChooserMaterialActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 客户列表：按首字母排好的客户，每组第一行带字母标题；搜索时标红匹配的姓名或手机号。
 * 点一行：为提交客户信息选客户时带回该客户（结果码110），为上传材料选客户时去选材料，否则看客户详情。
 */
public class CustomerListAdapter2 extends BaseAdapter {

    private ArrayList customers;
    private final Activity activity;
    /**
     * Shown when the customer list is empty and hidden otherwise, updated on each setCustomers.
     */
    private final LinearLayout noCustomerLayout;
    /** 首字母 -> 该字母第一个客户在列表中的位置；换数据时另建一张 */
    private HashMap customerGroups;
    /** 0 不在搜索，1 按姓名，2 按手机号 */
    private int searchType;
    private String searchText;
    /**
     * Both flags default to false. If both are set, returning the customer wins, because onClick
     * checks fromCommitCustomerInfo first.
     */
    private boolean uploadMaterial;
    private boolean fromCommitCustomerInfo;
    /**
     * orderId and orderFileTypeId are used only in the upload-material branch, where they are
     * forwarded to ChooserMaterialActivity.
     */
    private int orderId;
    private int orderFileTypeId;
    /**
     * Indexed from zero, while a customer's groupTag counts from one, so tag 2 shows
     * groupNames[1].
     */
    private final String[] groupNames = new CustomerLists().getGroupOptions();

    public CustomerListAdapter2(ArrayList customers, Activity activity, LinearLayout noCustomerLayout) {
        this.activity = activity;
        this.noCustomerLayout = noCustomerLayout;
        setCustomers(customers);
    }

    public void setCustomers(ArrayList customers) {
        this.customers = customers;
        customerGroups = new HashMap();
        for (int i = 0; i < customers.size(); i++) {
            String letter = ((CustomerInfo) customers.get(i)).getFirstLetter();
            // Customers with a null first letter are left out of the map and never get a header.
            if (letter != null && !customerGroups.containsKey(letter)) {
                customerGroups.put(letter, i);
            }
        }
        noCustomerLayout.setVisibility(customers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public HashMap getCustomerGroups() {
        return customerGroups;
    }

    /**
     * With type 1 or 2, searchText is passed to String.replace in highlight, which needs it
     * non-null.
     */
    public void setSearchType(int searchType, String searchText) {
        this.searchType = searchType;
        this.searchText = searchText;
    }

    public void setUploadMaterial(boolean uploadMaterial) {
        this.uploadMaterial = uploadMaterial;
    }

    public void setFromCommitCustomerInfo(boolean fromCommitCustomerInfo) {
        this.fromCommitCustomerInfo = fromCommitCustomerInfo;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setOrderFileTypeId(int orderFileTypeId) {
        this.orderFileTypeId = orderFileTypeId;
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
        TextView letterText = (TextView) convertView.findViewById(R.id.customer_letter_tv);
        TextView nameText = (TextView) convertView.findViewById(R.id.customer_name_tv);
        TextView phoneText = (TextView) convertView.findViewById(R.id.customer_phone_tv);
        TextView groupText = (TextView) convertView.findViewById(R.id.customer_group_tv);
        // Headers appear only when not searching, so search results show no grouping. With {A=0,
        // B=3}, row 3 shows B.
        boolean firstOfGroup = searchType == 0 && Integer.valueOf(position).equals(customerGroups.get(customer.getFirstLetter()));
        letterText.setVisibility(firstOfGroup ? View.VISIBLE : View.GONE);
        letterText.setText(customer.getFirstLetter());
        nameText.setText(searchType == 1 ? highlight(customer.getName()) : customer.getName());
        phoneText.setText(searchType == 2 ? highlight(customer.getPhone()) : customer.getPhone());
        int group = customer.getGroupTag();
        // Tags outside 1..groupNames.length, including 0, show an empty group label.
        groupText.setText(group >= 1 && group <= groupNames.length ? groupNames[group - 1] : "");
        // A fresh listener on each bind makes a recycled row act on the customer it now shows.
        convertView.setOnClickListener(new CustomerClickListener(this, customer));
        return convertView;
    }

    private CharSequence highlight(String text) {
        // Every occurrence of the search text is wrapped in a red font tag and the result parsed
        // as HTML. Phone 13800001234 searched with 0000 becomes 138<font
        // color="red">0000</font>1234.
        return Html.fromHtml(text.replace(searchText, "<font color=\"red\">" + searchText + "</font>"));
    }

    /**
     * 点击一个客户
     */
    private static class CustomerClickListener implements View.OnClickListener {
        private final CustomerListAdapter2 adapter;
        private final CustomerInfo customer;

        CustomerClickListener(CustomerListAdapter2 adapter, CustomerInfo customer) {
            this.adapter = adapter;
            this.customer = customer;
        }

        @Override
        public void onClick(View v) {
            Activity activity = adapter.activity;
            if (adapter.fromCommitCustomerInfo) {
                Intent intent = new Intent();
                intent.putExtra("model", customer);
                // Result code 110 with the customer under "model", then this screen closes.
                activity.setResult(110, intent);
                activity.finish();
            } else if (adapter.uploadMaterial) {
                Intent intent = new Intent(activity, ChooserMaterialActivity.class);
                intent.putExtra("customerId", customer.getCustomerId());
                intent.putExtra("orderId", adapter.orderId);
                intent.putExtra("orderFileTypeId", adapter.orderFileTypeId);
                // Started without a result, so this screen stays open underneath.
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, CustomerDetailActivity.class);
                intent.putExtra("customerId", customer.getCustomerId());
                // Unlike the material screen, details are started for a result with request code
                // 100.
                activity.startActivityForResult(intent, 100);
            }
        }
    }
}
