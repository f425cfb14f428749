/*
 * Second step of region picking: lists the cities under parentId, loaded from query-cities. A tap
 * stores the city id on the hosting DistrinctActivity and pushes a CountryFragment for that city
 * onto the back stack. parentId is kept in the fragment arguments so a fragment rebuilt through
 * the no-argument constructor gets it back in onCreateView. The fragment must be hosted by
 * DistrinctActivity, because initViews and the click listener cast getActivity() to it.
 */
package com.product.yiqianzhuang.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.model.CityModel;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择城市页
 */
public class CityFragment extends Fragment {

	private String parentId;

	public CityFragment() {
	}

	public CityFragment(String parentId) {
		this.parentId = parentId;
		// 重建时碎片由无参构造方法建出，parentId从参数里取回
		Bundle args = new Bundle();
		args.putString("parentId", parentId);
		setArguments(args);
	}

	ListView cityList;

	/**
	 * Uses cityList and progressBar, so it must run after initViews, as onCreateView does; on
	 * success the task sets the adapter on cityList.
	 */
	final void loadCities() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("parentId", parentId);
		CityListTask task = new CityListTask(this,getActivity(), map, cityList,
				false);
		task.execute(AppConfig2.getBaseUrl(getActivity())
				+ "/do/common/query-cities");
	}

	ProgressBar progressBar;
	private Button okButton;
	private Button backButton;

	private void initViews(View v) {
		backButton = (Button)v.findViewById(R.id.back_btn);
		backButton.setOnClickListener(new CityBackClickListener(this));
		
		okButton = (Button)v.findViewById(R.id.ok_btn);
		// The city level has no confirm step; a tap always moves on to the district list.
		okButton.setVisibility(View.GONE);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		cityList = (ListView) v.findViewById(R.id.province_lv);
        // Single choice when the picker was opened from forward order, order manager or publish
        // order, multiple otherwise; here the mode only affects the check state, since a tap
        // always navigates.
        if(((DistrinctActivity)getActivity()).isFromForwardOrder||((DistrinctActivity)getActivity()).isFromOrderManager||((DistrinctActivity)getActivity()).isFromPublishOrder) {
            cityList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        }else {
            cityList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        }
		cityList.setOnItemClickListener(new CityItemClickListener(this));
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the root's layout params from XML are not applied; the
		// lint warning is suppressed for this.
		View v = inflater.inflate(R.layout.fragment_province, null);
		// The argument wins over the field so the value survives recreation.
		if (getArguments() != null) {
			parentId = getArguments().getString("parentId");
		}
		initViews(v);
		loadCities();
		return v;
	}

	/**
	 * 查询省份下的城市列表，加载时显示进度条
	 */
	private static class CityListTask extends HttpPostTask {
		private final CityFragment fragment;
		private final ListView listView;

		CityListTask(CityFragment fragment, Context context, Map<String, String> params, ListView listView, boolean showProgress) {
			super(context, params, showProgress, null);
			this.fragment = fragment;
			this.listView = listView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the request starts; the showProgress flag passed to the base task is
			// false, so this bar is the only loading indicator.
			fragment.progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Hidden before the base class handles the result, so the bar goes away however the
			// result is dispatched.
			fragment.progressBar.setVisibility(View.GONE);
			super.onPostExecute(result);
		}

		@Override
		protected void onSuccess(Object datas) {
			// The click listener casts each item back to CityModel, so RegionListAdapter must hand
			// out CityModel items for this JSON array.
			listView.setAdapter(new RegionListAdapter(context, (JSONArray) datas));
		}
	}

	/**
	 * 返回上一级（省份列表）
	 */
	private static class CityBackClickListener implements View.OnClickListener {
		private final CityFragment fragment;

		CityBackClickListener(CityFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Pops back to the previous fragment, normally the province list.
			fragment.getFragmentManager().popBackStack();
		}
	}

	/**
	 * 点击城市，记下城市id，进入该城市的区县列表
	 */
	private static class CityItemClickListener implements AdapterView.OnItemClickListener {
		private final CityFragment fragment;

		CityItemClickListener(CityFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CityModel city = (CityModel) parent.getItemAtPosition(position);
			DistrinctActivity activity = (DistrinctActivity) fragment.getActivity();
			// The id is parsed as an int, so a non-numeric id throws NumberFormatException here.
			activity.cityId = Integer.parseInt(city.getId());
			FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction();
			// replace plus addToBackStack lets back return to this city list.
			t.replace(R.id.container, new CountryFragment(city.getId()), "countryFragment");
			t.addToBackStack(null);
			t.commit();
		}
	}
}
