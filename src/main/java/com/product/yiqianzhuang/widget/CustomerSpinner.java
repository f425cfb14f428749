/*
 * Spinner with a helper that fills it from a text-array resource. setTextArrayAdapter reads the
 * array and sets a TextArrayAdapter, which uses the same black-text layout for the selected item
 * and for the dropdown rows.
 */
package com.product.yiqianzhuang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.product.yiqianzhuang.R;

public class CustomerSpinner extends Spinner {

    public CustomerSpinner(Context context){
        super(context);
    }

    public CustomerSpinner(Context context, int mode){
        super(context, mode);
    }

    public CustomerSpinner(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public void setTextArrayAdapter(Context context, int resource){
        // getTextArray keeps any styling in the strings, and the adapter shows the CharSequence
        // items as they are.
        CharSequence [] array = context.getResources().getTextArray(resource);
        ArrayAdapter<CharSequence> arrayAdapter = new TextArrayAdapter(this, context,R.layout.black_text_layout, array,context);
        this.setAdapter(arrayAdapter);
    }

    /**
     * 文字数组的下拉项，选中项和下拉列表都用黑色文字的布局
     */
    private static class TextArrayAdapter extends ArrayAdapter<CharSequence> {
        TextArrayAdapter(CustomerSpinner spinner, Context context, int resource, CharSequence[] objects, Context themeContext) {
            super(context, resource, objects);
            setDropDownViewResource(resource);
        }
    }
}
