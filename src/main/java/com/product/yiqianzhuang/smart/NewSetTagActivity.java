/*
 * Lets the user pick which material types (first-level tags) a customer can provide, then hands
 * the selection to SecondLableActivity. onCreate reads the intent extras, where flag 1 (edit)
 * carries only customerId and every other value carries the full applicant bundle. It builds five
 * ListView pages in a ViewPager with matching tabs and posts to listLabels. LabelLoadTask sorts
 * the returned sections into five per-category lists, marks preselected ones and creates one
 * TagSectionAdapter per page. Row taps send messages to TagSelectHandler, which updates the shared
 * selectedTags list and refreshes every adapter, and the next button forwards the selection and
 * the extras.
 */
package com.product.yiqianzhuang.smart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.adapter.ViewPagerAdapter;
import com.product.yiqianzhuang.model.TagItem;
import com.product.yiqianzhuang.model.TagSection;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.widget.ScrollTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewSetTagActivity extends BaseActivity implements View.OnClickListener {

	public static NewSetTagActivity instance;
	private ViewPagerAdapter pagerAdapter;

	private ViewPager tagViewPager;
	private TextView idView;  //身份
	private TextView workView; //工作
	private TextView incomeView;//收入
	private TextView addressView; // 房产
	private TextView otherView; //其他
	private TextView[] tabViews;
	private ArrayList pageViews;
	private ListView listViewPersonal;
	private ListView listViewAddress;
	private ListView listViewWork;
	private ListView listViewIncome;
	private ListView listViewOther;


	// 标签id
	public ArrayList personalTags =new ArrayList();//身份标签
	public ArrayList workTags =new ArrayList();//工作标签
	public ArrayList addressTags =new ArrayList();//地址标签
	public ArrayList incomeTags =new ArrayList();//收入标签
	public ArrayList otherTags=new ArrayList();//其他类型标签

	//标签内容
	public ArrayList personalTagChoices =new ArrayList();//身份标签内容
	public ArrayList workTagChoices =new ArrayList();//工作标签内容
	public ArrayList addressTagChoices =new ArrayList();//地址标签内容
	public ArrayList incomeTagChoices =new ArrayList();;//收入标签内容
	public ArrayList otherTagChoices =new ArrayList();//其他标签内容
	
	/**
	 * Holds TagSection objects from all five categories. Every adapter reads it through contains()
	 * to draw its check marks, so one change here affects all pages.
	 */
	ArrayList selectedTags=new ArrayList();//选中标签

	int currentTab;

	ScrollTabView scrollTabView;

	TextView submitView;

	/**
	 * Kept equal to selectedTags.size() after loading and after each toggle.
	 */
	int tagCount;
	
	private Handler handler = new TagSelectHandler(this);
	TagSectionAdapter workAdapter;
	TagSectionAdapter personalAdapter;
	TagSectionAdapter addressAdapter;
	TagSectionAdapter incomeAdapter;
	TagSectionAdapter otherAdapter;
	
	//进入当前页面方式
	int flag; //1：编辑
	
	long customerId;
	ArrayList lenderIds;
	ArrayList choiceIds;
	
	int loanType;
	String idCard;
	String mobile;
	String customerName;
	double amount;

	private void readIntentExtras() {
		Intent intent = getIntent();
		// flag is read directly from the intent. In non-edit mode every value comes from the
		// extras bundle; in edit mode lenderIds, choiceIds and the applicant fields keep their
		// defaults (null or 0) and NextClickListener forwards them that way.
		flag = intent.getIntExtra("flag", 0);
		if(intent!=null && flag != 1){
			Bundle bundle = intent.getExtras();
			customerId = bundle.getLong("customerId", 0);
			lenderIds = (ArrayList) bundle.getSerializable("lenderIds");
			idCard = bundle.getString("idCard");
			customerName = bundle.getString("customerName");
			choiceIds = bundle.getIntegerArrayList("choiceIds");
			mobile = bundle.getString("mobile");
			amount = bundle.getDouble("amount");
			loanType = bundle.getInt("clientType");
		}else{
			customerId = intent.getLongExtra("customerId", 0);
		}
	}

	private void bindListeners() {
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setOnClickListener(this);
		}
		tagViewPager.setOnPageChangeListener(new TabPageChangeListener(this));
		
		submitView.setOnClickListener(new NextClickListener(this));

	}

	@Override
	public void onClick(View v) {
		// Tab indexes follow the order of pageViews: 0 identity, 1 work, 2 address, 3 income, 4
		// other. A tap only changes currentTab and the pager page; the scroll indicator follows
		// through TabPageChangeListener.onPageSelected.
		switch (v.getId()) {
		case R.id.tv_id:
			currentTab = 0;
			updateTabSelection();
			break;
		case R.id.tv_work:
			currentTab = 1;
			updateTabSelection();
			break;
		case R.id.tv_address:
			currentTab = 2;
			updateTabSelection();
			break;
		case R.id.tv_income:
			currentTab = 3;
			updateTabSelection();
			break;
		case R.id.tv_other:
			currentTab = 4;
			updateTabSelection();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		// readIntentExtras must run first, because setTitleBar reads flag and loadLabels reads customerId
		// and choiceIds. findViews must precede bindListeners, which uses tabViews.
		super.onCreate(bundle);
		instance = this;
		inflateContent(R.layout.new_acticity_set_tag);
		readIntentExtras();
		setTitleBar();
		findViews();
		bindListeners();
		loadLabels();
	}

	private void setTitleBar() {
		if (flag != 1) {
			setTitleText("可提供材料");
		} else {
			setTitleText("编辑");
		}
		initBackButton();
	}

	private void findViews() {
		submitView = (TextView) findViewById(R.id.settag_submit);
		idView = (TextView) findViewById(R.id.tv_id);
		workView = (TextView) findViewById(R.id.tv_work);
		addressView =  (TextView) findViewById(R.id.tv_address);
		incomeView = (TextView) findViewById(R.id.tv_income);
		otherView = (TextView) findViewById(R.id.tv_other);

		tabViews = new TextView[] { idView, workView,addressView,  incomeView,otherView};
		tagViewPager = (ViewPager) findViewById(R.id.set_tag_viewpager);
		scrollTabView = (ScrollTabView) findViewById(R.id.scroll_tab_view);
		scrollTabView.setTabNum(tabViews.length);
		scrollTabView.setCurrentNum(currentTab);

		scrollTabView.setColors(getResources().getColor(R.color.main_color), 
				getResources().getColor(R.color.main_color));

		LayoutInflater inflater = getLayoutInflater();

		// Every page inflates the same layout, hides its expandable list and shows the plain
		// ListView that later receives an adapter.
		View viewWork = inflater.inflate(R.layout.set_tag_expandable_listview,
				null);
		View lvWork = viewWork
				.findViewById(R.id.set_tag_expandable_listview);
		lvWork.setVisibility(View.GONE);
		listViewWork = (ListView) viewWork.findViewById(R.id.set_tag_listview);
		listViewWork.setVisibility(View.VISIBLE);

		View viewPersonal = inflater.inflate(
				R.layout.set_tag_expandable_listview, null);
		View lvPersonal = viewPersonal
				.findViewById(R.id.set_tag_expandable_listview);
		lvPersonal.setVisibility(View.GONE);
		listViewPersonal = (ListView) viewPersonal
				.findViewById(R.id.set_tag_listview);
		listViewPersonal.setVisibility(View.VISIBLE);
		
		View viewAddress = inflater.inflate(
				R.layout.set_tag_expandable_listview, null);
		View lvAddress = viewAddress
				.findViewById(R.id.set_tag_expandable_listview);
		lvAddress.setVisibility(View.GONE);
		listViewAddress = (ListView) viewAddress
				.findViewById(R.id.set_tag_listview);
		listViewAddress.setVisibility(View.VISIBLE);
		
		View viewIncome = inflater.inflate(
				R.layout.set_tag_expandable_listview, null);
		View lvIncome = viewIncome
				.findViewById(R.id.set_tag_expandable_listview);
		lvIncome.setVisibility(View.GONE);
		listViewIncome = (ListView) viewIncome
				.findViewById(R.id.set_tag_listview);
		listViewIncome.setVisibility(View.VISIBLE);
		
		View viewOther = inflater.inflate(
				R.layout.set_tag_expandable_listview, null);
		View lvOther = viewOther
				.findViewById(R.id.set_tag_expandable_listview);
		lvOther.setVisibility(View.GONE);
		listViewOther = (ListView) viewOther
				.findViewById(R.id.set_tag_listview);
		listViewOther.setVisibility(View.VISIBLE);

		// The ViewPager shows page i for tab i. Pages are added in the order personal, work,
		// address, income, other.
		pageViews = new ArrayList();
		pageViews.add(viewPersonal);
		pageViews.add(viewWork);
		pageViews.add(viewAddress);
		pageViews.add(viewIncome);
		pageViews.add(viewOther);

		pagerAdapter = new ViewPagerAdapter(pageViews);
		tagViewPager.setAdapter(pagerAdapter);

		updateTabSelection();
	}

	/**
	 * Moves the pager to currentTab and colours only that tab's title with the highlight colour,
	 * returning the other four to black.
	 */
	final void updateTabSelection() {
		tagViewPager.setCurrentItem(currentTab);
		for (int i = 0; i < tabViews.length; i++) {
			TextView tv = tabViews[i];
			if (i == currentTab) {
				tv.setTextColor(getResources().getColor(R.color.bluedialogtitle));
			} else {
				tv.setTextColor(getResources().getColor(R.color.black));
			}

		}
	}
	//加载标签
	private void loadLabels() {
		HashMap params = new HashMap();
		params.put("customerId", customerId);
		if(flag != 1){
			// Joins choiceIds with commas and no trailing separator; for example, [3, 7, 9]
			// becomes "3,7,9" and an empty list gives an empty value. choiceIds must not be null
			// in this mode.
			StringBuilder joinedChoiceIds = new StringBuilder();
			for(int i= 0 ; i < choiceIds.size() ; i++){
				joinedChoiceIds.append(choiceIds.get(i));
				if(choiceIds.size()-1 != i) {
					joinedChoiceIds.append(",");
				}
			}
			params.put("lenderIds", joinedChoiceIds);
		}else{
			params.put("lenderIds", "");
		}
		new LabelLoadTask(this,NewSetTagActivity.this, params, true).execute(AppConfig2
				.getBaseUrl() + "/do/salesman/fileType/listLabels");
	}
	
	/**
	 * Must run after LabelLoadTask has filled the lists, because each adapter keeps references to
	 * a category's choices and ids and to the shared handler.
	 */
	private void setupAdapters(int size) {
		//标签预加载
		tagViewPager.setOffscreenPageLimit(4);
		workAdapter = new TagSectionAdapter(workTagChoices,workTags,NewSetTagActivity.this,handler);
		personalAdapter = new TagSectionAdapter(personalTagChoices,personalTags,NewSetTagActivity.this,handler);
		addressAdapter = new TagSectionAdapter(addressTagChoices,addressTags,NewSetTagActivity.this,handler);
		incomeAdapter = new TagSectionAdapter(incomeTagChoices,incomeTags,NewSetTagActivity.this,handler);
		otherAdapter = new TagSectionAdapter(otherTagChoices,otherTags,NewSetTagActivity.this,handler);
		listViewPersonal.setAdapter(personalAdapter);
		listViewWork.setAdapter(workAdapter);
		listViewAddress.setAdapter(addressAdapter);
		listViewIncome.setAdapter(incomeAdapter);
		listViewOther.setAdapter(otherAdapter);
	}

	/**
	 * 材料（一级标签）：按类别(category 1身份、2工作、3房产、4收入、5其他)放入各页，客户已选的(selected)记为选中，再列出
	 */
	private static class LabelLoadTask extends HttpPostTask {
		private final NewSetTagActivity activity;

		LabelLoadTask(NewSetTagActivity activity, Context context, Map<String, ?> params, boolean showProgress) {
			super(context, params, showProgress, null);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object datas) {
			JSONArray rows = (JSONArray) datas;
			ArrayList[] tags = {activity.personalTags, activity.workTags, activity.addressTags, activity.incomeTags, activity.otherTags};
			ArrayList[] choices = {activity.personalTagChoices, activity.workTagChoices, activity.addressTagChoices,
					activity.incomeTagChoices, activity.otherTagChoices};
			// A category of 1 to 5 selects list index category - 1; for example, category 3 goes
			// to addressTags and addressTagChoices. Rows with any other category are skipped.
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.optJSONObject(i);
				int category = row.optInt("category");
				if (category < 1 || category > tags.length) {
					continue;
				}
				ArrayList items = new ArrayList();
				JSONArray children = row.optJSONArray("items");
				// A row without an items array still produces a section, with an empty item list.
				for (int j = 0; children != null && j < children.length(); j++) {
					JSONObject child = children.optJSONObject(j);
					items.add(new TagItem(child.optInt("id"), child.optString("name"), child.optInt("type")));
				}
				TagSection section = new TagSection(row.optInt("id"), row.optString("name"), "", items);
				tags[category - 1].add(section.getId());
				choices[category - 1].add(section);
				if (row.optBoolean("selected")) {
					activity.selectedTags.add(section);
				}
			}
			// Sections the server marks as selected are already in selectedTags when the adapters
			// are created, so their rows start checked.
			activity.tagCount = activity.selectedTags.size();
			activity.setupAdapters(rows.length());
		}
	}

	/**
	 * 一页的材料列表：点一行选中或取消，交给handler（what为1选中、0取消，obj为材料）
	 */
	private static class TagSectionAdapter extends BaseAdapter implements View.OnClickListener {
		private final ArrayList choices;
		private final ArrayList tags;
		private final NewSetTagActivity activity;
		private final Handler handler;

		TagSectionAdapter(ArrayList choices, ArrayList tags, NewSetTagActivity activity, Handler handler) {
			this.choices = choices;
			this.tags = tags;
			this.activity = activity;
			this.handler = handler;
		}

		@Override
		public int getCount() {
			return choices.size();
		}

		@Override
		public Object getItem(int position) {
			return choices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Expects each entry of the parallel tags list to be an Integer.
			return ((Integer) tags.get(position)).longValue();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are rebound completely: text, check state, tag and click listener, so
			// a reused view never shows the previous section's state.
			CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
					: activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
			TagSection section = (TagSection) choices.get(position);
			view.setText(section.getTitle());
			view.setChecked(activity.selectedTags.contains(section));
			view.setTag(section);
			view.setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View v) {
			Object section = v.getTag();
			// Sends what 0 for an already selected section (deselect) and 1 otherwise, with the
			// section as obj. The handler changes the selection later on the handler's thread, not
			// inside this click.
			handler.obtainMessage(activity.selectedTags.contains(section) ? 0 : 1, section).sendToTarget();
		}
	}

	/**
	 * 选中(what为1)或取消(what为0)一种材料(obj)，刷新各页
	 */
	private static class TagSelectHandler extends Handler {
		private final NewSetTagActivity activity;

		TagSelectHandler(NewSetTagActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Adding ignores duplicates, and removing an absent section does nothing, so
				// selectedTags never holds the same section twice.
				if (!activity.selectedTags.contains(msg.obj)) {
					activity.selectedTags.add(msg.obj);
				}
			} else {
				activity.selectedTags.remove(msg.obj);
			}
			activity.tagCount = activity.selectedTags.size();
			TagSectionAdapter[] adapters = {activity.personalAdapter, activity.workAdapter, activity.addressAdapter,
					activity.incomeAdapter, activity.otherAdapter};
			// All five adapters are refreshed, because a section's check state is read from the
			// shared list on every page.
			for (int i = 0; i < adapters.length; i++) {
				adapters[i].notifyDataSetChanged();
			}
		}
	}

	/**
	 * 下一步：为选中的材料确认明细（二级标签）
	 */
	private static class NextClickListener implements View.OnClickListener {
		private final NewSetTagActivity activity;

		NextClickListener(NewSetTagActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// At least one material must be selected before moving on.
			if (activity.selectedTags.isEmpty()) {
				Toast.makeText(activity, "请选择可提供的材料", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(activity, SecondLableActivity.class);
			// Passes a new list copied from selectedTags, together with the customer and applicant
			// extras read in readIntentExtras and the flag, so the next screen knows which mode it
			// is in.
			intent.putExtra("data", new ArrayList(activity.selectedTags));
			intent.putExtra("customerId", activity.customerId);
			intent.putExtra("flag", activity.flag);
			intent.putExtra("lenderIds", activity.lenderIds);
			intent.putIntegerArrayListExtra("choiceIds", activity.choiceIds);
			intent.putExtra("customerName", activity.customerName);
			intent.putExtra("idCard", activity.idCard);
			intent.putExtra("mobile", activity.mobile);
			intent.putExtra("amount", activity.amount);
			intent.putExtra("clientType", activity.loanType);
			activity.startActivity(intent);
		}
	}

	/**
	 * 标签页随翻页变化
	 */
	private static class TabPageChangeListener implements ViewPager.OnPageChangeListener {
		private final NewSetTagActivity activity;

		TabPageChangeListener(NewSetTagActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// A swipe keeps currentTab, the scroll indicator and the tab title colours in step
			// with the visible page.
			activity.currentTab = position;
			activity.scrollTabView.setCurrentNum(position);
			activity.updateTabSelection();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
