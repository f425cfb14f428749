/*
 * A popup holding a single list, made focusable and touchable outside so that a tap outside it
 * closes it. setBackgroundColor wraps a plain color in a drawable for the popup.
 * setOnItemSelectListener replaces the list's click listener with one that closes the popup and
 * then passes on the tapped position.
 */
package com.product.yiqianzhuang.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 弹出的选项列表；点在外面即关闭
 */
public class ChooserPopupWindow extends PopupWindow {

    private final ListView listView;

    public ChooserPopupWindow(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setId(android.R.id.list);
        setContentView(listView);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setBackgroundColor(int color) {
        // Any earlier background is replaced; the color is used as it is, alpha included.
        setBackgroundDrawable(new ColorDrawable(color));
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /** 选中一项：关闭弹框，把下标交给监听者 */
    public void setOnItemSelectListener(OnItemSelectListener listener) {
        // Replaces any listener set through setOnItemClickListener, because the list keeps only
        // one.
        listView.setOnItemClickListener(new SelectClickListener(this, listener));
    }

    private static class SelectClickListener implements AdapterView.OnItemClickListener {
        private final ChooserPopupWindow popup;
        private final OnItemSelectListener listener;

        SelectClickListener(ChooserPopupWindow popup, OnItemSelectListener listener) {
            this.popup = popup;
            this.listener = listener;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
            // Closes before notifying, so the popup is already gone when the listener acts on the
            // choice.
            popup.dismiss();
            listener.onItemClick(position);
        }
    }
}
