/*
 * Activity that shows a full-screen guide page and closes when tapped. onCreate sets the layout
 * first, then reads the background resource id from the "resid" intent extra. It then finds the
 * root LinearLayout, applies the background and attaches a click listener that finishes the
 * activity. findViews must run after setContentView, or the lookup returns null.
 */
package com.product.yiqianzhuang.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.product.yiqianzhuang.R;

/**
 * GuideView: 引导页
 */
public class GuideView extends Activity {
    private int resId;
    private LinearLayout layout;

    private void readResId() {
        resId = getIntent().getIntExtra("resid", 0);
    }

    private void findViews() {
        layout = (LinearLayout)findViewById(R.id.layout_guide);
    }

    private void applyBackground() {
        // 0 is the default when the extra is absent; in that case the layout keeps its own
        // background.
        if (resId != 0) {
            layout.setBackgroundResource(resId);
        }
    }

    private void bindClick() {
        layout.setOnClickListener(new GuideClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        readResId();
        findViews();
        applyBackground();
        bindClick();
    }

    /**
     * 点击引导页：关闭
     */
    private static class GuideClickListener implements View.OnClickListener {
        private final GuideView activity;

        GuideClickListener(GuideView activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }
}
