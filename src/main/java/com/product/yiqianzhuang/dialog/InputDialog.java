/*
 * Extends EditInfoDialog by moving its edit text into a horizontal row with a suffix label on the
 * right, and adds setters for the title and the suffix.
 */
package com.product.yiqianzhuang.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.product.yiqianzhuang.widget.dialog.EditInfoDialog;

/**
 * 给文件起名的对话框：输入框右边显示文件的扩展名，确定由调用者处理，取消关闭
 */
public class InputDialog extends EditInfoDialog {

    private final TextView suffixView;

    public InputDialog(Context context) {
        super(context);
        hideMessageView();
        EditText editText = getEditText();
        // The edit text's index is kept so the new row takes its exact place among its siblings.
        ViewGroup parent = (ViewGroup) editText.getParent();
        int index = parent.indexOfChild(editText);
        // A view must leave its parent before it can be added to another, so removing it here lets
        // the row take it.
        parent.removeView(editText);
        LinearLayout row = new LinearLayout(context);
        // Width 0 with weight 1 lets the input take whatever space the suffix label leaves.
        row.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        suffixView = new TextView(context);
        suffixView.setId(android.R.id.text2);
        row.addView(suffixView);
        parent.addView(row, index);
    }

    public void setTitleText(String title) {
        getTitleView().setText(title);
    }

    /** 扩展名（带点，如.jpg） */
    public void setSuffix(String suffix) {
        suffixView.setText(suffix);
    }

    /** 选中输入框里的文字，以便直接改写 */
    public void initInput() {
        getEditText().requestFocus();
        getEditText().selectAll();
    }
}
