package com.product.yiqianzhuang.MaterialUpload;

/**
 * Discription:  文件上传部分的进度监听
 */

public interface FilePartUpLoadProgressLinstener {

    /**
     * 当前部分任务完成后回调
     */
    public void onUpLoadSucess();

    /**
     * 上传过程中当前部分已上传的大小
     * @param size
     */
    public void onUpLoadSize(int partId,long size);

    /**
     * 当子任务上传失败时回调
     */
    public void onUpPartLoadFail(int partId);

    /**
     * 当子任务上传成功时回调
     */
    public void onUpPartLoadSucess(int partId);
}
