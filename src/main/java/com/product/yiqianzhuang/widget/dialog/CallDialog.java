/*
 * Sets up a MessageDialog whose message is the service phone number read from the string
 * resources. The cancel button only closes the dialog. The call button closes it and opens the
 * dialer with the number filled in through an ACTION_DIAL intent, which leaves the user to press
 * call.
 */
package com.product.yiqianzhuang.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.product.yiqianzhuang.R;

/**
 * 拨打客服电话：显示客服电话，“呼叫”打开拨号界面并填好号码（不直接拨出），“取消”关闭。
 */
public class CallDialog extends MessageDialog {

    public CallDialog(Context context) {
        super(context);
        // The number is read once here and shared by the message and the dial listener, so both
        // always show the same number.
        String phone = context.getString(R.string.service_phone);
        setDialogTitle("客服电话");
        setDialogMessage(phone);
        setNegativeButton("取消", new CancelClickListener(this));
        setPositiveButton("呼叫", new DialClickListener(this, phone));
    }

    private static class DialClickListener implements View.OnClickListener {
        private final CallDialog dialog;
        private final String phone;

        DialClickListener(CallDialog dialog, String phone) {
            this.dialog = dialog;
            this.phone = phone;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // The tel: prefix gives the URI form that the dialer reads as a phone number.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            dialog.getContext().startActivity(intent);
        }
    }

    private static class CancelClickListener implements View.OnClickListener {
        private final CallDialog dialog;

        CancelClickListener(CallDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }
}
