/*
 * Lists institutions as checkable rows and keeps the chosen ids in selectedIds, apart from the
 * rows themselves. Selection is keyed by each JSONObject's "id" value, not by position, so the
 * caller can change the contents of the companies list it passed in and getView will still check
 * the chosen institutions. PartnerAdapter uses the static companyText to format its rows.
 */
package com.product.yiqianzhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.product.yiqianzhuang.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 可选的机构：每行为一家机构（JSONObject）的名称和机构类型，点一行选上或取消，选上的行标出颜色。
 * 换了列表内容（刷新、筛选、搜索）后已选的机构仍然选着。
 */
public class InstitutionListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, not copied; the caller changes its contents and then refreshes the
     * adapter.
     */
    private final ArrayList companies;
    /** 选上的机构的id，按选的先后 */
    private final ArrayList<Long> selectedIds = new ArrayList<Long>();

    public InstitutionListAdapter(Context context, ArrayList companies) {
        this.context = context;
        this.companies = companies;
    }

    /** 选上的机构的id */
    public ArrayList<Long> getSelectedIds() {
        return selectedIds;
    }

    /** 一行机构的文字：名称（机构类型） */
    static String companyText(JSONObject company) {
        String type = company.optString("lenderTypeName");
        // An empty or missing lenderTypeName gives just the name: name "A" with type "银行" gives
        // "A（银行）", and with no type it gives "A".
        return company.optString("name") + (type.length() > 0 ? "（" + type + "）" : "");
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Object getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_region, parent, false));
        JSONObject company = (JSONObject) companies.get(position);
        // optLong returns 0 when "id" is absent, so rows without an id share the selection state
        // of id 0.
        Long id = company.optLong("id");
        row.setText(companyText(company));
        // The checked state comes only from selectedIds, so a recycled row never keeps the
        // previous row's check mark.
        row.setChecked(selectedIds.contains(id));
        // A new listener on each bind carries this row's id and replaces the one left on a
        // recycled view.
        row.setOnClickListener(new RowClickListener(this, id));
        return row;
    }

    /** 点一行：选上或取消这家机构 */
    private static class RowClickListener implements View.OnClickListener {
        private final InstitutionListAdapter adapter;
        private final Long id;

        RowClickListener(InstitutionListAdapter adapter, Long id) {
            this.adapter = adapter;
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            // remove(Object) reports whether the id was present, so one call both clears a
            // selection and decides whether to add it. Because id is a Long, the Object overload
            // is chosen and the match is by equals, not by index.
            if (!adapter.selectedIds.remove(id)) {
                adapter.selectedIds.add(id);
            }
            ((CheckedTextView) v).setChecked(adapter.selectedIds.contains(id));
        }
    }
}
