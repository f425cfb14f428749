package com.product.yiqianzhuang;

import cn.reactnative.httpcache.HttpCachePackage;
import cn.reactnative.modules.jpush.JPushPackage;
import cn.reactnative.modules.update.UpdateContext;
import cn.reactnative.modules.update.UpdatePackage;

import com.aakashns.reactnativedialogs.ReactNativeDialogsPackage;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.imagepicker.ImagePickerPackage;
import com.lixiang.rn_umeng_share.UmengSharePackage;
import com.lwansbrough.RCTCamera.RCTCameraPackage;
import com.product.yiqianzhuang.MaterialUpload.MaterialUploadPackage;
import com.product.yiqianzhuang.aliClound.AliCloundPackage;
import com.product.yiqianzhuang.okHttpInterceptor.OKHttpInterceptorPackage;
import com.product.yiqianzhuang.webView.ReactWebViewPackage;
import com.remobile.filetransfer.RCTFileTransferPackage;
import com.rnfs.RNFSPackage;
import com.rt2zz.reactnativecontacts.ReactNativeContacts;
import com.umeng.analytics.MobclickAgent;

import in.esseak.react_native_umeng.UmengPackage;

import java.util.Arrays;
import java.util.List;

import me.jhen.react.BadgePackage;

/**
 * Host activity for the React Native app. Every native module package the JavaScript side calls
 * must appear in getPackages.
 */
public class MainActivity extends ReactActivity {

    @Override
    protected String getJSBundleFile() {
        // The bundle path comes from the update module, so a downloaded bundle can load in place
        // of the one packaged with the app.
        return UpdateContext.getBundleUrl(this);
    }
    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        // Must equal the component name registered in JavaScript, or nothing is rendered.
        return "YQZ_RN";
    }

    /**
     * Returns whether dev mode should be enabled.
     * This enables e.g. the dev menu.
     */
    @Override
    protected boolean getUseDeveloperSupport() {
        // With dev support off, the bundle is never fetched from a packager and the dev menu is
        // unavailable.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session calls are paired: this resume call has a matching pause call in
        // onPause. Both run after the super call.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * A list of packages used by the app. If the app uses additional views
     * or modules besides the default ones, add more packages here.
     */
    @Override
    protected List<ReactPackage> getPackages() {
        // A package removed from this list makes its native modules unavailable to JavaScript.
        return Arrays.<ReactPackage>asList(
            new MainReactPackage(),
            new RCTCameraPackage(),
            new  JPushPackage(),
            new UpdatePackage(),
            new ReactNativeContacts(),
            new UmengPackage(),
            new UmengSharePackage(),
            new AliCloundPackage(),
            new ImagePickerPackage(),
            new RCTFileTransferPackage(),
            new MaterialUploadPackage(),
            new ReactWebViewPackage(),
            new ReactNativeDialogsPackage(),
            new BadgePackage(),
            new OKHttpInterceptorPackage(),
            new RNFSPackage(),
            new HttpCachePackage()
        );
    }
}
