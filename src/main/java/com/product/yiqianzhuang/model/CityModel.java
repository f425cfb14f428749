/*
 * Holds one city, province or district entry as a serializable value: its id and name, its parent
 * entry's id and name, and a group label. An instance is either built empty and filled through
 * setters, or built from an id and a name alone.
 */
package com.product.yiqianzhuang.model;

import java.io.Serializable;

/**
 * 城市（省、市、区县）信息
 */
public class CityModel implements Serializable {

    /**
     * id and name are public and also have getters and setters; direct field access and the
     * accessors read and write the same values.
     */
    public String id;
    public String name;
    private String parentId;
    private String parentName;
    /** 分组：城市拼音首字母，热门城市为"热门" */
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public CityModel() {
    }

    public CityModel(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
