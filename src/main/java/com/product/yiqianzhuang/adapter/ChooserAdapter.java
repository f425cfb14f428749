/*
 * Converts a list of option texts to an array and passes it to StringListAdapter's constructor.
 */
package com.product.yiqianzhuang.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 弹出选项框的文字选项
 */
public class ChooserAdapter extends StringListAdapter {

    public ChooserAdapter(ArrayList<String> items, Context context) {
        super(items.toArray(new String[0]), context);
    }
}
