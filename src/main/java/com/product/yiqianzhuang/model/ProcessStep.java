/*
 * One step of an order process, a title and a description, both null until their setters run.
 */
package com.product.yiqianzhuang.model;

/**
 * 订单处理流程中的一步
 */
public class ProcessStep {

    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
