/*
 * Posts a customer detail query through HttpPostTask. On success it wraps the returned datas,
 * which must be a JSONObject, in a CustomerDetail before passing it to the callback.
 */
package com.product.yiqianzhuang.activity.customermanager.task;

import android.content.Context;

import com.product.yiqianzhuang.activity.customermanager.model.CustomerDetail;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.ResultCallback;

import org.json.JSONObject;

import java.util.Map;

/**
 * 查询一个客户的详情，把服务器返回的datas读成CustomerDetail交给回调
 */
public class CustomerDetailTask extends HttpPostTask {

    private final ResultCallback resultCallback;

    public CustomerDetailTask(Context context, Map<String, ?> params, boolean showProgress, ResultCallback callback) {
        super(context, params, showProgress, callback);
        this.resultCallback = callback;
    }

    @Override
    protected void onSuccess(Object datas) {
        // The callback may be null, in which case nothing is parsed or delivered.
        if (resultCallback != null) {
            resultCallback.onSuccess(new CustomerDetail((JSONObject) datas));
        }
    }
}
