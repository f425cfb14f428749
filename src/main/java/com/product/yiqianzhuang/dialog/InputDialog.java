package com.product.yiqianzhuang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 文件命名框：标题、名称输入框和其后的扩展名；确定由调用者处理，取消关闭
 */
public class InputDialog extends Dialog {

    private final TextView titleView;
    private final EditText editText;
    private final TextView suffixView;
    private final Button confirmButton;

    public InputDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setId(android.R.id.title);
        titleView.setTextSize(18);
        LinearLayout inputRow = new LinearLayout(context);
        editText = new EditText(context);
        editText.setId(android.R.id.edit);
        editText.setSingleLine(true);
        suffixView = new TextView(context);
        suffixView.setId(android.R.id.text2);
        inputRow.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        inputRow.addView(suffixView);
        LinearLayout buttons = new LinearLayout(context);
        Button cancelButton = new Button(context);
        cancelButton.setId(android.R.id.button2);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new CancelClickListener(this));
        confirmButton = new Button(context);
        confirmButton.setId(android.R.id.button1);
        confirmButton.setText("确定");
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(titleView);
        layout.addView(inputRow);
        layout.addView(buttons);
        setContentView(layout);
    }

    public EditText getEditText() {
        return editText;
    }

    /** 输入框取得焦点并全选其中的名称，弹出键盘 */
    public void requestInputFocus() {
        editText.requestFocus();
        editText.selectAll();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /** 名称后面显示的扩展名，如“.jpg” */
    public void setSuffix(String suffix) {
        suffixView.setText(suffix);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    private static class CancelClickListener implements View.OnClickListener {
        private final InputDialog dialog;

        CancelClickListener(InputDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }
}
