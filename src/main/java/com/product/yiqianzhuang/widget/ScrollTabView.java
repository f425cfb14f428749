/*
 * Draws a tab indicator: a one-pixel base line along the bottom edge, and a full-height bar over
 * the slot of the current tab, with the width split evenly into tabNum slots. Each setter stores
 * its value and calls invalidate so that onDraw repaints with it.
 */
package com.product.yiqianzhuang.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 标签页下方的指示条：宽度等分为tabNum份，在当前标签下画一条横线
 */
public class ScrollTabView extends View {

    private final Paint linePaint = new Paint();
    private final Paint basePaint = new Paint();
    private int tabNum = 1;
    private int currentNum;

    public ScrollTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFF1E88E5);
        basePaint.setColor(0xFF1E88E5);
    }

    public void setTabNum(int tabNum) {
        // Clamped to at least one so the slot width computed in onDraw stays finite.
        this.tabNum = Math.max(1, tabNum);
        invalidate();
    }

    public void setCurrentNum(int currentNum) {
        this.currentNum = currentNum;
        invalidate();
    }

    /** lineColor为当前标签下的横线颜色，baseColor为底边细线颜色 */
    public void setColors(int lineColor, int baseColor) {
        linePaint.setColor(lineColor);
        basePaint.setColor(baseColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float tabWidth = (float) getWidth() / tabNum;
        canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), basePaint);
        // With a width of 300 pixels and three tabs, each slot is 100 wide, so tab 1 fills x from
        // 100 to 200.
        canvas.drawRect(tabWidth * currentNum, 0, tabWidth * (currentNum + 1), getHeight(), linePaint);
    }
}
