/*
 * A dialog built in code with a title, a message, a text field and a row of two equal-width
 * buttons. Cancel closes the dialog. Confirm does nothing until setOnConfirmListener gives it a
 * listener, which reads the text through getEditText and must dismiss the dialog itself if it
 * should close. The views carry the standard android.R ids, so callers can also reach them with
 * findViewById.
 */
package com.product.yiqianzhuang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 输入框对话框：标题、说明、输入框，确定由调用者处理，取消关闭
 */
public class EditInfoDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final EditText editText;
    private final Button confirmButton;

    public EditInfoDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels; at a density of 2.625 that is 16 × 2.625 = 42 pixels, and the
        // cast drops any fraction.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setId(android.R.id.title);
        titleView.setTextSize(18);
        messageView = new TextView(context);
        messageView.setId(android.R.id.message);
        editText = new EditText(context);
        editText.setId(android.R.id.edit);
        LinearLayout buttons = new LinearLayout(context);
        Button cancelButton = new Button(context);
        cancelButton.setId(android.R.id.button2);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new CancelClickListener(this));
        confirmButton = new Button(context);
        confirmButton.setId(android.R.id.button1);
        confirmButton.setText("确定");
        // A width of 0 with weight 1 on both buttons splits the row evenly, whatever the length of
        // their text.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(titleView);
        layout.addView(messageView);
        layout.addView(editText);
        layout.addView(buttons);
        setContentView(layout);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public EditText getEditText() {
        return editText;
    }

    public void setInputText(String text) {
        editText.setText(text);
        // Moves the cursor to the end of the new text so typing continues after it rather than at
        // the start.
        editText.setSelection(editText.getText().length());
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    private static class CancelClickListener implements View.OnClickListener {
        private final EditInfoDialog dialog;

        CancelClickListener(EditInfoDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /** 不显示说明文字 */
    public void hideMessageView() {
        messageView.setVisibility(View.GONE);
    }

    /** 显示输入框 */
    public void showInputView() {
        // The field is visible from construction, so this only undoes a visibility change made
        // elsewhere.
        editText.setVisibility(View.VISIBLE);
    }
}
