/*
 * Lists upload tasks from a list it shares with its caller, with one inflated row per task showing
 * category, file name and status text. The row's tag holds its detail view, so a click handler can
 * show or hide that part.
 */
package com.product.yiqianzhuang.activity.upload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.upload.internal.UploadTask;

import java.util.ArrayList;

/**
 * 上传进度列表：每行一个任务，标签为材料分类，其下是文件名和上传状态（行的tag为标签下的这部分，点击行时收起或展开）
 */
class UploadListAdapter extends BaseAdapter {

    /**
     * The list is shared, not copied, and getCount and getView read it live. The owner must call
     * notifyDataSetChanged after changing it, and every element must be an UploadTask.
     */
    private final ArrayList tasks;
    private final Context context;

    UploadListAdapter(ArrayList tasks, Context context) {
        this.tasks = tasks;
        this.context = context;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so all three texts and the tag are rewritten on every call.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_upload_task, parent, false);
        UploadTask task = (UploadTask) tasks.get(position);
        ((TextView) row.findViewById(R.id.item_title)).setText(task.getTagName());
        ((TextView) row.findViewById(R.id.item_name)).setText(task.getMaterialName());
        ((TextView) row.findViewById(R.id.item_status)).setText(task.getStatusText());
        // The tag is the row's own detail view, so a handler given only the row can reach that
        // view without another lookup.
        row.setTag(row.findViewById(R.id.item_detail));
        return row;
    }
}
