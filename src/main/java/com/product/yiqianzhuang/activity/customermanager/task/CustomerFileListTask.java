/*
 * Adds no behavior to HttpPostTask: whatever shape of datas the endpoint returns, paged object or
 * group array, reaches the callback as the base class hands it over.
 */
package com.product.yiqianzhuang.activity.customermanager.task;

import android.content.Context;

import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.ResultCallback;

import java.util.Map;

/**
 * 查询客户的文件：分页时datas为{curPage, totalPage, list}，按分组列出时为分组的数组，原样交给回调
 */
public class CustomerFileListTask extends HttpPostTask {

    public CustomerFileListTask(Context context, Map<String, ?> params, boolean showProgress, ResultCallback callback) {
        super(context, params, showProgress, callback);
    }
}
