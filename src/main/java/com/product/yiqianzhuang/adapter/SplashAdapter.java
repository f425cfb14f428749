/*
 * Pages of the launch guide, using ViewPagerAdapter's behaviour unchanged.
 */
package com.product.yiqianzhuang.adapter;

import android.view.View;

import java.util.List;

/**
 * 启动引导页的翻页适配器：每页一个视图
 */
public class SplashAdapter extends ViewPagerAdapter {

    public SplashAdapter(List<View> views) {
        super(views);
    }
}
