/*
 * Shrinks the text of a TextView when it contains a Chinese character and is longer than five
 * characters. autoSizeText runs after every text change and every size change, checking each
 * character with AppConfig2.isChineseChar. It lowers the size from 13, one step for each further
 * five characters, and never goes below 10.
 */
package com.product.yiqianzhuang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.product.yiqianzhuang.utility.AppConfig2;

public class CustomeTextView extends TextView {
    private static float defaultMinTextSize = 10f;
    private float minTextSize;
    private static float defaultMaxTextSize = 13f;
    private float maxTextSize;

    public CustomeTextView(Context context) {
        super(context);
        initSizes();
    }

    public CustomeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes();
    }

    public CustomeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSizes();
    }

    private void initSizes() {
        maxTextSize = defaultMaxTextSize;
        minTextSize = defaultMinTextSize;
    }

    /**
     * 控制TextView中字体的大小
     * @param text
     * @param textWidth
     */
    private void autoSizeText(String text, int textWidth) {

        if (containsChinese(text.toCharArray())&&text.length()>5){
            // Example: 12 characters give i = (12 - 5) / 5 = 1 and a size of 13 - 1 - 1 = 11; from
            // 15 characters on, the size is clamped to 10.
            int i=(text.length()-5)/5;
            float size = maxTextSize - i-1;
            // setTextSize here uses the default unit, scaled pixels. Text with no Chinese
            // character keeps whatever size it already has.
            setTextSize(size <= minTextSize ? minTextSize : size);
        }
    }

    private boolean containsChinese(char[] cs){
        for (int i=0;i<cs.length;i++){
            if (AppConfig2.isChineseChar(cs[i])){
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        String text = getText().toString();
        autoSizeText(text, w);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        autoSizeText(getText().toString(), getWidth());
    }

}
