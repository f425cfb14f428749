/*
 * Flips a view between VISIBLE and GONE and reports which state it chose, so the caller can
 * restyle the label to match.
 */
package com.product.yiqianzhuang.utility;

import android.view.View;
import android.widget.TextView;

/**
 * 控件工具
 */
public class ViewUtil {

    /**
     * 展开或收起标签下的内容：显示着的收起，收起的显示
     *
     * @param content 标签下的内容，为null时不动
     * @param label   标签（它的背景由调用者按返回值换）
     * @return 内容收起了（或没有内容）为true，展开了为false
     */
    public static boolean toggleVisibility(View content, TextView label) {
        if (content == null) {
            return true;
        }
        // INVISIBLE counts as not visible, so an INVISIBLE view becomes VISIBLE; GONE also frees
        // the view's layout space.
        boolean collapse = content.getVisibility() == View.VISIBLE;
        content.setVisibility(collapse ? View.GONE : View.VISIBLE);
        return collapse;
    }
}
