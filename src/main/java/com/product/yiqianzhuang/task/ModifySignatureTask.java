/*
 * Adds nothing to the base POST task: the URL comes from the caller of execute, and on success the
 * callback receives the reply's datas.
 */
package com.product.yiqianzhuang.task;

import android.content.Context;

import com.product.yiqianzhuang.utility.ResultCallback;

import java.util.Map;

/**
 * 修改自我介绍：提交到modify-personal-myself，成功时回调收到服务器回答的个人信息
 */
public class ModifySignatureTask extends HttpPostTask {

    public ModifySignatureTask(Context context, Map<String, ?> params, boolean showProgress, ResultCallback callback) {
        super(context, params, showProgress, callback);
    }
}
