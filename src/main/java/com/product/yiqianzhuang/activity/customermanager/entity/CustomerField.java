/*
 * Serializable holder for one customer qualification item: its title, its display, item and field
 * types, and the entered or selected values with their bounds.
 */
package com.product.yiqianzhuang.activity.customermanager.entity;

import java.io.Serializable;

/**
 * 客户的一项资质：标题和填写的值。itemType为2的是自定义项，rid为服务器上的记录id（0表示还没保存）。
 */
public class CustomerField implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    /** 1 输入框 */
    private int showType;
    private int itemType;
    private int fieldType;
    /**
     * The value strings start empty rather than null, so getters return "" until a value is
     * assigned. Only inputValue has a setter in this class.
     */
    private String selectedValue = "";
    private String inputValue = "";
    private String minValue = "";
    private String maxValue = "";
    private long rid;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public String getInputValue() {
        return inputValue;
    }

    public void setInputValue(String inputValue) {
        this.inputValue = inputValue;
    }

    public String getMinValue() {
        return minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public long getRid() {
        return rid;
    }
}
