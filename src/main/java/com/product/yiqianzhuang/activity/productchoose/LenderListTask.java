/*
 * Posts a request through HttpPostTask with no result callback. On success it turns the returned
 * array of lender rows into three parallel arrays and stores them on the customer taken from the
 * launching activity. Index i in the names, ids and deadlines arrays describes the same row.
 */
package com.product.yiqianzhuang.activity.productchoose;

import android.content.Context;

import com.product.yiqianzhuang.model.Customer2;
import com.product.yiqianzhuang.task.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 客户所在城市、所选机构的产品列表：成功时把产品的名称、编号和期限交给客户，供选择产品页显示
 */
class LenderListTask extends HttpPostTask {

	private final Customer2 customer;

	/**
	 * The two constructors differ only in which activity supplies the customer. The customer
	 * object is held by reference, so results land on that activity's own customer.
	 */
	LenderListTask(SubmitCustomerInfoActivity activity, Context context, HashMap params, boolean showProgress) {
		super(context, params, showProgress, null);
		this.customer = activity.customer;
	}

	LenderListTask(CommitCustomerInfoActivity activity, Context context, HashMap params, boolean showProgress) {
		super(context, params, showProgress, null);
		this.customer = activity.customer;
	}

	@Override
	protected void onSuccess(Object datas) {
		// datas must be a JSONArray. Each array is sized to its length, so an empty response
		// stores three empty arrays.
		JSONArray rows = (JSONArray) datas;
		String[] names = new String[rows.length()];
		int[] ids = new int[rows.length()];
		int[] deadlines = new int[rows.length()];
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			// A missing field becomes "" for the name and 0 for the id and the deadline, as the
			// org.json opt methods return.
			names[i] = row.optString("lenderName");
			ids[i] = row.optInt("lenderId");
			deadlines[i] = row.optInt("deadline");
		}
		// Ids go into productTypes and deadlines into productCounts, so readers of the customer
		// must use those names, not the JSON keys.
		customer.setProductNames(names);
		customer.setProductTypes(ids);
		customer.setProductCounts(deadlines);
	}
}
