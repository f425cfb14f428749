package com.product.yiqianzhuang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
	  public MyGridView(Context context) {
	     super(context);
	  }
	          
	  public MyGridView(Context context, AttributeSet attrs) {
	     super(context, attrs);
	  }
	          
	  public MyGridView(Context context, AttributeSet attrs, int defStyle) {
	     super(context, attrs, defStyle);
	  }
	          
	  // Measure with an unbounded height so the grid shows all its rows inside a scroll view
	  @Override
	  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	     // The top two bits of a MeasureSpec hold the mode, so Integer.MAX_VALUE >> 2 is the
	     // largest size that fits.
	     int mExpandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
	           MeasureSpec.AT_MOST);
	     super.onMeasure(widthMeasureSpec, mExpandSpec);
	  }

}
