/*
 * Hosts the region picker fragments in R.id.container and holds the state they share: the caller
 * flags, the chosen cityId and the accumulated selectedDistrict text. On first creation it picks
 * the starting fragment. It goes straight to the district list when AppConfig2.parentId is
 * non-empty and the caller is forward order (without order manager) or forward rule; otherwise it
 * starts at the province list. The activity sits in AppConfig2.activityStack from onCreate to
 * onDestroy, and cityId is saved so it survives recreation.
 */
package com.product.yiqianzhuang.activity.login;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.utility.AppConfig2;

/**
 * 区域选择界面
 */
public class DistrinctActivity extends FragmentActivity {

    /**
     * Public so the fragments can cast getActivity() and read them to pick single or multiple
     * choice and the result text.
     */
    public boolean isFromForwardOrder, isFromOrderManager, isFromForwardRule,isFromPublishOrder;
    /**
     * Read from the level extra, defaulting to 3 when the caller sends none.
     */
    public int level;

    public int cityId;
public int provinceId;
    /**
     * CountryFragment appends the chosen names here, so the text grows with each submit during
     * this activity's life.
     */
    public String selectedDistrict = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig2.activityStack.add(this);
        setContentView(R.layout.activity_city);

        isFromForwardOrder = getIntent().getBooleanExtra("isFromForwardOrder", false);
        isFromOrderManager = getIntent().getBooleanExtra("isFromOrderManager", false);
        boolean provice = getIntent().getBooleanExtra("provice", false);

        isFromForwardRule= getIntent().getBooleanExtra("isFromForwardRule", false);
        isFromPublishOrder = getIntent().getBooleanExtra("isFromPublishOrder", false);

        level = getIntent().getIntExtra("level", 3);


        // On recreation the FragmentManager has already restored the fragments and the back stack,
        // so only cityId is restored here.
        if (savedInstanceState != null) {
            // 重建时碎片和返回栈已由FragmentManager恢复，不再添加
            cityId = savedInstanceState.getInt("cityId");
        } else if(isFromForwardOrder && !isFromOrderManager && AppConfig2.parentId!=null && !"".equals(AppConfig2.parentId)) {


            // 如果是发单页跳转过来，直接进入区县城层
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            CountryFragment fragment = new CountryFragment(AppConfig2.parentId);

            t.add(R.id.container, fragment,
                    "countryFragment");
            t.addToBackStack(null);
            t.commit();
            // The parent id is also the city id here; a non-numeric value throws
            // NumberFormatException.
            cityId = Integer.parseInt(AppConfig2.parentId);
        } else  if(isFromForwardRule&&AppConfig2.parentId!=null && !"".equals(AppConfig2.parentId)) {

            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            CountryFragment fragment = new CountryFragment(AppConfig2.parentId);
            t.add(R.id.container, fragment,
                    "countryFragment");
            // Not added to the back stack, so the count stays 0; both back handlers then treat
            // this as the first level and finish.
            t.commit();
            cityId = Integer.parseInt(AppConfig2.parentId);
        } else if(provice){
        	 FragmentTransaction t = getSupportFragmentManager().beginTransaction();
	            ProvinceFragment fragment = new ProvinceFragment();
	            t.add(R.id.container, fragment,
	                    "provinceFragment");
	            t.addToBackStack(null);
	            t.commit();
        }else{
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            ProvinceFragment fragment = new ProvinceFragment();
            Log.i("----------------","----------------3 " + this.level);
            t.add(R.id.container, fragment,
                    "provinceFragment");
            t.addToBackStack(null);
            t.commit();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("cityId", cityId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConfig2.activityStack.remove(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

    	// 监听返回键
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_DOWN){
        	
          android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
            // popBackStack is asynchronous, so the count read next is still the count before this
            // pop. With province and city entries (2) the pop shows the province list; with only
            // the province entry (1) or none, the activity finishes.
            manager.popBackStack();
            // 返回栈只有这一层或没有（从规则页直接进区县时不入栈）：关闭区域选择
            if(manager.getBackStackEntryCount()<=1) {
                finish();
                  return false;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
