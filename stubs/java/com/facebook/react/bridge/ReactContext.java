/*
 * Stand-in for React Native's ReactContext. It holds the host's native modules and the current
 * activity; each call made on a JavaScript module is recorded in order, as JavaScript would
 * receive it, for the JavaScript side (a test or stubs/run) to read.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactContext extends ContextWrapper {

    private final List<NativeModule> nativeModules = new ArrayList<NativeModule>();
    private final List<Object[]> jsCalls = Collections.synchronizedList(new ArrayList<Object[]>());
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
        return moduleInterface.cast(Proxy.newProxyInstance(moduleInterface.getClassLoader(),
                new Class<?>[]{moduleInterface}, (proxy, method, args) -> {
                    jsCalls.add(args);
                    return null;
                }));
    }

    /** The arguments of every JavaScript module call so far, oldest first. */
    public List<Object[]> getJSCalls() {
        synchronized (jsCalls) {
            return new ArrayList<Object[]>(jsCalls);
        }
    }

    public List<NativeModule> getNativeModules() {
        return nativeModules;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
