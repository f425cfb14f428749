/*
 * One entry in a material group: a server file, a pending upload, or a trailing placeholder, told
 * apart by state and fileType. Most fields are plain mutable properties filled in by whoever
 * builds the entry. MaterialFileDb.insert reads the customer, group, name, path, type, state, time
 * and origin from it. A pending file also holds the UploadTask that carries its upload.
 */
package com.product.yiqianzhuang.activity.customermanager.model;

import com.product.yiqianzhuang.activity.upload.internal.UploadTask;

import java.io.File;

/**
 * 客户材料分组里的一项：服务器上的文件（state 0）、刚选的等待上传的文件（state 8），或列表末尾的
 * 占位项（state -1：fileType 1为“查看更多”，fileType 2为“添加材料”）。刚选的文件的fileType按扩展名：
 * 0图片、3 doc、4 pdf、5压缩包、6其他。
 */
public class MaterialFile {

    /** 上传这个文件时用的线程数，占位项为0 */
    private final int threadNum;
    private String customerId;
    private int groupId;
    private int fileType;
    private int state;
    private String fileName;
    private String originalName;
    private String inputName;
    private String url;
    private String localUrl;
    /**
     * Stored as an INTEGER column by MaterialFileDb.
     */
    private long createTime;
    /**
     * The File object and the localUrl string are set separately, and this class does not keep
     * them in step.
     */
    private File file;
    /**
     * MaterialFileDb writes this flag as 1 for true and 0 for false.
     */
    private boolean fromCustomerDetail;
    /** 等待上传的文件交给上传队列的任务 */
    private UploadTask task;

    /**
     * threadNum is fixed for the object's lifetime; this class offers no accessor for it.
     */
    public MaterialFile(int threadNum) {
        this.threadNum = threadNum;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    /** 用户给文件起的名字（带扩展名），没有时为null */
    public String getInputName() {
        return inputName;
    }

    public void setInputName(String inputName) {
        this.inputName = inputName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isFromCustomerDetail() {
        return fromCustomerDetail;
    }

    public void setFromCustomerDetail(boolean fromCustomerDetail) {
        this.fromCustomerDetail = fromCustomerDetail;
    }

    public UploadTask getTask() {
        return task;
    }

    public void setTask(UploadTask task) {
        this.task = task;
    }
}
