/*
 * Draws a vertical index strip of "#" and A to Z, and turns touches on it into letter selections.
 * dispatchTouchEvent maps the touch's y position to one of 27 equal bands and reports that letter
 * to the registered listener. It also shows the letter in the TextView passed to setShowLetter and
 * records the band in selectedIndex. Lifting or cancelling the touch hides that TextView and
 * resets the selection. onDraw centres each letter horizontally in its band.
 */
package com.product.yiqianzhuang.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.product.yiqianzhuang.R;

public class CityNavigation extends View {

    private String[] letters = new String[]{"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * -1 means no band is under the finger.
     */
    private int selectedIndex = -1;
    private Paint letterPaint;
    private TextView showLetterView;
    OnTouchingLetterChangedListener letterChangedListener;

    public CityNavigation(Context context) {
        super(context);
        init();
    }

    public CityNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CityNavigation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        letterPaint = new Paint();
        letterPaint.setAntiAlias(true);
        // This size is in raw pixels, because Paint text sizes are not scaled by density.
        letterPaint.setTextSize(22);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean isTouching = true;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            showLetterView.setVisibility(View.GONE);
            selectedIndex = -1;
            invalidate();
        } else {
            float y = event.getY();
            // Touches above or below the view hide the popup letter and return false; the range
            // check also keeps index below letters.length.
            if (y >= 0 && y < getHeight()) {
                // Example: with a height of 540, y = 110 gives 110 / 540 * 27 = 5.5, so index 5
                // and the letter "E".
                final int index = (int) (y / getHeight() * letters.length);
                if (null != letterChangedListener) {
                    letterChangedListener.onTouchingLetterChanged(letters[index]);
                }
                showLetterView.setText(letters[index]);
                showLetterView.setVisibility(View.VISIBLE);
                selectedIndex = index;
                invalidate();
            } else {
                showLetterView.setVisibility(View.GONE);
                isTouching = false;
            }
        }
        return isTouching;
    }

    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int width = getWidth();
        // Integer division gives each band height / 27 px. Letter i sits on a baseline at the
        // bottom of its band, so any remainder stays blank below the last letter.
        final int singleHeight = height / letters.length;
        for (int i = 0; i < letters.length; i++) {
            letterPaint.setColor(this.getResources().getColor(R.color.main_color));
            final float txtSize = letterPaint.measureText(letters[i]);
            canvas.drawText(letters[i], (width / 2) - (txtSize / 2), singleHeight * i + singleHeight, letterPaint);
        }
        super.onDraw(canvas);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        letterChangedListener = onTouchingLetterChangedListener;
    }

    public void setShowLetter(TextView showLetter) {
        showLetterView = showLetter;
    }

    /**
     * 触摸字母导航时回调，参数为触到的字母
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }
}
