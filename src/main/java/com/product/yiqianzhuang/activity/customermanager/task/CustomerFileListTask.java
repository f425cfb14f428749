package com.product.yiqianzhuang.activity.customermanager.task;

import android.content.Context;

import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.ResultCallback;

import java.util.Map;

/**
 * 查询一页客户文件（历史上传），把服务器的datas交给回调
 */
public class CustomerFileListTask extends HttpPostTask {

    public CustomerFileListTask(Context context, Map params, boolean showProgress, ResultCallback callback) {
        super(context, params, showProgress, callback);
    }
}
