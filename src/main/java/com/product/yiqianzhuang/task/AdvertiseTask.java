/*
 * Overrides the success hook of HttpPostTask to post datas to a Handler as message what; null goes
 * to the parent as callback, and since the override does not call super, results reach only the
 * handler.
 */
package com.product.yiqianzhuang.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 广告位查询：成功后把广告列表(服务器的datas)作为消息what发给handler
 */
public class AdvertiseTask extends HttpPostTask {

    private final Handler handler;
    private final int what;

    public AdvertiseTask(Context context, Map<String, ?> params, boolean showProgress, Handler handler, int what) {
        super(context, params, showProgress, null);
        this.handler = handler;
        this.what = what;
    }

    @Override
    protected void onSuccess(Object datas) {
        handler.obtainMessage(what, datas).sendToTarget();
    }
}
