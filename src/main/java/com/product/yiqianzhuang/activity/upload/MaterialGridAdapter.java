/*
 * Grid adapter over its own list of file records, where each cell is a single TextView with the
 * same picture icon above the file name. setData replaces the list for the first page or appends
 * to it for later pages, then refreshes the grid.
 */
package com.product.yiqianzhuang.activity.upload;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.vo.FileInfoVO;

import java.util.ArrayList;

/**
 * 资料网格：每格一个文件的图标和名称
 */
class MaterialGridAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The adapter keeps its own list of entries, so later changes to the list passed to setData do
     * not show until setData is called again.
     */
    private final ArrayList<FileInfoVO> files = new ArrayList<FileInfoVO>();

    MaterialGridAdapter(Context context) {
        this.context = context;
    }

    /** replace为true时换成这些文件（第一页），否则接在后面（后面的页） */
    void setData(ArrayList<FileInfoVO> list, boolean replace) {
        if (replace) {
            files.clear();
        }
        files.addAll(list);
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
        return files.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled TextView is reused, and any other view is replaced by a fresh one. Every
        // property is set again, so reused cells carry nothing over from a previous position.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.upload_material_picture, 0, 0);
        cell.setSingleLine(true);
        // Long names are cut in the middle, which keeps both ends of the name visible.
        cell.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        cell.setText(files.get(position).getFileName());
        return cell;
    }
}
