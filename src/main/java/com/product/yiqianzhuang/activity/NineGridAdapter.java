/*
 * Feeds the home page grid, where each cell is one TextView showing a HomeMenuItem's title with
 * its icon drawn above the text.
 */
package com.product.yiqianzhuang.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.bean.HomeMenuItem;

import java.util.ArrayList;

/**
 * 首页九宫格：每格是图标在上、标题在下
 */
public class NineGridAdapter extends BaseAdapter {
	/**
	 * Raw list whose elements must all be HomeMenuItem, or the cast in getView throws
	 * ClassCastException.
	 */
	private final ArrayList items;
	private final Context context;

	public NineGridAdapter(ArrayList items, Context context) {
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
		// A recycled cell is reused as is; a new cell is inflated only when none is offered.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_grid, parent, false);
		}
		HomeMenuItem item = (HomeMenuItem) items.get(position);
		// The root of item_home_grid must itself be a TextView, since the whole cell is cast to
		// one; the icon goes in the top slot as a compound drawable taken from a resource id.
		TextView title = (TextView) convertView;
		title.setText(item.getTitle());
		title.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconRes(), 0, 0);
		return convertView;
	}
}
