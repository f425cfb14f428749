package com.product.yiqianzhuang.activity.customerservice;

import android.os.Bundle;
import android.widget.GridView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.widget.dialog.CallDialog;

import java.util.ArrayList;

/**
 * 客服中心
 */
public class CustomerServiceCenterActivity extends BaseActivity {

    private GridView serviceGrid;
    private ArrayList serviceItems;

    private void initViews() {
        serviceItems = new ArrayList();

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
        inflateContent(R.layout.activity_customerservicecenter);

        initViews();
        initGridView();
        initLayout();
        setupAdapter();
    }

    final void showCallDialog() {
        new CallDialog(this).show();
    }
}
