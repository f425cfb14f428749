/*
 * Shows cities one per row, with a group-letter header only on the first row of each letter group
 * and the selected city's name in the main colour. The constructor builds a map from each letter
 * to its first position once, from the list as given. getView reads that map to decide whether a
 * row shows its header, and getLetterIndex exposes the same map. The map is not rebuilt if the
 * list changes afterwards.
 */
package com.product.yiqianzhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.model.CityModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 城市列表：按城市的分组字母(type)排好的城市，每组第一行带字母标题，已选择的城市高亮
 */
public class CityListAdapter extends BaseAdapter {

    private final ArrayList<CityModel> cities;
    private final Context context;
    private final CityModel selectedCity;
    /** 字母 -> 该字母第一个城市在列表中的位置 */
    private final HashMap<String, Integer> letterIndex = new HashMap<String, Integer>();

    public CityListAdapter(ArrayList<CityModel> cities, Context context, CityModel selectedCity) {
        this.cities = cities;
        this.context = context;
        this.selectedCity = selectedCity;
        // Only the first index for each letter is kept, so types A, A, B give {A=0, B=2}.
        for (int i = 0; i < cities.size(); i++) {
            String type = cities.get(i).getType();
            if (!letterIndex.containsKey(type)) {
                letterIndex.put(type, i);
            }
        }
    }

    public HashMap<String, Integer> getLetterIndex() {
        return letterIndex;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows reuse the inflated view, so every field below is set again on each
            // call.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city_list, parent, false);
        }
        TextView letterText = (TextView) convertView.findViewById(R.id.city_letter_tv);
        TextView nameText = (TextView) convertView.findViewById(R.id.city_name_tv);
        CityModel city = cities.get(position);
        // The header shows only on the row whose position equals its group's first index. With
        // {A=0, B=2}, only rows 0 and 2 show a letter.
        boolean firstOfGroup = letterIndex.get(city.getType()) == position;
        letterText.setVisibility(firstOfGroup ? View.VISIBLE : View.GONE);
        letterText.setText(city.getType());
        nameText.setText(city.getName());
        // Cities are matched by id rather than by object. With no selected city, nothing is
        // highlighted.
        boolean selected = selectedCity != null && city.getId().equals(selectedCity.getId());
        nameText.setTextColor(context.getResources().getColor(selected ? R.color.main_color : R.color.city_name_text));
        return convertView;
    }
}
