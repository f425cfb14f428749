/*
 * Reads one material category from server JSON: its tag, whether it has new uncommitted files, and
 * the material types under it. Item is the Parcelable part, so a single type can be passed in an
 * Intent or Bundle while the group itself stays in memory.
 */
package com.product.yiqianzhuang.activity.upload.internal;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 订单材料的一个分类（授权书、身份证明、工作证明……）：分类标记tag、其下的材料类型，以及有没有新上传未提交的材料
 */
public class MaterialGroup {

    private final int tag;
    private final boolean newFile;
    private final ArrayList<Item> items = new ArrayList<Item>();

    public MaterialGroup(JSONObject json) {
        tag = json.optInt("tag");
        // Only the value 1 counts as true. A missing key reads as 0 and so as false.
        newFile = json.optInt("hasNewFile") == 1;
        JSONArray types = json.optJSONArray("items");
        // A missing items array leaves the list empty instead of failing.
        for (int i = 0; types != null && i < types.length(); i++) {
            JSONObject type = types.optJSONObject(i);
            // A missing id becomes 0 and a missing name becomes "".
            items.add(new Item(type.optInt("id"), type.optString("name")));
        }
    }

    public int getTag() {
        return tag;
    }

    /** 该分类下要上传的材料类型 */
    public ArrayList<Item> getItems() {
        // Returns the group's own list, so changes made by the caller show up here.
        return items;
    }

    /** 有上传了还没提交审核的材料 */
    public boolean hasNewFile() {
        return newFile;
    }

    /**
     * 一种材料类型（如身份证、户口本）：上传时的orderFileTypeId和名称
     */
    public static class Item implements Parcelable {

        private final int id;
        private final String name;

        Item(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The id is written first, then the name. CREATOR reads them in that order, so both
            // must change together.
            out.writeInt(id);
            out.writeString(name);
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in.readInt(), in.readString());
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }
}
