/*
 * Posts a request for an order's material categories. The callback gets an UploadOrderInfo built
 * from the returned JSON object, which parses the groups at once.
 */
package com.product.yiqianzhuang.activity.upload.task;

import android.content.Context;

import com.product.yiqianzhuang.activity.upload.internal.UploadOrderInfo;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.ResultCallback;

import org.json.JSONObject;

import java.util.Map;

/**
 * 查询订单的材料分类和类型，把服务器返回的datas读成UploadOrderInfo交给回调
 */
public class FileTypeListTask extends HttpPostTask {

    private final ResultCallback resultCallback;

    public FileTypeListTask(Context context, Map<String, ?> params, boolean showProgress, ResultCallback callback) {
        super(context, params, showProgress, callback);
        this.resultCallback = callback;
    }

    @Override
    protected void onSuccess(Object datas) {
        // datas must be a JSONObject. UploadOrderInfo reads any missing keys as empty defaults.
        resultCallback.onSuccess(new UploadOrderInfo((JSONObject) datas));
    }
}
