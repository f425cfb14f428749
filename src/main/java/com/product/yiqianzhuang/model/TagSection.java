/*
 * Serializable material section whose id, name and selected-values text are fixed at construction,
 * while its list of detail tags can be replaced. getId and getSectionId return the same id, and
 * getName and getTitle the same name, so both screens read one pair of fields.
 */
package com.product.yiqianzhuang.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一级标签（一种材料）：id、名称、已选的属性（如"[原件,复印件]"，没有时为空字符串）和它的二级标签（TagItem）。
 * 确认材料清单页用id/名称，材料明细页用sectionId/标题称呼同样的两项。
 */
public class TagSection implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int id;
    private final String name;
    private final String selectedValues;
    /**
     * A raw ArrayList that is stored and returned as given, not copied, so edits to the list from
     * getItems change this section.
     */
    private ArrayList items;

    public TagSection(int id, String name, String selectedValues, ArrayList items) {
        this.id = id;
        this.name = name;
        this.selectedValues = selectedValues;
        this.items = items;
    }

    public int getId() {
        return id;
    }

    public int getSectionId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public String getSelectedValues() {
        return selectedValues;
    }

    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }
}
