/*
 * Plain mutable record for one entry in a category list on the material page. itemType says
 * whether the entry is a file or a helper entry, and the other fields describe the file, its order
 * and category, and when it was created. Only itemType is set by the constructor, and everything
 * else stays null or 0 until its setter is called.
 */
package com.product.yiqianzhuang.activity.uploadmaterial;

import java.io.File;

/**
 * 提交申请材料页一个分类中的一项：一个材料文件，或“查看更多”(itemType 1)、“添加”(itemType 2)项。
 * 文件的itemType：0图片、3文档、4 pdf、5压缩包、6其他
 */
public class MaterialFile {

    /**
     * Can change after construction through setItemType, so an entry may switch kind.
     */
    private int itemType;
    private int sortOrder;
    /**
     * file holds a File object, while fileName, sourcePath, localUrl and thumbUrl are separate
     * strings. Nothing here keeps them in step.
     */
    private File file;
    private String fileName;
    private String sourcePath;
    private String title;
    private String localUrl;
    private String thumbUrl;
    private int tag;
    private int orderId;
    private String groupName;
    private long createTime;

    /**
     * Takes only the kind, so helper entries such as the view-more and add items need no file
     * data.
     */
    public MaterialFile(int itemType) {
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
