/*
 * One material category with its id and name. Its list of MaterialFile entries starts empty and is
 * never replaced, so callers add files in place through getFiles.
 */
package com.product.yiqianzhuang.activity.customermanager.model;

import java.util.ArrayList;

/**
 * 客户材料的一个分组（文件的种类，如身份证明）和其中的文件（MaterialFile）
 */
public class MaterialGroup {

    private final int groupId;
    private final String name;
    private final ArrayList files = new ArrayList();

    public MaterialGroup(int groupId, String name) {
        this.groupId = groupId;
        this.name = name;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public ArrayList getFiles() {
        return files;
    }
}
