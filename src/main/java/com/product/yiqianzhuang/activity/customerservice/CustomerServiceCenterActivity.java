/*
 * Shows the customer service center: a grid of four fixed service cells, a close button and a call
 * area. onCreate inflates the layout, builds the item list, finds the grid, sets up the title bar,
 * and only then builds the adapter and binds the listeners, because both need the list and the
 * grid to exist already. A tapped cell is handled by its position alone, so the order in which
 * initViews adds items decides what each cell opens.
 */
package com.product.yiqianzhuang.activity.customerservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.widget.dialog.CallDialog;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;
import com.product.yiqianzhuang.activity.more.FeedbackAcitivity;
import com.product.yiqianzhuang.activity.personalcenter.helpcenter.HelpCenterActivity;
import com.product.yiqianzhuang.activity.personalcenter.helpcenter.NoviceGuidanceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服中心
 */
public class CustomerServiceCenterActivity extends BaseActivity {

    private GridView serviceGrid;
    private ArrayList serviceItems;

    private void initViews() {
        // The order of the adds below is load-bearing: ServiceItemClickListener maps positions 0
        // to 3 to novice guidance, help center, the follow-account dialog and feedback, so
        // reordering or inserting an item changes what each cell opens.
        serviceItems = new ArrayList();

        // title holds the longer caption and description the short name; getView puts description
        // into item_service_name and title into item_service_title, so the setter names are
        // crossed over against the layout.
        ServiceItem quickQuery = new ServiceItem();
        quickQuery.setTitle("快速了解交单、查号");
        quickQuery.setDescription("新手入门");
        quickQuery.setIconRes(R.drawable.ic_novice);

        ServiceItem returnPoint = new ServiceItem();
        returnPoint.setTitle("返点、贷款率等");
        returnPoint.setDescription("常见问题");
        returnPoint.setIconRes(R.drawable.ic_question);

        ServiceItem industryInfo = new ServiceItem();
        industryInfo.setTitle("行业资讯、热销产品等");
        industryInfo.setDescription("关注微信");
        industryInfo.setIconRes(R.drawable.ic_aboutwhat);

        ServiceItem featureSuggestion = new ServiceItem();
        featureSuggestion.setTitle("功能建议、软件问题等");
        featureSuggestion.setDescription("意见反馈");
        featureSuggestion.setIconRes(R.drawable.ic_feedback);

        serviceItems.add(quickQuery);
        serviceItems.add(returnPoint);
        serviceItems.add(industryInfo);
        serviceItems.add(featureSuggestion);
    }

    private void initGridView() {
        serviceGrid = (GridView) findViewById(R.id.gridview_customerservicecenter);
    }

    private void initLayout() {
        initTitleBar();
    }

    private void initTitleBar() {
        initBackButton();
        setTitleText("客服中心");
    }

    /**
     * Needs serviceItems and serviceGrid already set, which onCreate ensures by calling initViews
     * and initGridView first; listeners are bound only after the adapter is in place.
     */
    private void setupAdapter() {
        ServiceAdapter adapter = new ServiceAdapter(this, serviceItems);
        serviceGrid.setAdapter(adapter);
        bindListeners();
    }

    private void bindListeners() {
        findViewById(R.id.btn_close).setOnClickListener(new CloseClickListener(this));
        serviceGrid.setOnItemClickListener(new ServiceItemClickListener(this));
        findViewById(R.id.layout_customerservicecenter_call).setOnClickListener(new CallClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be inflated before any findViewById call below, or those lookups find
        // nothing.
        inflateContent(R.layout.activity_customerservicecenter);

        initViews();
        initGridView();
        initLayout();
        setupAdapter();
    }

    /**
     * Package-private so the static CallClickListener can reach it; each click builds and shows a
     * new CallDialog.
     */
    final void showCallDialog() {
        new CallDialog(this).show();
    }

    /**
     * 一项服务：标题（说明）、名称和图标
     */
    private static class ServiceItem {
        private String title;
        private String description;
        private int iconRes;

        String getTitle() {
            return title;
        }

        void setTitle(String title) {
            this.title = title;
        }

        String getDescription() {
            return description;
        }

        void setDescription(String description) {
            this.description = description;
        }

        int getIconRes() {
            return iconRes;
        }

        void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }
    }

    /**
     * 服务格子：图标、名称和说明
     */
    private static class ServiceAdapter extends BaseAdapter {
        private final CustomerServiceCenterActivity activity;
        private final List<ServiceItem> items;

        /**
         * Keeps the activity's list itself rather than a copy, so the grid always reflects
         * serviceItems.
         */
        ServiceAdapter(CustomerServiceCenterActivity activity, List<ServiceItem> items) {
            this.activity = activity;
            this.items = items;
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
            // The id is just the position; the click listener also dispatches on position, not id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused as is; a new one is inflated against the parent
            // with attachToRoot false, so the parent's layout params apply but the grid still adds
            // the view itself.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(activity).inflate(R.layout.item_customerservice, parent, false);
            // All three views are set on every call because a recycled view still shows the
            // previous item's icon and text.
            ServiceItem item = items.get(position);
            ((ImageView) view.findViewById(R.id.item_service_icon)).setImageResource(item.getIconRes());
            ((TextView) view.findViewById(R.id.item_service_name)).setText(item.getDescription());
            ((TextView) view.findViewById(R.id.item_service_title)).setText(item.getTitle());
            return view;
        }
    }

    /**
     * 关闭客服中心
     */
    private static class CloseClickListener implements View.OnClickListener {
        private final CustomerServiceCenterActivity activity;

        CloseClickListener(CustomerServiceCenterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Closing just finishes this activity and returns to whatever screen opened it.
            activity.finish();
        }
    }

    /**
     * 服务格子：新手入门、常见问题、关注微信、意见反馈
     */
    private static class ServiceItemClickListener implements AdapterView.OnItemClickListener {
        private final CustomerServiceCenterActivity activity;

        ServiceItemClickListener(CustomerServiceCenterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Cases 0 to 3 follow the add order in initViews; any other position does nothing.
            switch (position) {
                case 0:
                    activity.startActivity(new Intent(activity, NoviceGuidanceActivity.class));
                    break;
                case 1:
                    activity.startActivity(new Intent(activity, HelpCenterActivity.class));
                    break;
                case 2: {
                    MessageDialog dialog = new MessageDialog(activity);
                    dialog.setDialogTitle("关注微信");
                    // The account name comes from the app_name string resource, so the message
                    // follows the app's display name.
                    dialog.setDialogMessage("微信搜索公众号“" + activity.getString(R.string.app_name) + "”并关注，了解行业资讯、热销产品");
                    // The button listener holds the dialog itself so it can dismiss exactly this
                    // instance.
                    dialog.setPositiveButton("知道了", new WechatKnownClickListener(dialog));
                    dialog.show();
                }
                    break;
                case 3:
                    activity.startActivity(new Intent(activity, FeedbackAcitivity.class));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 关注微信的提示：关闭
     */
    private static class WechatKnownClickListener implements View.OnClickListener {
        private final MessageDialog dialog;

        WechatKnownClickListener(MessageDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Only closes the message dialog; the service center stays open.
            dialog.dismiss();
        }
    }

    /**
     * 客服电话
     */
    private static class CallClickListener implements View.OnClickListener {
        private final CustomerServiceCenterActivity activity;

        CallClickListener(CustomerServiceCenterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Delegates to the activity so the dialog is created with the activity as its context.
            activity.showCallDialog();
        }
    }
}
