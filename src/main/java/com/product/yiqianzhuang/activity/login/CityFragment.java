package com.product.yiqianzhuang.activity.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.utility.AppConfig2;

import java.util.HashMap;

/**
 * 选择城市页
 */
public class CityFragment extends Fragment {

	private String parentId;

	public CityFragment() {
	}

	public CityFragment(String parentId) {
		this.parentId = parentId;
	}

	ListView provinceList;

	final void loadCities() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("parentId", parentId);
		CityListTask task = new CityListTask(this,getActivity(), map, provinceList,
				false);
		task.execute(AppConfig2.getBaseUrl(getActivity())
				+ "/do/common/query-cities");
	}

	ProgressBar progressBar;
	private Button okButton;
	private Button backButton;

	private void initViews(View v) {
		backButton = (Button)v.findViewById(R.id.back_btn);
		backButton.setOnClickListener(new AddressClickListener(this));
		
		okButton = (Button)v.findViewById(R.id.ok_btn);
		okButton.setVisibility(View.GONE);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		provinceList = (ListView) v.findViewById(R.id.province_lv);
        if(((DistrinctActivity)getActivity()).isFromForwardOrder||((DistrinctActivity)getActivity()).isFromOrderManager||((DistrinctActivity)getActivity()).isFromPublishOrder) {
            provinceList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        }else {
            provinceList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        }
		provinceList.setOnItemClickListener(new IncomeClickListener(this));
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_province, null);
		initViews(v);
		loadCities();
		return v;
	}
}
