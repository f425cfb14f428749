/*
 * A service menu entry: an int icon value and a name, 0 and null until their setters run.
 */
package com.product.yiqianzhuang.model;

/**
 * 服务菜单中的一项：图标和名称
 */
public class ServiceMenuItem {

    private int icon;
    private String name;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
