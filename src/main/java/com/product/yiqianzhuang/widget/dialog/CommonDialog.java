/*
 * Adds nothing to MessageDialog; it is the same prompt under another name.
 */
package com.product.yiqianzhuang.widget.dialog;

import android.content.Context;

/**
 * 提示框（即MessageDialog）
 */
public class CommonDialog extends MessageDialog {

    public CommonDialog(Context context) {
        super(context);
    }
}
