package com.product.yiqianzhuang.activity.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.utility.AppConfig2;

import java.util.HashMap;

@SuppressLint("InflateParams") 
public class ProvinceFragment extends Fragment {
	private Button backButton;
	private Button okButton;
	ProgressBar progressBar;
	ListView provinceListView;
	
	final void loadProvinces(){
		HashMap<String,Object> params = new HashMap<String, Object>();
		// The key is stored with a null value, so params contains "parentId" even though it has no
		// value.
		params.put("parentId", null);
		CityQueryTask task = new CityQueryTask(this, h(), params, provinceListView, false);
		
		String url = AppConfig2.getBaseUrl(h()) + "/do/common/query-cities";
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
		// Inflated without a parent, hence the suppressed lint warning; the root's XML layout
		// params are not applied.
		View v = inflater.inflate(R.layout.fragment_province, null);
		initViews(v);
		// Must follow initViews, because the query task is given provinceListView, which is null
		// until then.
		loadProvinces();
		return v;
	}
	
}
