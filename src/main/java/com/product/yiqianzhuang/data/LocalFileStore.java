/*
 * Keeps a list of locally added material files for each order and category in a private
 * SharedPreferences file, one JSON array string per key "orderId_tag". saveFile reads the current
 * array, appends one row and writes it back; loadFiles rebuilds MaterialFile objects from the
 * rows. Each getInstance call returns a new object, but all instances share the same preferences
 * file, so the state lives in the file rather than the object.
 */
package com.product.yiqianzhuang.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.product.yiqianzhuang.activity.uploadmaterial.MaterialFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * 提交申请材料页在本机加入的材料文件，按订单和分类保存，页面再打开时仍列出
 */
public class LocalFileStore {

    private final SharedPreferences preferences;

    private LocalFileStore(Context context) {
        // Using the application context keeps the store from holding on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences("local_material_files", Context.MODE_PRIVATE);
    }

    public static LocalFileStore getInstance(Context context) {
        return new LocalFileStore(context);
    }

    /** 订单一个分类中本机加入的文件 */
    public ArrayList<MaterialFile> loadFiles(int tag, int orderId) {
        ArrayList<MaterialFile> files = new ArrayList<MaterialFile>();
        // The key is the order id then the tag, as in saveFile: order 1024 with tag 3 reads
        // "1024_3".
        JSONArray rows = rows(orderId + "_" + tag);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            // Missing fields read as 0 or an empty string.
            MaterialFile file = new MaterialFile(row.optInt("itemType"));
            file.setFile(new File(row.optString("path")));
            file.setFileName(row.optString("fileName"));
            file.setTitle(row.optString("fileName"));
            file.setSourcePath(row.optString("sourcePath"));
            file.setLocalUrl("file:///" + row.optString("path"));
            file.setThumbUrl("file:///" + row.optString("path"));
            // Sort order, tag and order id are not stored: the tag and order id come from the
            // arguments, and the sort order is fixed at 8.
            file.setSortOrder(8);
            file.setTag(tag);
            file.setOrderId(orderId);
            file.setGroupName(row.optString("groupName"));
            file.setCreateTime(row.optLong("createTime"));
            files.add(file);
        }
        return files;
    }

    public void saveFile(MaterialFile file) {
        String key = file.getOrderId() + "_" + file.getTag();
        JSONArray rows = rows(key);
        try {
            // put returns the same JSONObject, which lets the fields be chained; getFile() must
            // not be null here.
            rows.put(new JSONObject()
                    .put("itemType", file.getItemType())
                    .put("path", file.getFile().getPath())
                    .put("fileName", file.getFileName())
                    .put("sourcePath", file.getSourcePath())
                    .put("groupName", file.getGroupName())
                    .put("createTime", file.getCreateTime()));
        } catch (JSONException e) {
            // If building the row fails, nothing is written and the stored list stays as it was.
            return;
        }
        // commit writes to disk before returning.
        preferences.edit().putString(key, rows.toString()).commit();
    }

    private JSONArray rows(String key) {
        try {
            // A missing key defaults to an empty array, and stored text that cannot be parsed also
            // yields an empty array instead of an exception.
            return new JSONArray(preferences.getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
