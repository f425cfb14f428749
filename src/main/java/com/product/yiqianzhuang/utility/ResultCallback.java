/*
 * Single-method callback that the POST task calls on the main thread with the reply's datas, which
 * may be null.
 */
package com.product.yiqianzhuang.utility;

/**
 * 请求成功的回调，参数为服务器返回的datas
 */
public interface ResultCallback {

    void onSuccess(Object object);
}
