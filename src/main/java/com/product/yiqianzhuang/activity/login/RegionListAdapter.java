/*
 * Lists regions for the three-level area picker. The constructor turns each server row into a
 * CityModel once, and each list row is a single TextView showing the region name.
 */
package com.product.yiqianzhuang.activity.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.model.CityModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 省、市、区县列表（区域选择的三个页面共用），每行是一个CityModel
 */
class RegionListAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<CityModel> regions = new ArrayList<CityModel>();

	/** rows: 服务器返回的列表，每项有id、name、parentId */
	RegionListAdapter(Context context, JSONArray rows) {
		this.context = context;
		// Rows are copied up front, so later changes to the JSON array do not reach the list.
		// Every entry must be a JSON object, since row is used without a null check.
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			CityModel region = new CityModel();
			// Ids are kept as strings, and missing keys become empty strings through optString.
			region.setId(row.optString("id"));
			region.setName(row.optString("name"));
			region.setParentId(row.optString("parentId"));
			regions.add(region);
		}
	}

	@Override
	public int getCount() {
		return regions.size();
	}

	@Override
	public CityModel getItem(int position) {
		return regions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of item_region must be a TextView, because the recycled or inflated view is
		// cast to one directly.
		TextView text = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_region, parent, false));
		text.setText(regions.get(position).getName());
		return text;
	}
}
