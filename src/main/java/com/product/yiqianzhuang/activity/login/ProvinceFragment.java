/*
 * Shows the first level of a region picker. On creation it posts to the city query endpoint with a
 * null parentId and fills a list with the returned array. When a province is tapped, it records
 * the province id on the host DistrinctActivity and swaps in a CityFragment for it.
 * ProvinceListTask toggles the fragment's own progress bar around the request, and the back button
 * closes the whole host activity.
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

@SuppressLint("InflateParams") 
public class ProvinceFragment extends Fragment {
	private Button backButton;
	private Button okButton;
	ProgressBar progressBar;
	ListView provinceListView;
	
	/**
	 * The task gets false as its showProgress flag; the fragment's own progressBar is toggled in
	 * onPreExecute and onPostExecute instead.
	 */
	final void loadProvinces(){
		HashMap<String,Object> params = new HashMap<String, Object>();
		params.put("parentId", null);
		ProvinceListTask task = new ProvinceListTask(this, getActivity(), params, provinceListView, false);
		
		String url = AppConfig2.getBaseUrl(getActivity()) + "/do/common/query-cities";
		task.execute(url);
	}
	
	private void initViews(View view){
		backButton = (Button) view.findViewById(R.id.back_btn);
		backButton.setOnClickListener(new ProvinceBackClickListener(this));
		okButton = (Button) view.findViewById(R.id.ok_btn);
		okButton.setVisibility(View.GONE);
		progressBar=(ProgressBar) view.findViewById(R.id.progressBar);
		provinceListView = (ListView) view.findViewById(R.id.province_lv);
		provinceListView.setOnItemClickListener(new ProvinceItemClickListener(this));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with a null root, hence the lint suppression. initViews must bind the views
		// before loadProvinces, because the task reads progressBar and provinceListView.
		View v = inflater.inflate(R.layout.fragment_province, null);
		initViews(v);
		loadProvinces();
		return v;
	}
	
	/**
	 * 查询省份列表，加载时显示进度条
	 */
	private static class ProvinceListTask extends HttpPostTask {
		private final ProvinceFragment fragment;
		private final ListView listView;

		ProvinceListTask(ProvinceFragment fragment, Context context, Map<String, Object> params, ListView listView, boolean showProgress) {
			super(context, params, showProgress, null);
			this.fragment = fragment;
			this.listView = listView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown here and hidden in onPostExecute before super is called, so the bar disappears
			// whatever the result.
			fragment.progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			fragment.progressBar.setVisibility(View.GONE);
			super.onPostExecute(result);
		}

		@Override
		protected void onSuccess(Object datas) {
			// The data must be a JSONArray, and the adapter's items must be CityModel because the
			// item click listener casts them.
			listView.setAdapter(new RegionListAdapter(context, (JSONArray) datas));
		}
	}

	/**
	 * 返回：省份是第一级，关闭区域选择
	 */
	private static class ProvinceBackClickListener implements View.OnClickListener {
		private final ProvinceFragment fragment;

		ProvinceBackClickListener(ProvinceFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.getActivity().finish();
		}
	}

	/**
	 * 点击省份，进入该省的城市列表
	 */
	private static class ProvinceItemClickListener implements AdapterView.OnItemClickListener {
		private final ProvinceFragment fragment;

		ProvinceItemClickListener(ProvinceFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CityModel province = (CityModel) parent.getItemAtPosition(position);
			// The cast requires the fragment to be hosted in DistrinctActivity, and
			// Integer.parseInt throws on a non-numeric id.
			DistrinctActivity activity = (DistrinctActivity) fragment.getActivity();
			activity.provinceId = Integer.parseInt(province.getId());
			FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction();
			// Adding to the back stack lets system back return to the province list, while this
			// screen's back button finishes the activity.
			t.replace(R.id.container, new CityFragment(province.getId()), "cityFragment");
			t.addToBackStack(null);
			t.commit();
		}
	}
}
