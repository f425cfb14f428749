/*
 * Backs a selectable list of customer files, each row a JSONObject from the server. Pages arrive
 * through setData, which either replaces the rows or appends them. Selection is a separate list of
 * ids that row taps toggle. Each change calls notifyDataSetChanged, so getView redraws the name,
 * the date and size line, and the check mark.
 */
package com.product.yiqianzhuang.activity.customermanager;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.product.yiqianzhuang.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户文件的列表：每行为服务器给的一个文件（id、fileName、fileSize、createTime），点一行选中或取消，选中的行打勾
 */
public class FileListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList files;
    /**
     * Ids of the selected files. toggleSelection stores them as Long, and setSelectedIds stores
     * the caller's list itself, so later changes through either reference are shared.
     */
    private List selectedIds = new ArrayList();

    public FileListAdapter(Context context, ArrayList files) {
        this.context = context;
        this.files = files;
    }

    /** 选中的文件的id，按选中的先后 */
    public List getSelectedIds() {
        return selectedIds;
    }

    /** 第一页（replace为true）换掉原有的行，其后的页接在后面 */
    public void setData(JSONArray rows, boolean replace) {
        if (replace) {
            files.clear();
        }
        for (int i = 0; i < rows.length(); i++) {
            files.add(rows.optJSONObject(i));
        }
        notifyDataSetChanged();
    }

    /** 换上（replace为true）或接上一页文件 */
    public void setData(ArrayList data, boolean replace) {
        // Skipping the copy when data is the adapter's own list matters: otherwise clear() would
        // empty the source before addAll and every row would be lost.
        if (data != files) {
            if (replace) {
                files.clear();
            }
            files.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        files.clear();
        notifyDataSetChanged();
    }

    /** 选中的文件的id */
    public void setSelectedIds(List selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    /** 选中或取消第position行 */
    public void toggleSelection(int position) {
        Long id = ((JSONObject) files.get(position)).optLong("id");
        // Because id is a boxed Long, this calls remove(Object) and not remove(int index). One
        // call both unselects and reports whether the id was present. For example, tapping the row
        // with id 7 twice adds 7 and then removes it.
        if (!selectedIds.remove(id)) {
            selectedIds.add(id);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_material, parent, false);
        // Missing fields fall back to defaults: an empty name, createTime 0 (formatted as the
        // epoch, read as milliseconds) and size 0.
        JSONObject file = (JSONObject) files.get(position);
        ((TextView) view.findViewById(R.id.item_title)).setText(file.optString("fileName"));
        ((TextView) view.findViewById(R.id.item_info)).setText(DateFormat.format("yyyy-MM-dd HH:mm", file.optLong("createTime"))
                + "  " + Formatter.formatShortFileSize(context, file.optLong("fileSize")));
        // Both the long value and the raw id object are checked, so a row counts as selected
        // whether the list holds Longs or ids in whatever type the JSON object holds.
        boolean selected = selectedIds.contains(file.optLong("id")) || selectedIds.contains(file.opt("id"));
        view.findViewById(R.id.item_icon).setVisibility(selected ? View.VISIBLE : View.GONE);
        return view;
    }
}
