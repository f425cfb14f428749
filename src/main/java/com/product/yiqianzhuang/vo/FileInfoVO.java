/*
 * Mutable bean with get/set pairs so a JSON mapper can fill it by field name. Keys absent from the
 * reply leave id and status at 0, which is not one of the listed states, and fileName null.
 */
package com.product.yiqianzhuang.vo;

/**
 * 服务器返回的一个资料文件（订单的或客户的），由fastjson按字段名读出
 */
public class FileInfoVO {

    private long id;
    private String fileName;
    private int status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** 订单资料的状态：1已上传、2待审核、3可使用、4已使用 */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
