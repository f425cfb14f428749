/*
 * Lists follow-up records from the server, each row showing its remark and, when showTime is set,
 * its creation time. setData swaps in a new list and refreshes the view, and getData returns
 * whatever list is currently held.
 */
package com.product.yiqianzhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.product.yiqianzhuang.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 回访记录列表：每行一条回访（服务器返回的JSONObject：remark、createTime）
 */
public class FeedbackListAdapter extends BaseAdapter {

    private ArrayList<JSONObject> tracks;
    private final Context context;
    private final boolean showTime;

    /**
     * @param tracks   回访记录，可为null（没有记录）
     * @param showTime 每行是否显示回访时间
     */
    public FeedbackListAdapter(ArrayList<JSONObject> tracks, Context context, boolean showTime) {
        this.tracks = tracks;
        this.context = context;
        this.showTime = showTime;
    }

    public void setData(ArrayList<JSONObject> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view does not request rows from it.
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_feedback, parent, false);
        // optString gives an empty string for a missing remark or createTime, so such a record
        // shows blank text.
        JSONObject track = tracks.get(position);
        ((TextView) row.findViewById(R.id.item_feedback_content)).setText(track.optString("remark"));
        TextView time = (TextView) row.findViewById(R.id.item_feedback_time);
        time.setText(track.optString("createTime"));
        // Visibility is set on every bind because recycled rows must not keep another setting.
        time.setVisibility(showTime ? View.VISIBLE : View.GONE);
        return row;
    }

    public ArrayList<JSONObject> getData() {
        // Returns the held list itself, which may be null.
        return tracks;
    }
}
