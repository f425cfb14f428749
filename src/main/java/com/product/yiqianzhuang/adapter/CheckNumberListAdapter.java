/*
 * Adapter for check records stored as JSONObjects in a list the caller passes in. getView fills
 * one inflated row per record with the name, the overall result, the ID number, one line per
 * checked institution and the time. setItems swaps in a whole new list and refreshes.
 */
package com.product.yiqianzhuang.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.product.yiqianzhuang.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 查号记录列表：每行为一次查号（JSONObject）：客户姓名、身份证号、查询时间，以及所查的每家机构和它的结果
 * （result 1 可申请，其他为不可申请）。
 */
public class CheckNumberListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Must be non-null and hold JSONObjects; it is read live and not copied.
     */
    private ArrayList items;

    /**
     * handler为所在页面的Handler；行上没有要通知页面的操作，这里不用它。
     */
    public CheckNumberListAdapter(Context context, ArrayList items, Handler handler) {
        this.context = context;
        this.items = items;
    }

    /** 换上新的记录并刷新 */
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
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
        // Inflates a row only when there is no recycled one. Every text is rewritten, so reused
        // rows show the current record.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_check_number, parent, false);
        }
        JSONObject item = (JSONObject) items.get(position);
        ((TextView) convertView.findViewById(R.id.check_number_name)).setText(item.optString("customerName"));
        ((TextView) convertView.findViewById(R.id.check_number_result)).setText(resultText(item.optInt("result")));
        ((TextView) convertView.findViewById(R.id.check_number_idcard)).setText(item.optString("idCard"));
        StringBuilder companies = new StringBuilder();
        JSONArray list = item.optJSONArray("companies");
        // A missing companies array gives empty text.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject company = list.optJSONObject(i);
            if (i > 0) {
                companies.append('\n');
            }
            // Lines are joined by newlines. Two entries, A with result 1 and B with result 0, give
            // "A：可申请" and "B：不可申请" on separate lines.
            companies.append(company.optString("companyName")).append("：").append(resultText(company.optInt("result")));
        }
        ((TextView) convertView.findViewById(R.id.check_number_companies)).setText(companies);
        ((TextView) convertView.findViewById(R.id.check_number_time)).setText(item.optString("createTime"));
        return convertView;
    }

    private static String resultText(int result) {
        // Any value other than 1 shows as not applicable, including a missing result, which reads
        // as 0.
        return result == 1 ? "可申请" : "不可申请";
    }
}
