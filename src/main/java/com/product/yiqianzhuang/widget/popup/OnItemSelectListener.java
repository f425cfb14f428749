package com.product.yiqianzhuang.widget.popup;

/**
 * 选项框选中一项的监听
 */
public interface OnItemSelectListener {

    /** position为选中项的下标 */
    void onItemClick(int position);
}
