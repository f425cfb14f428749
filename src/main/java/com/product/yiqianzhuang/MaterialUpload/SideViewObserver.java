package com.product.yiqianzhuang.MaterialUpload;

/**
 * Discription: 观察者  侧边栏
 */

public interface SideViewObserver {
    // 更新上传进度
    void updateProgress();

    // 新增一条上传任务
    void addNewUploadTask(Object data);

    // 一条上传任务已经结束
    void updateSucceed(Object data);

    // 全部上传结束
    void updateAllSucceed(Object data);
}
