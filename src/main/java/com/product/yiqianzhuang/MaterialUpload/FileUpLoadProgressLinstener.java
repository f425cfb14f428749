package com.product.yiqianzhuang.MaterialUpload;

/**
 * Discription: 总任务的 文件上传进度监听器
 */

public interface FileUpLoadProgressLinstener {

    /**
     * 当总任务完成后回调
     */
    public void onUpLoadSucess();

    /**
     * 上传过程中当前部分已上传的大小
     * @param size
     */
    public void onUpLoadSize(int partId,long size);


    /**
     * Called when the whole task fails.
     */
    public void onUpLoadFail();
}
