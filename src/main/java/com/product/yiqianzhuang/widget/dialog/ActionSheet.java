/*
 * A dialog built in code that sits at the bottom of the window at full width. It holds a list of
 * choices above a cancel button that dismisses it. Callers fill the list with setAdapter and then
 * choose one of two setters. setOnItemClickListener handles clicks and leaves the sheet open.
 * setOnItemSelectListener dismisses the sheet first and passes only the position. The list keeps a
 * single click listener, so whichever setter runs last wins.
 */
package com.product.yiqianzhuang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 从底部弹出的选项框：一列选项和一个取消按钮。选中一项后由监听者决定是否关闭。
 */
public class ActionSheet extends Dialog {

    private final ListView listView;

    public ActionSheet(Context context) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        listView = new ListView(context);
        listView.setId(android.R.id.list);
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button cancel = new Button(context);
        cancel.setId(android.R.id.button2);
        cancel.setText("取消");
        cancel.setOnClickListener(new CancelClickListener(this));
        layout.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The transparent background removes the default dialog frame so that the white layout
        // shows edge to edge. setLayout widens the window to the full screen width, which a dialog
        // does not take by default.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    private static class CancelClickListener implements View.OnClickListener {
        private final ActionSheet sheet;

        CancelClickListener(ActionSheet sheet) {
            this.sheet = sheet;
        }

        @Override
        public void onClick(View v) {
            sheet.dismiss();
        }
    }

    /** 选中一项时关闭选项框，再把选项的下标交给监听者 */
    public void setOnItemSelectListener(com.product.yiqianzhuang.widget.popup.OnItemSelectListener listener) {
        listView.setOnItemClickListener(new SelectClickListener(this, listener));
    }

    private static class SelectClickListener implements AdapterView.OnItemClickListener {
        private final ActionSheet sheet;
        private final com.product.yiqianzhuang.widget.popup.OnItemSelectListener listener;

        SelectClickListener(ActionSheet sheet, com.product.yiqianzhuang.widget.popup.OnItemSelectListener listener) {
            this.sheet = sheet;
            this.listener = listener;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Dismisses before notifying, so the sheet is already closing when the listener acts
            // on the position.
            sheet.dismiss();
            listener.onItemClick(position);
        }
    }
}
