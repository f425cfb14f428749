/*
 * Lets the user pick a city and returns it to the caller as an activity result. onCreate builds
 * the full city list from three parallel string resources plus six fixed hot cities. It then wires
 * a lettered ListView whose header holds the local city and a hot-city grid, and an
 * AutoCompleteTextView over the city names. Every pick path (list row, hot-city cell, search
 * suggestion) ends in CityItemClickListener.sendBack. The static listener classes read the
 * activity's package-private fields directly, so those fields must be assigned before any listener
 * can fire.
 */
package com.product.yiqianzhuang.activity.mypublish;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.adapter.CityListAdapter;
import com.product.yiqianzhuang.adapter.CityNameAdapter;
import com.product.yiqianzhuang.model.CityModel;
import com.product.yiqianzhuang.widget.CityNavigation;
import com.product.yiqianzhuang.widget.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class CityChoiceActivity extends BaseActivity {
	protected boolean loaded = false;
	ArrayList cities;
	CityListAdapter cityListAdapter;
	private TextView showLetterView;
	/**
	 * Maps an index letter to the adapter position of its first city, as built by CityListAdapter;
	 * these positions do not count the list header, so LetterTouchListener adds the header count.
	 */
	HashMap letterIndex;
	ListView cityListView;
	private CityNavigation navigation;
	private View headerView;
	private TextView localCityView;
	private CityModel localCity;
	private MyGridView hotCityGrid;
	ArrayList hotCities;
	HotCityAdapter hotCityAdapter;
	AutoCompleteTextView searchInput;
	/**
	 * Kept after buildCityList so bindAdapters can give the same names to the search adapter; a
	 * chosen suggestion is mapped back to a CityModel by exact name.
	 */
	private String[] cityNames;
	private String[] cityIds;
	private String[] cityTypes;
	public CityNameAdapter cityNameAdapter;
	Button clearSearchButton;
	CityModel selectedCity;
	
	/**
	 * 读取传入的城市信息
	 */
	private void readIntentExtras() {
		// Either extra may be absent, leaving localCity or selectedCity null; bindAdapters and
		// HotCityAdapter.getView test for null before using them.
		localCity = (CityModel) getIntent().getSerializableExtra("locaCity");
		selectedCity = (CityModel) getIntent().getSerializableExtra("choiceCity"); //已经选择了的城市
		getIntent().getBooleanExtra("isFromRegister", false);
	}
	
	private void bindAdapters() {
		if (null != localCity) {
			localCityView.setText(localCity.getName());
		}
		hotCityAdapter = new HotCityAdapter(this, hotCities, selectedCity, localCity);
		hotCityGrid.setAdapter(hotCityAdapter);
		
		//根据输入内容搜索
		cityNameAdapter = new CityNameAdapter(this, R.layout.list_item_for_city, cityNames, -1);
		searchInput.setAdapter(cityNameAdapter);
	}
	
	private void bindListeners() {
		searchInput.setOnItemClickListener(new CitySearchItemClickListener(this));
		// A threshold of 1 makes suggestions drop down after a single typed character.
		searchInput.setThreshold(1);
		clearSearchButton.setOnClickListener(new SearchClearClickListener(this));
		searchInput.addTextChangedListener(new CitySearchTextWatcher(this));
		navigation.setOnTouchingLetterChangedListener(new LetterTouchListener(this));
		cityListView.setOnItemClickListener(new CityItemClickListener(this));
		hotCityGrid.setOnItemClickListener(new HotCityItemClickListener(this));
		getLeftButton().setOnClickListener(new CityBackClickListener(this));
	}
	
	/**
	 * 初始化城市列表
	 */
	private void initCityList() {
		showLetterView = (TextView) findViewById(R.id.show_letter_tv);
		navigation = (CityNavigation) findViewById(R.id.letter_navigation);
		navigation.setShowLetter(showLetterView);
		
		cityListView = (ListView) findViewById(R.id.listView_city);
		cityListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		cityListView.setDivider(null);
		// The header is added before setAdapter, which older platform versions require. It shifts
		// every list position by one, which CityItemClickListener and LetterTouchListener both
		// account for.
		headerView = getLayoutInflater().inflate(R.layout.choice_city_head, null);
		cityListView.addHeaderView(headerView);
		
		cityListAdapter = new CityListAdapter(cities, this, selectedCity);
		cityListView.setAdapter(cityListAdapter);
		letterIndex = cityListAdapter.getLetterIndex();
		
		clearSearchButton = (Button) findViewById(R.id.item_city_search_clean);
		searchInput = (AutoCompleteTextView) findViewById(R.id.item_city_product_search);
		searchInput.setDropDownBackgroundResource(R.drawable.dropdown_item_white);
		// 热门城市
		hotCityGrid = (MyGridView) headerView.findViewById(R.id.hot_city_gridview);
		hotCityGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		localCityView = (TextView) headerView.findViewById(R.id.local_city);
	}
	
	private void loadCities() {
		cities = buildCityList();
		hotCities = buildHotCities();
	}
	
	/**
	 * 加载城市列表信息
	 */
	private ArrayList buildCityList() {
		final ArrayList list = new ArrayList();
		cityNames = getResources().getStringArray(R.array.city_name);
		cityIds = getResources().getStringArray(R.array.city_id);
		cityTypes = getResources().getStringArray(R.array.city_type);
		// The three arrays are read in parallel by index, so they must list cities in the same
		// order; the loop is bounded by cityNames, so city_id and city_type need at least as many
		// entries.
		for (int i = 0; i < cityNames.length; i++) {
			final CityModel city = new CityModel();
			city.setType(cityTypes[i]);
			city.setId(cityIds[i]);
			city.setName(cityNames[i]);
			list.add(city);
		}
		return list;
	}
	
	/**
	 * 加载热门城市信息
	 */
	private ArrayList buildHotCities() {
		// Six fixed cities, all tagged with the same type; their order is the grid order, and
		// HotCityItemClickListener indexes this list by grid position.
		final ArrayList list = new ArrayList();
		
		CityModel city = new CityModel();
		city.setName("广州市");
		city.setType("热门");
		city.setId("11901");
		list.add(city);
		
		CityModel city2 = new CityModel();
		city2.setName("长沙市");
		city2.setType("热门");
		city2.setId("11801");
		list.add(city2);
		
		CityModel city3 = new CityModel();
		city3.setName("厦门市");
		city3.setType("热门");
		city3.setId("11302");
		list.add(city3);
		
		CityModel city4 = new CityModel();
		city4.setName("深圳市");
		city4.setType("热门");
		city4.setId("11903");
		list.add(city4);
		
		CityModel city5 = new CityModel();
		city5.setName("重庆市");
		city5.setType("热门");
		city5.setId("12201");
		list.add(city5);
		
		CityModel city6 = new CityModel();
		city6.setName("武汉市");
		city6.setType("热门");
		city6.setId("11701");
		list.add(city6);
		
		return list;
	}
	
	private void setupTitle() {
		setTitleText("城市");
		initBackButton();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters. readIntentExtras supplies selectedCity, loadCities supplies cities and
		// cityNames, and initCityList finds the views that bindAdapters and bindListeners then
		// use.
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_city_choice);
		setupTitle();
		readIntentExtras();
		loadCities();
		initCityList();
		bindAdapters();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 热门城市表格，已选择的城市高亮
	 */
	private static class HotCityAdapter extends BaseAdapter {
		private final CityChoiceActivity activity;
		private final ArrayList<CityModel> hotCities;
		private final CityModel selectedCity;

		HotCityAdapter(CityChoiceActivity activity, ArrayList<CityModel> hotCities, CityModel selectedCity, CityModel localCity) {
			this.activity = activity;
			this.hotCities = hotCities;
			this.selectedCity = selectedCity;
		}

		@Override
		public int getCount() {
			return hotCities.size();
		}

		@Override
		public Object getItem(int position) {
			return hotCities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are recycled, and the text color is set on every call for both the highlighted
			// and plain cases, so a reused cell never keeps a previous city's highlight.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_hot_city, parent, false);
			}
			TextView nameText = (TextView) convertView.findViewById(R.id.hot_city_name_tv);
			CityModel city = hotCities.get(position);
			nameText.setText(city.getName());
			// The highlight compares ids rather than object identity, since selectedCity comes out
			// of the intent as a separate deserialized object.
			boolean selected = selectedCity != null && city.getId().equals(selectedCity.getId());
			nameText.setTextColor(activity.getResources().getColor(selected ? R.color.main_color : R.color.city_name_text));
			return convertView;
		}
	}

	/**
	 * 在搜索提示中选择城市：按城市名找到城市并返回
	 */
	private static class CitySearchItemClickListener implements AdapterView.OnItemClickListener {
		private final CityChoiceActivity activity;

		CitySearchItemClickListener(CityChoiceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Matches on the exact name and returns the first CityModel found, so duplicate names
			// resolve to the earlier entry in city_name; a name with no match leaves the screen
			// open.
			String name = activity.cityNameAdapter.getItem(position);
			for (Object item : activity.cities) {
				CityModel city = (CityModel) item;
				if (city.getName().equals(name)) {
					CityItemClickListener.sendBack(activity, city);
					return;
				}
			}
		}
	}

	/**
	 * 清空搜索框
	 */
	private static class SearchClearClickListener implements View.OnClickListener {
		private final CityChoiceActivity activity;

		SearchClearClickListener(CityChoiceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.searchInput.setText("");
		}
	}

	/**
	 * 搜索框有内容时才显示清空按钮
	 */
	private static class CitySearchTextWatcher implements TextWatcher {
		private final CityChoiceActivity activity;

		CitySearchTextWatcher(CityChoiceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The button is GONE whenever the box is empty, so clearing via the button also hides
			// the button.
			activity.clearSearchButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 触摸字母导航：列表滚到该字母的第一个城市，#回到顶部
	 */
	private static class LetterTouchListener implements CityNavigation.OnTouchingLetterChangedListener {
		private final CityChoiceActivity activity;

		LetterTouchListener(CityChoiceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onTouchingLetterChanged(String letter) {
			// Example: if the touched letter's first city is at adapter position 5 and the list
			// has one header, selection goes to row 6. A letter absent from the index does
			// nothing, except # which jumps to row 0, the header.
			Integer position = (Integer) activity.letterIndex.get(letter);
			if (position != null) {
				activity.cityListView.setSelection(position + activity.cityListView.getHeaderViewsCount());
			} else if ("#".equals(letter)) {
				activity.cityListView.setSelection(0);
			}
		}
	}

	/**
	 * 在城市列表中选择城市（列表头不是城市）
	 */
	private static class CityItemClickListener implements AdapterView.OnItemClickListener {
		private final CityChoiceActivity activity;

		CityItemClickListener(CityChoiceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItemAtPosition already accounts for the header row, and for that row it yields
			// null because the header was added without data; the instanceof test filters it out.
			Object item = parent.getItemAtPosition(position);
			if (item instanceof CityModel) {
				sendBack(activity, (CityModel) item);
			}
		}

		/** 把选择的城市以结果码101返回给打开本页的界面 */
		static void sendBack(CityChoiceActivity activity, CityModel city) {
			// Shared by all three pick paths; the caller finds the city under "cityModel" when
			// resultCode is 101. setResult comes before finish so the result is delivered as the
			// activity closes.
			Intent data = new Intent();
			data.putExtra("cityModel", city);
			activity.setResult(101, data);
			activity.finish();
		}
	}

	/**
	 * 选择热门城市
	 */
	private static class HotCityItemClickListener implements AdapterView.OnItemClickListener {
		private final CityChoiceActivity activity;

		HotCityItemClickListener(CityChoiceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The grid has no header, so position indexes hotCities directly.
			CityItemClickListener.sendBack(activity, (CityModel) activity.hotCities.get(position));
		}
	}

	/**
	 * 返回：不选择城市
	 */
	private static class CityBackClickListener implements View.OnClickListener {
		private final CityChoiceActivity activity;

		CityBackClickListener(CityChoiceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// No setResult is made here, so the caller receives the default cancelled result and
			// no city.
			activity.finish();
		}
	}
}
