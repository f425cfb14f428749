/*
 * Lists the materials a customer can provide, one line per label. onCreate reads customerId from
 * the intent, turns off pull-down on the PullDownView, and loads the list by posting customerId to
 * the cusLabelList endpoint. MaterialListTask turns the returned JSON array into display strings
 * and sets a StringListAdapter. The title bar's edit button opens NewSetTagActivity with flag 1
 * and the customer id, and a return with result code 211 loads the list again. A static instance
 * reference lets other code reach the live activity and call reload.
 */
package com.product.yiqianzhuang.activity.customermanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.adapter.StringListAdapter;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.PullDownView;
import com.product.yiqianzhuang.smart.NewSetTagActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class CanProvideMaterialActivity extends BaseActivity
{
    /**
     * Holds the most recently created activity and is set in onCreate, and cleared when that
     * activity is destroyed. getInstance returns it, or null when none is alive.
     */
    private static CanProvideMaterialActivity instance;
    /**
     * 0 when the intent lacks the extra, and then sent as is in the request.
     */
    long customerId;
    ListView listView;
    /**
     * Holds the display strings in the order the server returned them; rebuilt on each successful
     * load.
     */
    ArrayList materials;
    private PullDownView pullDownView;

    public static CanProvideMaterialActivity getInstance()
    {
        return instance;
    }

    private void readIntent()
    {
        Intent intent = getIntent();
        if(intent != null)
        {
            customerId = intent.getLongExtra("customerId", 0);
        }
    }
    
    private void bindViews()
    {
        pullDownView = (PullDownView)findViewById(R.id.canprovider_lv);
        listView = pullDownView.getListView();
        // Pull-down refresh is switched off; the list is refreshed through reload instead.
        pullDownView.disablePullDown();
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
        
        MaterialListTask task = new MaterialListTask(this, this, map, true);
        task.execute(AppConfig2.getBaseUrl()+"/do/salesman/order/cusLabelList");
    }

    /**
     * Public reload hook, used by onCreate and reachable from other code through getInstance.
     */
    public void reload()
    {
        loadMaterials();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only result code 211 from the edit page triggers a reload; the request code and data are
        // ignored.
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
        // This is set first so that getInstance already returns this activity while the first load
        // runs.
        instance = this;
        readIntent();
        bindViews();
        reload();
        initTitle();
        bindListeners();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // This check keeps an older activity that is destroyed after a newer one took the slot
        // from wiping the newer reference.
        if(instance == this)
        {
            instance = null;
        }
    }

    /**
     * 标题栏右边的编辑：打开可提供材料的编辑页，保存后以结果码211回来重新加载
     */
    private static class EditMaterialClickListener implements View.OnClickListener
    {
        private final CanProvideMaterialActivity activity;

        EditMaterialClickListener(CanProvideMaterialActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(activity, NewSetTagActivity.class);
            intent.putExtra("flag", 1);
            intent.putExtra("customerId", activity.customerId);
            activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * 查询客户可提供的材料，每项显示为“材料：情况”
     */
    private static class MaterialListTask extends HttpPostTask
    {
        private final CanProvideMaterialActivity activity;

        MaterialListTask(Context context, CanProvideMaterialActivity activity, HashMap<String, Object> map, boolean showProgress)
        {
            // The callback is null because results are handled by overriding onSuccess here
            // instead.
            super(context, map, showProgress, null);
            this.activity = activity;
        }

        @Override
        protected void onSuccess(Object datas)
        {
            JSONArray labels = (JSONArray) datas;
            // A fresh list replaces the old one, so a reload does not append duplicates.
            activity.materials = new ArrayList();
            for (int i = 0; i < labels.length(); i++)
            {
                JSONObject label = labels.optJSONObject(i);
                // optString yields "" for a missing key, so an entry with labelName A and no
                // property shows as "A：".
                activity.materials.add(label.optString("labelName") + "：" + label.optString("property"));
            }
            // toArray with an empty String array returns a String array sized to the list, which
            // StringListAdapter takes together with the activity.
            activity.listView.setAdapter(new StringListAdapter((String[]) activity.materials.toArray(new String[0]), activity));
        }
    }
}
