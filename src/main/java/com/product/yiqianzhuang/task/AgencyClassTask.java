/*
 * Reshapes the server's classification object before it reaches the callback: for each key in
 * CLASSES it collects that array's objects into a list, then passes the three lists, in CLASSES
 * order, to the parent's success handling.
 */
package com.product.yiqianzhuang.task;

import android.content.Context;

import com.product.yiqianzhuang.utility.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * 取机构分类：服务器按三个筛选给出分类项，回调拿到依次为机构类型、人行征信、征信要求的三个列表
 * （ArrayList，每项为带id和name的JSONObject）。
 */
public class AgencyClassTask extends HttpPostTask {

    /** 服务器给出的三组分类的名字，依选择机构页的筛选顺序 */
    private static final String[] CLASSES = {"lenderType", "isPBC", "creditRatingCategory"};

    public AgencyClassTask(Context context, Map<String, ?> params, boolean showProgress, ResultCallback callback) {
        super(context, params, showProgress, callback);
    }

    @Override
    protected void onSuccess(Object datas) {
        JSONObject classes = (JSONObject) datas;
        ArrayList<ArrayList<JSONObject>> lists = new ArrayList<ArrayList<JSONObject>>();
        for (String name : CLASSES) {
            JSONArray items = classes.optJSONArray(name);
            ArrayList<JSONObject> list = new ArrayList<JSONObject>();
            // A missing key gives an empty list rather than no list, so indexes 0, 1 and 2 always
            // match the three keys.
            for (int i = 0; items != null && i < items.length(); i++) {
                list.add(items.optJSONObject(i));
            }
            lists.add(list);
        }
        super.onSuccess(lists);
    }
}
