/*
 * Holds one upload task: the file's size and paths, the upload URL, the number of part threads and
 * the upload progress. The queue reads uploadState to choose, skip and pause tasks. setUploadSize
 * accumulates the bytes that parts report. getUpLoadPercent, getMaterialFileType and getIconPath
 * work out their values from other fields on each call, so the matching setters are overwritten on
 * the next read.
 */
package com.product.yiqianzhuang.MaterialUpload;

/**
 * Discription: 传给上传文件类的 上传任务
 */

public class CustomerUpLoadTaskModel {
    private long fileSize;                 //文件大小
    private String uploadPath;             //上传路径
    /**
     * Set to 5 for every task the React module creates.
     */
    private int threadNum;        //上传线程的个数
    private String materialName;           //文件名
    private String localFilePath;          //本地文件路径
    private FileUpLoadProgressLinstener progressListener;
    private int uploadState;         //0:刚获取未上传，1:正在上传，2:上传完成，3:上传失败，4:暂停
    /**
     * Comes from the caller and is separate from materialFileType, which is derived from the name.
     */
    private int fileType;
    private double upLoadPercent;                //上传百分比
    /**
     * Running total of bytes reported for this task.
     */
    private long uploadSize;
    private int materialFileType;                   //文件类型
    private String iconPath;
    private String customerId;
    private String tagName;

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    /**
     * materialName must be non-null; a name without a dot is of type 4. The text from the last
     * dot is matched without regard to case, e.g. "Scan.JPG" gives ".jpg" and so 0. The field is
     * recomputed on every call, so a value from setMaterialFileType is overwritten.
     */
    public int getMaterialFileType() {

        int point = materialName.lastIndexOf(".");
        String fileType = point < 0 ? "" : materialName.substring(point, materialName.length()).toLowerCase();
        // 图片格式
        if (fileType.equalsIgnoreCase(".gif")
                || fileType.equalsIgnoreCase(".bmp")
                || fileType.equalsIgnoreCase(".jpeg")
                || fileType.equalsIgnoreCase(".jpg")
                || fileType.equalsIgnoreCase(".png")) {
            materialFileType = 0;
        } else
            // doc格式
            if (fileType.equalsIgnoreCase(".doc")
                    || fileType.equalsIgnoreCase(".docx")) {
                materialFileType = 1;
            } else
                // pdf格式
                if (fileType.equalsIgnoreCase(".pdf")) {
                    materialFileType = 2;
                } else
                    // compress格式
                    if (fileType.equalsIgnoreCase(".tar")
                            || fileType.equalsIgnoreCase(".zip")
                            || fileType.equalsIgnoreCase(".gtar")
                            || fileType.equalsIgnoreCase(".gz")
                            || fileType.equalsIgnoreCase(".rar")) {
                        materialFileType = 3;
                    } else {
                        materialFileType = 4;
                    }

        return materialFileType;
    }

    public String getIconPath() {
        if (getMaterialFileType() == 0) {
            iconPath = "file:///" + localFilePath;
        } else if (getMaterialFileType() == 1) {

        } else if (getMaterialFileType() == 2) {

        } else if (getMaterialFileType() == 3) {

        }

        return iconPath;
    }

    public double getUpLoadPercent() {
        // Example: 250,000 of 1,000,000 bytes gives 25.0. A fileSize of 0 makes the double
        // division yield NaN or Infinity.
        upLoadPercent = (double) (uploadSize * 100) / (double) fileSize;
        return upLoadPercent;
    }

    public long getUploadSize() {
        return uploadSize;
    }

    public void setUploadSize(long uploadSize) {
        // Adds to the total, so calls with 100 and then 200 leave 300.
        this.uploadSize += uploadSize;
    }

    public FileUpLoadProgressLinstener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(FileUpLoadProgressLinstener progressListener) {
        this.progressListener = progressListener;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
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

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public void setUpLoadPercent(double upLoadPercent) {
        // Overwritten by the next getUpLoadPercent.
        this.upLoadPercent = upLoadPercent;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setMaterialFileType(int materialFileType) {
        this.materialFileType = materialFileType;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
}
