/*
 * Serializable detail tag holding an id, a name, a type code and the chosen value; name and value
 * start as empty strings, so an unfilled tag reads "" rather than null. The three-argument
 * constructor leaves value empty for the user's choice, and name is the only field without a
 * setter.
 */
package com.product.yiqianzhuang.model;

import java.io.Serializable;

/**
 * 二级标签（材料的明细）：id、名称、类型（0、1、2、4 选一个值，5 可选多个值，交给服务器时每个值是一个类型3的明细）和选中的值。
 */
public class TagItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int tagId;
    private String name = "";
    private int type;
    private String value = "";

    public TagItem() {
    }

    public TagItem(int tagId, String name, int type) {
        this.tagId = tagId;
        this.name = name;
        this.type = type;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
