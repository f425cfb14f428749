package com.product.yiqianzhuang.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择城市或区域页面
 */
@SuppressLint("InflateParams")
public class CountryFragment extends Fragment {

	Button okButton;
	ListView countryList;
	private String parentId;
	ProgressBar progressBar;
	ArrayList selectedNames;
	private Button backButton;

	public CountryFragment() {

	}

	public CountryFragment(String parentId) {
		this.parentId = parentId;
	}

	final void loadCountries() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("parentId", parentId);

		CountryListTask task = new CountryListTask(this,getActivity(), map, countryList,
		false);
		task.execute(AppConfig2.getBaseUrl(getActivity())
				+ "/do/common/query-cities");
	}

	private void initViews(View v) {

        backButton = (Button) v.findViewById(R.id.back_btn);
        backButton.setOnClickListener(new CountryBackClickListener(this));

		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		countryList = (ListView) v.findViewById(R.id.province_lv);
		final ArrayList selectedIds = new ArrayList();
		final ArrayList selectedNames = new ArrayList();
		if(((DistrinctActivity)getActivity()).isFromForwardOrder||((DistrinctActivity)getActivity()).isFromOrderManager||((DistrinctActivity)getActivity()).isFromPublishOrder) {
            countryList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        }else {

            countryList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        }
		countryList.setOnItemClickListener(new CountryItemClickListener(this, selectedIds, selectedNames));
		okButton = (Button) v.findViewById(R.id.ok_btn);
		if(((DistrinctActivity)getActivity()).isFromForwardOrder||((DistrinctActivity)getActivity()).isFromOrderManager||((DistrinctActivity)getActivity()).isFromPublishOrder){
			okButton.setVisibility(View.GONE);
		}
		okButton.setOnClickListener(new CountrySubmitClickListener(this, selectedIds, selectedNames));
	}

    private void submitSelection(ArrayList selectedIds, ArrayList selectedNames) {
		if (selectedIds.size() > 0) {

            String name = "";
            for (int i = 0; i < selectedIds.size(); i++) {

                name = name + (String) selectedIds.get(i);
                name = name + ",";
            }

            name = name.substring(0, name.length() - 1);



			String names="";
			for (int i = 0; i < selectedNames.size(); i++) {
				names=names + (String) selectedNames.get(i);
				names=names + "\n";
			}
			names = names.substring(0, names.length() - 1);

			((DistrinctActivity)getActivity()).selectedDistrict+=names;

			Intent intent = new Intent();
			if(((DistrinctActivity)getActivity()).isFromForwardOrder||((DistrinctActivity)getActivity()).isFromPublishOrder) {
				if(AppConfig2.districtPrefix!=null && !((DistrinctActivity)getActivity()).isFromOrderManager && !((DistrinctActivity)getActivity()).isFromPublishOrder)
					intent.putExtra("distrinct", AppConfig2.districtPrefix + names);
				else
					intent.putExtra("distrinct", ((DistrinctActivity)getActivity()).selectedDistrict);
			}else {
				intent.putExtra("distrinct", ((DistrinctActivity)getActivity()).selectedDistrict);
			}

            intent.putExtra("cityId", ((DistrinctActivity)getActivity()).cityId);
            intent.putExtra("contryIds", name);
			getActivity().setResult(200, intent);
			getActivity().finish();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_province, null);
		initViews(v);
		loadCountries();
		return v;
	}
}
