/*
 * Adds a clear button to an EditText: a right compound drawable that appears only while the field
 * has focus and holds text. Releasing a touch over it empties the field. init takes the drawable
 * from the layout's right slot, or falls back to a bundled icon, then registers the view as its
 * own focus and text listener. Those callbacks toggle the icon through setClearIconVisible, which
 * leaves the other three compound drawables in place.
 */
package com.product.yiqianzhuang.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.product.yiqianzhuang.R;

/**
 * edittext with clear and search
 */
public class ClearSearchEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

    /**
     * drawable to clear text
     */
    private Drawable clearIcon;

    public ClearSearchEditText(Context context) {
        this(context, null);
    }

    public ClearSearchEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearSearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        //if know drawableLeft resource，use getCompoundDrawables()[0];
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.icon_close);
        }
        // Bounds must be set by hand because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, draws each drawable at its existing bounds.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        //when text is empty ,clear icon show gone
        setClearIconVisible(false);
        //set the listener of  EditText focus-change
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The right slot is non-null only while the icon is shown, so a hidden icon cannot be
        // tapped.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The hit area is the icon's width to the left of the right padding, across the
                // full height. For example, width 300, padding 10 and icon 40 make x from 250 to
                // 290 clear the text.
                boolean touchable = event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    setText("");
                }
            }
        }
        // The event still reaches super after clearing, so normal cursor and focus handling runs
        // as well.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * show or hide clear icon
     *
     * @param visible
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        setClearIconVisible(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
