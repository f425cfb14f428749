/*
 * Last step of region picking: lists the districts under parentId and returns the choice to
 * whoever started DistrinctActivity. It uses result code 200 with the extras distrinct, cityId and
 * contryIds. The two lists built in initViews, selectedIds and selectedNames, are shared by the
 * item and submit listeners and kept in matching order. When the host's forward-order,
 * order-manager or publish-order flag is set, the list is single choice, the confirm button is
 * hidden and a tap submits at once; otherwise ticks collect until the confirm button is pressed.
 */
package com.product.yiqianzhuang.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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
		// 重建时碎片由无参构造方法建出，parentId从参数里取回
		Bundle args = new Bundle();
		args.putString("parentId", parentId);
		setArguments(args);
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
		// Local lists, not fields; the same two instances go to both listeners. They are rebuilt
		// each time the view is created, so ticks do not outlive the view.
		final ArrayList selectedIds = new ArrayList();
		final ArrayList selectedNames = new ArrayList();
		if(((DistrinctActivity)getActivity()).isFromForwardOrder||((DistrinctActivity)getActivity()).isFromOrderManager||((DistrinctActivity)getActivity()).isFromPublishOrder) {
            countryList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        }else {

            countryList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        }
		countryList.setOnItemClickListener(new CountryItemClickListener(this, selectedIds, selectedNames));
		okButton = (Button) v.findViewById(R.id.ok_btn);
		// Same flag test as the choice mode above, so the confirm button is hidden exactly when
		// the list is single choice.
		if(((DistrinctActivity)getActivity()).isFromForwardOrder||((DistrinctActivity)getActivity()).isFromOrderManager||((DistrinctActivity)getActivity()).isFromPublishOrder){
			okButton.setVisibility(View.GONE);
		}
		okButton.setOnClickListener(new CountrySubmitClickListener(this, selectedIds, selectedNames));
	}

    /**
     * Does nothing when nothing is selected. Ids are joined with commas and names with newlines,
     * and the trailing separator is cut: ids ["12","15"] give "12,15", and names ["A","B"] give
     * "A\nB".
     */
    private void submitSelection(ArrayList selectedIds, ArrayList selectedNames) {
		if (selectedIds.size() > 0) {

            String ids = "";
            for (int i = 0; i < selectedIds.size(); i++) {

                ids = ids + (String) selectedIds.get(i);
                ids = ids + ",";
            }

            // Safe because the size check guarantees at least one trailing comma.
            ids = ids.substring(0, ids.length() - 1);



			String names="";
			for (int i = 0; i < selectedNames.size(); i++) {
				names=names + (String) selectedNames.get(i);
				names=names + "\n";
			}
			names = names.substring(0, names.length() - 1);

			((DistrinctActivity)getActivity()).selectedDistrict+=names;

			Intent intent = new Intent();
			// Only when opened from forward order or publish order can the prefix be used, and
			// then only if districtPrefix is non-null and neither order manager nor publish order
			// is set. In practice that means forward order alone, giving districtPrefix + names;
			// every other case returns the host's accumulated selectedDistrict.
			if(((DistrinctActivity)getActivity()).isFromForwardOrder||((DistrinctActivity)getActivity()).isFromPublishOrder) {
				if(AppConfig2.districtPrefix!=null && !((DistrinctActivity)getActivity()).isFromOrderManager && !((DistrinctActivity)getActivity()).isFromPublishOrder)
					intent.putExtra("distrinct", AppConfig2.districtPrefix + names);
				else
					intent.putExtra("distrinct", ((DistrinctActivity)getActivity()).selectedDistrict);
			}else {
				intent.putExtra("distrinct", ((DistrinctActivity)getActivity()).selectedDistrict);
			}

            // cityId was set on the host by CityFragment, or by DistrinctActivity when it opened
            // straight at this level.
            intent.putExtra("cityId", ((DistrinctActivity)getActivity()).cityId);
            intent.putExtra("contryIds", ids);
			// Result code 200 carries the selection back; finishing the host closes the whole
			// picker at once.
			getActivity().setResult(200, intent);
			getActivity().finish();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_province, null);
		if (getArguments() != null) {
			parentId = getArguments().getString("parentId");
		}
		initViews(v);
		loadCountries();
		return v;
	}

	/**
	 * 查询城市下的区县列表，加载时显示进度条
	 */
	private static class CountryListTask extends HttpPostTask {
		private final CountryFragment fragment;
		private final ListView listView;

		CountryListTask(CountryFragment fragment, Context context, Map<String, String> params, ListView listView, boolean showProgress) {
			super(context, params, showProgress, null);
			this.fragment = fragment;
			this.listView = listView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			fragment.progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			fragment.progressBar.setVisibility(View.GONE);
			super.onPostExecute(result);
		}

		@Override
		protected void onSuccess(Object datas) {
			listView.setAdapter(new RegionListAdapter(context, (JSONArray) datas));
		}
	}

	/**
	 * 返回上一级（城市列表）；区县是第一级时关闭区域选择
	 */
	private static class CountryBackClickListener implements View.OnClickListener {
		private final CountryFragment fragment;

		CountryBackClickListener(CountryFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// One back-stack entry or none means this list is the first level shown: it was added
			// straight from forward order (one entry) or from forward rule (none). In that case
			// the picker closes instead of popping.
			FragmentManager manager = fragment.getFragmentManager();
			if (manager.getBackStackEntryCount() > 1) {
				manager.popBackStack();
			} else {
				fragment.getActivity().finish();
			}
		}
	}

	/**
	 * 点击区县：单选时直接提交；多选时按勾选状态加入或移出已选列表
	 */
	private static class CountryItemClickListener implements AdapterView.OnItemClickListener {
		private final CountryFragment fragment;
		private final ArrayList<String> selectedIds;
		private final ArrayList<String> selectedNames;

		CountryItemClickListener(CountryFragment fragment, ArrayList<String> selectedIds, ArrayList<String> selectedNames) {
			this.fragment = fragment;
			this.selectedIds = selectedIds;
			this.selectedNames = selectedNames;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CityModel country = (CityModel) parent.getItemAtPosition(position);
			// Single mode: the lists are cleared so they hold exactly this district, then
			// submitted at once.
			if (fragment.countryList.getChoiceMode() == AbsListView.CHOICE_MODE_SINGLE) {
				// 单选时没有确定按钮，选中即返回
				selectedIds.clear();
				selectedNames.clear();
				selectedIds.add(country.getId());
				selectedNames.add(country.getName());
				fragment.submitSelection(selectedIds, selectedNames);
			} else if (fragment.countryList.isItemChecked(position)) {
				// Multiple mode: isItemChecked already reflects this tap, so a checked row is
				// added and an unchecked one is removed by value from both lists.
				selectedIds.add(country.getId());
				selectedNames.add(country.getName());
			} else {
				selectedIds.remove(country.getId());
				selectedNames.remove(country.getName());
			}
		}
	}

	/**
	 * 确定：返回已选的区县
	 */
	private static class CountrySubmitClickListener implements View.OnClickListener {
		private final CountryFragment fragment;
		private final ArrayList<String> selectedIds;
		private final ArrayList<String> selectedNames;

		CountrySubmitClickListener(CountryFragment fragment, ArrayList<String> selectedIds, ArrayList<String> selectedNames) {
			this.fragment = fragment;
			this.selectedIds = selectedIds;
			this.selectedNames = selectedNames;
		}

		@Override
		public void onClick(View v) {
			// Submits whatever the shared lists hold; an empty selection leaves the picker open.
			fragment.submitSelection(selectedIds, selectedNames);
		}
	}
}
