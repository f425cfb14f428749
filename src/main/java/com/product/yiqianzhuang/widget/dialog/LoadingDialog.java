/*
 * A ProgressDialog preset with a loading message and made non-cancelable, so the back key cannot
 * close it; it stays up until the code that showed it dismisses it.
 */
package com.product.yiqianzhuang.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中的提示框
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setMessage("加载中...");
        setCancelable(false);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setMessage("加载中...");
        setCancelable(false);
    }
}
