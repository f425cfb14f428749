/*
 * Holds the metadata one upload part needs, plus a progress listener that all its callbacks go to.
 * The splitter makes one instance per part of a file, and every instance of the same file carries
 * the same size, create time and part count. The upload task reads the fields to build its request
 * and reports through the four on* methods, which simply forward to the listener.
 * setProgressListener must be called before any on* method, since they call the listener without a
 * null check.
 */
package com.product.yiqianzhuang.MaterialUpload;

/**
 * 上传文件model 多线程分包的时候的模型，多个文件公用一个列表中 上传时候，每个文件的数据会平均分为多个分包同时上传
 */

public class CustomerFilePartModel {
    private String localPath;//本地地址
    private String upLoadPath;//上传地址
    /**
     * The splitter sets this to 0 for every new part.
     */
    private int filePartUpState;//分包上传状态
    private String uploadName;//上传名称
    private long createTime;//创建时间，毫秒时间，多个分包该时间为该文件的创建时间
    private int threadNum;//上传线程总数，多个分包该参数为相同的总分包数
    private long fileSize;//文件大小
    /**
     * Receives every call forwarded by the on* methods below; the splitter installs one per part
     * before the part's task is built.
     */
    private FilePartUpLoadProgressLinstener progressListener;

    //文件类型
    private int fileType;

    public void onUpPartLoadSucess(int threadId) {
        progressListener.onUpPartLoadSucess(threadId);
    }

    public void onUpLoadSucess() {
        progressListener.onUpLoadSucess();
    }

    public void onUpPartLoadFail(int threadId) {
        progressListener.onUpPartLoadFail(threadId);
    }

    /**
     * The task passes the size of the chunk just written, not the running total for the part.
     */
    public void onUpLoadSize(int threadId, long upLength) {
        progressListener.onUpLoadSize(threadId, upLength);
    }


    public void setProgressListener(FilePartUpLoadProgressLinstener progressListener) {
        this.progressListener = progressListener;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getUpLoadPath() {
        return upLoadPath;
    }

    public void setUpLoadPath(String upLoadPath) {
        this.upLoadPath = upLoadPath;
    }

    public int getFilePartUpState() {
        return filePartUpState;
    }

    public void setFilePartUpState(int fileUpState) {
        this.filePartUpState = fileUpState;
    }

    public String getUploadName() {
        return uploadName;
    }

    public void setUploadName(String uploadName) {
        this.uploadName = uploadName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getThreadNum() {
        return threadNum;
    }

    public void setThreadNum(int threadNum) {
        this.threadNum = threadNum;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    //客户ID
    private String customerId;

}
