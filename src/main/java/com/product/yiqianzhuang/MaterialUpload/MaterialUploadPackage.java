/*
 * Registers the material-upload native module with React Native: each call to createNativeModules
 * builds a fresh list holding one new module bound to the given context.
 */
package com.product.yiqianzhuang.MaterialUpload;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户资料上传的原生模块包
 */
public class MaterialUploadPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<NativeModule>();
        modules.add(new MaterialUploadModule(reactContext));
        return modules;
    }
}
