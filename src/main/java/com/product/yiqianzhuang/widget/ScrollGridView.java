/*
 * Adds nothing to MyGridView but the two-argument constructor that layout inflation from XML
 * calls.
 */
package com.product.yiqianzhuang.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在滚动视图里的九宫格：显示全部行，不自己滚动
 */
public class ScrollGridView extends MyGridView {

	public ScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
