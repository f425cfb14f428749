/*
 * A base dialog with no title bar, built in code, holding a title, a message and a row with a
 * negative and a positive button. Both buttons stay hidden until a setter gives them text and a
 * listener. Neither button closes the dialog by itself, so the listener passed in must dismiss it,
 * as CallDialog's listeners do. The remaining methods only hide parts, and nothing here shows a
 * hidden title again.
 */
package com.product.yiqianzhuang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示框：标题、内容和最多两个按钮。按钮要在设置了文字和监听后才显示。
 */
public class MessageDialog extends Dialog {

    private final TextView titleText;
    private final TextView messageText;
    private final Button negativeButton;
    private final Button positiveButton;

    public MessageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        titleText = new TextView(context);
        titleText.setTextSize(18);
        messageText = new TextView(context);
        // Padding above and below separates the message from the title and from the buttons.
        messageText.setPadding(0, padding, 0, padding);
        LinearLayout buttons = new LinearLayout(context);
        negativeButton = new Button(context);
        positiveButton = new Button(context);
        // The standard android.R ids let subclasses and callers find these views with
        // findViewById.
        titleText.setId(android.R.id.title);
        messageText.setId(android.R.id.message);
        negativeButton.setId(android.R.id.button2);
        positiveButton.setId(android.R.id.button1);
        // Hidden at first, so a dialog that sets only one button shows just that one, and its
        // weight of 1 then lets it fill the whole row.
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(titleText);
        layout.addView(messageText);
        layout.addView(buttons);
        setContentView(layout);
    }

    public void setDialogTitle(String title) {
        titleText.setText(title);
    }

    public void setDialogMessage(String message) {
        messageText.setText(message);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
    }

    /** 只留一个按钮（确定）：不显示取消按钮 */
    public void setSingleButton() {
        // A later call to setNegativeButton makes this button visible again, so call this after
        // any negative-button setter.
        negativeButton.setVisibility(View.GONE);
    }

    /** 不显示标题（只有内容和按钮的提示框） */
    public void hideTitle() {
        titleText.setVisibility(View.GONE);
    }

    /** 确定按钮，文字为“确定” */
    public void setPositiveButton(View.OnClickListener listener) {
        setPositiveButton("确定", listener);
    }

    /** 取消按钮，文字为“取消” */
    public void setNegativeButton(View.OnClickListener listener) {
        setNegativeButton("取消", listener);
    }

    /** 不显示确定按钮 */
    public void hidePositiveButton() {
        // Like setSingleButton, this is undone by a later call to the matching button setter,
        // which sets the button visible.
        positiveButton.setVisibility(View.GONE);
    }
}
