/*
 * Wraps EditInfoDialog for entering a loan amount. Callers switch the edit box to decimal input
 * and call setupButtons to attach the watcher, so the confirm button follows the text. They also
 * set the title and show the keyboard.
 */
package com.product.yiqianzhuang.activity.uploadmaterial;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;

import com.product.yiqianzhuang.widget.dialog.EditInfoDialog;

/**
 * 贷款金额输入框：提交审核前填写订单的贷款金额（万元）
 */
public class AmountInputDialog extends EditInfoDialog {

    public AmountInputDialog(Context context) {
        super(context);
    }

    /** 只能输入数字和小数点，不显示说明文字 */
    public void enableAmountInput() {
        hideMessageView();
        // Numeric keyboard with a decimal point. Signs cannot be typed because the signed flag is
        // absent.
        getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        getEditText().setHint("贷款金额（万元）");
    }

    /** 确定按钮只在填了金额时可点 */
    public void setupButtons() {
        getEditText().addTextChangedListener(new AmountWatcher(this));
        // Runs once at setup, so the button matches any text already present and not only after
        // the first edit.
        updateConfirmButton();
    }

    public void setTitleText(String title) {
        getTitleView().setText(title);
    }

    void updateConfirmButton() {
        // Empty text, or text of only spaces, keeps the button disabled; for example "  " trims to
        // length 0. The button is found by the platform id button1.
        findViewById(android.R.id.button1).setEnabled(getEditText().getText().toString().trim().length() > 0);
    }

    private static class AmountWatcher implements TextWatcher {
        private final AmountInputDialog dialog;

        AmountWatcher(AmountInputDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-evaluated after every edit, deletions included.
            dialog.updateConfirmButton();
        }
    }

    /** 输入框取得焦点并弹出键盘 */
    public void showKeyboard() {
        getEditText().requestFocus();
        // Asks the window to show the soft keyboard.
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
