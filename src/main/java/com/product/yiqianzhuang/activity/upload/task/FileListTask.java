/*
 * Posts a file-list request through HttpPostTask and passes the page's files to the callback,
 * always as a JSONArray.
 */
package com.product.yiqianzhuang.activity.upload.task;

import android.content.Context;

import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.ResultCallback;

import org.json.JSONArray;

import java.util.Map;

/**
 * 查询一页资料文件，把这页的文件（JSONArray，没有时为空数组）交给回调
 */
public class FileListTask extends HttpPostTask {

    private final ResultCallback resultCallback;

    public FileListTask(Context context, Map<String, ?> params, boolean showProgress, ResultCallback callback) {
        super(context, params, showProgress, callback);
        this.resultCallback = callback;
    }

    @Override
    protected void onSuccess(Object datas) {
        // Any result that is not an array, including null, becomes an empty array, so callers can
        // treat it as an empty page.
        resultCallback.onSuccess(datas instanceof JSONArray ? datas : new JSONArray());
    }
}
