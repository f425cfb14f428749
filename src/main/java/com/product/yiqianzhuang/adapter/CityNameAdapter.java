/*
 * Supplies autocomplete suggestions: city names that contain the typed text, capped at maxMatch
 * entries unless maxMatch is negative. The filter is created once and reused. Its performFiltering
 * builds a fresh match list from the fixed names array, and its publishResults swaps that list
 * into matches, which getCount, getItem and getView read. A result with no matches invalidates the
 * data set instead of reporting a change.
 */
package com.product.yiqianzhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市名搜索提示：列出包含输入文字的城市名，最多maxMatch个（-1为不限）
 */
public class CityNameAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private final int resource;
    private final String[] names;
    private final int maxMatch;
    /**
     * Starts empty, so nothing is offered until the first filter result is published.
     */
    private List<String> matches = new ArrayList<String>();
    private Filter filter;

    public CityNameAdapter(Context context, int resource, String[] names, int maxMatch) {
        this.context = context;
        this.resource = resource;
        this.names = names;
        this.maxMatch = maxMatch;
    }

    @Override
    public int getCount() {
        return matches.size();
    }

    @Override
    public String getItem(int position) {
        return matches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout's root must itself be a TextView, because it is cast directly.
        TextView text = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(resource, parent, false));
        text.setText(matches.get(position));
        return text;
    }

    @Override
    public Filter getFilter() {
        // Created on first request, so each adapter has exactly one filter instance.
        if (filter == null) {
            filter = new CityNameFilter(this);
        }
        return filter;
    }

    /**
     * 在城市名中查找包含输入文字的
     */
    private static class CityNameFilter extends Filter {
        private final CityNameAdapter adapter;

        CityNameFilter(CityNameAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<String> found = new ArrayList<String>();
            // Null or empty input gives an empty result. Input of only spaces also matches
            // nothing, because the trimmed text fails the length check inside the loop.
            if (constraint != null && constraint.length() > 0) {
                String text = constraint.toString().trim();
                for (String name : adapter.names) {
                    // The cap is checked before each name. With maxMatch 2 the scan stops once two
                    // matches exist, maxMatch 0 returns nothing, and any negative value never
                    // stops it.
                    if (adapter.maxMatch >= 0 && found.size() >= adapter.maxMatch) {
                        break;
                    }
                    // Plain substring match, so a typed character matches every name that contains
                    // it anywhere.
                    if (text.length() > 0 && name.contains(text)) {
                        found.add(name);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android's Filter runs performFiltering on a worker thread and this method on the UI
            // thread, so matches is replaced only on the UI thread.
            adapter.matches = (List<String>) results.values;
            if (results.count > 0) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetInvalidated();
            }
        }
    }
}
