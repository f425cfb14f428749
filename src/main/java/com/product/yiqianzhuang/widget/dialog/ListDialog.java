/*
 * A dialog with no title that shows strings as single-choice rows. A tapped row goes to the
 * listener, which decides when to close the dialog. setConfirmButton rewraps the list with a
 * button beneath it, for flows where the choice is made first and confirmed afterwards.
 */
package com.product.yiqianzhuang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 选项列表对话框：列出文字选项，点选一项时交给监听者（由监听者关闭对话框）
 */
public class ListDialog extends Dialog {

    private final ListView listView;

    public ListDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        listView = new ListView(context);
        listView.setId(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setContentView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setItems(String[] items) {
        // Each call replaces the adapter, so the rows always show the latest array and any earlier
        // checked state is lost.
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, items));
    }

    /** 标出已选的一项 */
    public void setSelection(int position) {
        // setItemChecked marks the radio button, while setSelection only scrolls the row into
        // view, so both are needed.
        listView.setItemChecked(position, true);
        listView.setSelection(position);
    }

    /** 点选一项时调用，position为选项的下标 */
    public void setOnItemSelectedListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /** 在选项下加一个确认按钮：先点选一项再点它，由监听者读出列表（id为android.R.id.list）中选中的一项并关闭对话框 */
    public void setConfirmButton(String text, android.view.View.OnClickListener listener) {
        android.widget.LinearLayout layout = new android.widget.LinearLayout(getContext());
        layout.setOrientation(android.widget.LinearLayout.VERTICAL);
        ((ViewGroup) listView.getParent()).removeView(listView);
        layout.addView(listView);
        android.widget.Button button = new android.widget.Button(getContext());
        button.setId(android.R.id.button1);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
        setContentView(layout);
    }
}
