package com.product.yiqianzhuang.activity.customermanager;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;

public class CanProvideMaterialActivity extends BaseActivity
{
    /**
     * Holds the most recently created activity and is set in onCreate. initViews returns it, or
     * null before any onCreate has run.
     */
    private static CanProvideMaterialActivity instance;
    long customerId;
    ListView listView;
    ArrayList materials;
    private PullDownView pullDownView;

    public static CanProvideMaterialActivity initViews()
    {
        return instance;
    }

    private void readIntent()
    {
        Intent intent = getIntent();
        if(intent != null)
        {
            // If the intent carries no customerId, it stays 0 and is still sent in the request.
            customerId = intent.getLongExtra("customerId", 0);
        }
    }
    
    private void bindViews()
    {
        pullDownView = (PullDownView)findViewById(R.id.canprovider_lv);
        listView = pullDownView.getListView();
        // Load-more is disabled, so the list changes only through reload or a 211 result.
        pullDownView.disableLoadMore();
    }

    private void initTitle()
    {
        initBackButton();
        setTitleText("可提供材料");
        getRightButton().setText("编辑");
        getRightButton().setTextColor(getResources().getColor(R.color.main_color));
    }

    private void bindListeners()
    {
        getRightButton().setOnClickListener(new EditMaterialClickListener(this));
    }
    
    private void loadMaterials()
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("customerId", customerId);
        
        KnownClickListener2 task = new KnownClickListener2(this, this, map, true);
        task.execute(new String[] {AppConfig2.getBaseUrl()+"/do/salesman/order/cusLabelList"});
    }

    public void reload()
    {
        loadMaterials();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result code 211 reloads the list, and any other result is ignored.
        if(resultCode == 211)
        {
            loadMaterials();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_canprovidermaterial);
        // This is set first so that initViews already returns this activity while the first load
        // runs.
        instance = this;
        readIntent();
        bindViews();
        // readIntent must run before this so the request carries the right customerId.
        reload();
        initTitle();
        bindListeners();
    }
}
