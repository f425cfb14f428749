package com.product.yiqianzhuang.widget.slidemenu.listener;

/**
 * 上传状态的监听：上传任务的状态改变时（加入、进度、完成、失败）通知
 */
public interface SlideMenuListener {

    /**
     * 可能在上传线程以外的线程调用，监听者自己转到主线程处理
     *
     * @param object Integer，尚未上传完的任务数（等待中和上传中）
     */
    void onStateChanged(Object object);
}
