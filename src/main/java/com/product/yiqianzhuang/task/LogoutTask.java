/*
 * Behaves as a POST task whose success step clears the locally stored session before handing datas
 * to the callback; a failure leaves the session in place.
 */
package com.product.yiqianzhuang.task;

import android.content.Context;

import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.utility.ResultCallback;

import java.util.Map;

/**
 * 退出登录：服务器结束会话后，清除本地保存的会话，再交给回调
 */
public class LogoutTask extends HttpPostTask {

    public LogoutTask(Context context, Map<String, ?> params, boolean showProgress, ResultCallback callback) {
        super(context, params, showProgress, callback);
    }

    @Override
    protected void onSuccess(Object datas) {
        // Cleared first, so the callback already runs against a logged-out session.
        UserSession.getInstance(context).clear();
        super.onSuccess(datas);
    }
}
