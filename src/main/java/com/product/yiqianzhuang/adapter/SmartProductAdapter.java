/*
 * Same product list as ProductSelectAdapter, but each toggle also posts the changed product to the
 * handler.
 */
package com.product.yiqianzhuang.adapter;

import android.content.Context;
import android.os.Handler;

import com.product.yiqianzhuang.model.LenderInfo;

import java.util.ArrayList;

/**
 * 匹配到的产品列表：同可选的产品列表，选中(what为1)或取消(what为0)一个产品时把它(obj)告诉handler
 */
public class SmartProductAdapter extends ProductSelectAdapter {

    private final Handler handler;

    public SmartProductAdapter(ArrayList dataList, Context context, Handler handler) {
        super(dataList, context);
        this.handler = handler;
    }

    @Override
    protected void toggle(LenderInfo lender) {
        super.toggle(lender);
        // Status is read after super.toggle has flipped it, so what is 1 for a product just
        // selected and 0 for one just cleared.
        handler.obtainMessage(lender.getStatus() == SELECTED ? 1 : 0, lender).sendToTarget();
    }
}
