/*
 * Mutable record of one upload: the local file and its size, where it goes (order fields or
 * customer fields), and the progress kept by the upload queue. The queue moves status from waiting
 * to uploading to finished or failed, counts retries against maxRetries and adds sent bytes to
 * uploadedSize. getStatusText turns that state into the line shown in the upload list.
 */
package com.product.yiqianzhuang.activity.upload.internal;

/**
 * 一项上传任务：一个本地文件，传给订单（orderId、材料类型、分类）或客户（customerId、文件类型），
 * 以及它的上传状态和进度
 */
public class UploadTask {

    /**
     * Used as the denominator for the percentage; a size of 0 or less shows 0%.
     */
    private long fileSize;
    private String filePath;
    private String materialName;
    private int orderFileTypeId;
    private int orderId;
    private int tag;
    private String tagName;
    /** 5为订单材料 */
    private int taskType;
    /**
     * Destination address, handed unchanged to the uploader.
     */
    private String uploadUrl;
    /** 0等待上传、1上传中、2上传完成、3上传失败 */
    private int status;
    private String customerId;
    private int fileType;
    /** 失败后最多重传的次数 */
    private int maxRetries;
    /**
     * Number of failed attempts already retried. The queue compares it with maxRetries before
     * putting the task back to waiting.
     */
    private int retries;
    private long uploadedSize;
    /**
     * Starts empty so getStatusText can test its length. The queue stores the failure reason here
     * once retries run out.
     */
    private String failMessage = "";

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public int getOrderFileTypeId() {
        return orderFileTypeId;
    }

    public void setOrderFileTypeId(int orderFileTypeId) {
        this.orderFileTypeId = orderFileTypeId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    /** 本次上传已传出的字节数 */
    public void setUploadedSize(long uploadedSize) {
        this.uploadedSize = uploadedSize;
    }

    public long getUploadedSize() {
        return uploadedSize;
    }

    public void setFailMessage(String failMessage) {
        this.failMessage = failMessage;
    }

    /** 列表中显示的状态，如“上传中 45%” */
    public String getStatusText() {
        switch (status) {
            case 0:
                return "等待上传";
            case 1:
                // The percentage is an integer, capped at 100 in case the reported bytes exceed
                // the size. For example, 900 of 2000 bytes gives 900*100/2000 = 45, shown as 上传中
                // 45%.
                return "上传中 " + (fileSize > 0 ? Math.min(100, uploadedSize * 100 / fileSize) : 0) + "%";
            case 2:
                return "上传完成";
            default:
                // Any status other than 0, 1 or 2 is shown as a failure, with the reason appended
                // when one was stored.
                return failMessage.length() == 0 ? "上传失败" : "上传失败：" + failMessage;
        }
    }
}
