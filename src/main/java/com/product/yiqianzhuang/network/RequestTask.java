/*
 * Adds nothing to HttpPostTask: context, params, progress flag and callback go straight to the
 * parent constructor, so all behaviour is the parent's.
 */
package com.product.yiqianzhuang.network;

import android.content.Context;

import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.ResultCallback;

import java.util.Map;

/**
 * 以表单提交参数到服务器（即HttpPostTask），成功时把datas交给回调
 */
public class RequestTask extends HttpPostTask {

    public RequestTask(Context context, Map<String, ?> params, boolean showProgress, ResultCallback callback) {
        super(context, params, showProgress, callback);
    }
}
