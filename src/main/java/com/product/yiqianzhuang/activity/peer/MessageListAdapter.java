/*
 * Shows posted messages, cooperation or recruitment, as rows of four texts, reading each
 * MessageItem's public fields directly.
 */
package com.product.yiqianzhuang.activity.peer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.model.MessageItem;

import java.util.List;

/**
 * 求合作和招聘列表的行：标题、摘要、城市和发布时间
 */
class MessageListAdapter extends BaseAdapter {
    /**
     * Stores the caller's list itself, not a copy, so the owner can change it and then call
     * notifyDataSetChanged to refresh the rows.
     */
    final List items;
    private final Context context;

    MessageListAdapter(List<? extends MessageItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled one is offered. A reused row has all four
        // texts overwritten, so no value from its earlier item remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_peer_message, parent, false);
        }
        MessageItem item = (MessageItem) items.get(position);
        ((TextView) convertView.findViewById(R.id.message_title_tv)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.message_content_tv)).setText(item.content);
        ((TextView) convertView.findViewById(R.id.message_city_tv)).setText(item.cityName);
        ((TextView) convertView.findViewById(R.id.message_date_tv)).setText(item.createDate);
        return convertView;
    }
}
