package com.product.yiqianzhuang.network;

/**
 * 文件上传的进度和结果（在上传线程中调用）
 */
public interface UploadCallback {

    /** 已上传的百分比 */
    void onUploadProgress(int progress);

    /** 服务器已回答：errcode为回答的resultCode(0为成功)，message为回答的消息 */
    void onUploadSuccess(int errcode, String message);

    /** 没有得到服务器的回答：errCode为HTTP状态码，文件读不出或连不上时为-1 */
    void onUploadFailed(int errCode);
}
