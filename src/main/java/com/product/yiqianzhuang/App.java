/*
 * Sets up the shared image loader once, when the application process starts, using a default
 * configuration built from this application.
 */
package com.product.yiqianzhuang;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用：启动时初始化图片加载器，各页面直接用ImageLoader.getInstance()显示网络图片
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
