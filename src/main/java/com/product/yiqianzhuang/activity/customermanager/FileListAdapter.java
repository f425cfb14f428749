package com.product.yiqianzhuang.activity.customermanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.product.yiqianzhuang.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表：每行文件名、上传时间和是否选中（选中的为id在所选列表里的文件）
 */
public class FileListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList files;
    private List selectedIds = new ArrayList();

    public FileListAdapter(Context context, ArrayList files) {
        this.context = context;
        this.files = files;
    }

    /** 换上（replace为true）或接上一页文件 */
    public void setData(ArrayList data, boolean replace) {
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
        View view = convertView != null ? convertView : View.inflate(context, R.layout.item_history_file, null);
        JSONObject file = (JSONObject) files.get(position);
        ((TextView) view.findViewById(R.id.tv_filename)).setText(file.optString("fileName"));
        ((TextView) view.findViewById(R.id.tv_filetime)).setText(file.optString("createTime"));
        ((CheckBox) view.findViewById(R.id.cb_file)).setChecked(selectedIds.contains(file.opt("id")));
        return view;
    }
}
