/*
 * Stand-in for React Native's ReactActivity: a plain host without a JavaScript engine. It builds
 * the native modules of every package that getPackages() lists into one ReactApplicationContext,
 * which a JavaScript side (a test or stubs/run) calls, and shows what it hosts as text.
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public abstract class ReactActivity extends Activity {

    private ReactApplicationContext reactContext;

    protected abstract String getMainComponentName();

    protected abstract List<ReactPackage> getPackages();

    protected String getJSBundleFile() {
        return null;
    }

    protected boolean getUseDeveloperSupport() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reactContext = new ReactApplicationContext(getApplicationContext());
        StringBuilder text = new StringBuilder(getMainComponentName());
        String bundle = getJSBundleFile();
        text.append('\n').append(bundle == null ? "assets://index.android.bundle" : bundle);
        if (getUseDeveloperSupport()) {
            text.append("\ndev support");
        }
        for (ReactPackage reactPackage : getPackages()) {
            List<NativeModule> modules = reactPackage.createNativeModules(reactContext);
            reactContext.getNativeModules().addAll(modules);
            text.append('\n').append(reactPackage.getClass().getSimpleName());
            for (NativeModule module : modules) {
                text.append(": ").append(module.getName());
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactContext.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        reactContext.setCurrentActivity(null);
        super.onDestroy();
    }

    public ReactContext getReactContext() {
        return reactContext;
    }
}
