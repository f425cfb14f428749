/*
 * Builds one block per tag section from the intent's "data" list, with a grid of detail items when
 * the section has any, and lets the user toggle those items. Toggles go into the activity's maps,
 * keyed by section id joined to tag id. On submit, buildSections cuts each section down to its
 * chosen items, and the result is posted as labelId/property pairs. On success a flag of 1 closes
 * this screen and NewSetTagActivity with result 211; otherwise SmartMatchActivity opens with the
 * customer data read from the intent.
 */
package com.product.yiqianzhuang.smart;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.TagItem;
import com.product.yiqianzhuang.model.TagSection;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.GridViewForScorllView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 标签明细选择界面 */
public class SecondLableActivity extends BaseActivity {
	
	/**
	 * Assigned in onCreate; nothing in this class sets it back to null.
	 */
	public static SecondLableActivity instance= null; 
	private ArrayList data;
	ArrayList lenderIds,choiceIds;
	private LinearLayout container;
	long customerId;
	String idCard,customerName,mobile; 
	private TextView submitButton;
	int clientType, flag;
	double amount;
	/**
	 * selectedValues maps a key to the chosen item's name for non-type-5 items, and extraValues
	 * maps a key to a list of chosen names for type 5. A key is the section id followed by the tag
	 * id, so section 3 and tag 12 give "312".
	 */
	HashMap selectedValues = new HashMap();
	HashMap extraValues = new HashMap();
	HashMap sectionValues = new HashMap();


	private View createSectionView(TagSection section) {
		getLayoutInflater();
		
		// Inflated with no parent, so layout params are set by hand on the next line.
		View view = LayoutInflater.from(this).inflate(R.layout.second_lable_item, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		final TextView title = (TextView) view.findViewById(R.id.title);
        final GridViewForScorllView gridView = (GridViewForScorllView) view.findViewById(R.id.grid_view);
        
        // The grid shows only when the section has detail items.
        if (section.getItems().size() > 0) { 
        	//有明细（二级标签）的情况下
        	
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    		TagItemAdapter adapter = new TagItemAdapter(this, section);          
    		gridView.setAdapter(adapter);	
    		gridView.setVisibility(View.VISIBLE);
        } else {        
        	//标签为一级标签
        	gridView.setVisibility(View.GONE);		
        }
        
        title.setText(section.getTitle());
        return view;
	}
	
	private void initHeader() {
		setTitleText("确认材料要求");
		initBackButton();
		// readIntentData runs here, from initHeader, so data is loaded before setupViews iterates
		// it.
		readIntentData();
	}
	
	private void readIntentData() {
		data = (ArrayList)this.getIntent().getSerializableExtra("data");
		customerId = this.getIntent().getLongExtra("customerId", 0);
		// A missing flag reads as -1, and any value other than 1 also reads the customer and
		// lender extras.
		flag = this.getIntent().getIntExtra("flag", -1);
		if (flag != 1) {
			lenderIds = (ArrayList)this.getIntent().getSerializableExtra("lenderIds");
			customerId = this.getIntent().getLongExtra("customerId", 0);
			choiceIds = this.getIntent().getIntegerArrayListExtra("choiceIds");
			customerName = this.getIntent().getStringExtra("customerName");
			idCard = this.getIntent().getStringExtra("idCard");
			mobile = this.getIntent().getStringExtra("mobile");
			amount = this.getIntent().getDoubleExtra("amount", 0);
			clientType =  this.getIntent().getIntExtra("clientType", 1);
		} 
	}
	
	private void setupViews() {
		submitButton = (TextView) findViewById(R.id.settag_submit);
		container = (LinearLayout) findViewById(R.id.layout);
		
		// Needs data from the intent; one section view is added per entry, in order.
		for (int i=0;i<this.data.size();i++) {
			View sectionView = createSectionView((TagSection) data.get(i));
			this.container.addView(sectionView); 
		}
		
		submitButton.setOnClickListener(new SubmitTagClickListener(this));
	}
	
	/**
	 * For each section keeps only chosen items: types 0, 1, 2 and 4 when their key is in
	 * selectedValues, taking the chosen name as value. A type 5 item with an extraValues list
	 * becomes one new type 3 item per chosen name, carrying its tag id; for example, names A and B
	 * under tag 12 give two items. Unchosen items and other types are dropped.
	 */
	protected ArrayList buildSections() {
		ArrayList sections =  new ArrayList();
	
		for (int i = 0; i < this.data.size(); i++) {
			ArrayList items =  ((TagSection)this.data.get(i)).getItems();
			ArrayList resultItems = new ArrayList();
			for (int j = 0; j < items.size(); j++) {
				 TagItem item = (TagItem)items.get(j);
				 if ((item.getType() == 0) && (selectedValues.containsKey(String.valueOf(((TagSection)this.data.get(i)).getSectionId()) + item.getTagId()))) {
					 item.setValue((String)selectedValues.get(String.valueOf(((TagSection)this.data.get(i)).getSectionId()) + item.getTagId()));
					 resultItems.add(item);
				 } else if ((item.getType() == 1) && (selectedValues.containsKey(String.valueOf(((TagSection)this.data.get(i)).getSectionId()) + item.getTagId()))) {
					 item.setValue((String)selectedValues.get(String.valueOf(((TagSection)this.data.get(i)).getSectionId()) + item.getTagId()));
					 resultItems.add(item);
				 } else if ((item.getType() == 2) && (selectedValues.containsKey(String.valueOf(((TagSection)this.data.get(i)).getSectionId()) + item.getTagId()))) {
					 item.setValue((String)selectedValues.get(String.valueOf(((TagSection)this.data.get(i)).getSectionId()) + item.getTagId()));
					 resultItems.add(item);
				 } else if ((item.getType() == 5) && (extraValues.containsKey(String.valueOf(((TagSection)this.data.get(i)).getSectionId()) + item.getTagId()))) {
					 for (int k = 0; k < ((ArrayList)extraValues.get(String.valueOf(((TagSection)this.data.get(i)).getSectionId()) + item.getTagId())).size(); k++) {
						 TagItem tmpItem = new TagItem();
						 tmpItem.setType(3);
						 tmpItem.setValue((String)((ArrayList)extraValues.get(String.valueOf(((TagSection)this.data.get(i)).getSectionId()) + item.getTagId())).get(k));
						 tmpItem.setTagId(item.getTagId());
						 resultItems.add(tmpItem);
					 }
					 // The type 5 entry is removed once it has been used, so a later call finds no
					 // choices for it.
					 extraValues.remove(String.valueOf(((TagSection)this.data.get(i)).getSectionId()) + item.getTagId());
				 } else if ((item.getType() == 4) && (selectedValues.containsKey(String.valueOf(((TagSection)this.data.get(i)).getSectionId()) + item.getTagId()))) {
					 item.setValue((String)selectedValues.get(String.valueOf(((TagSection)this.data.get(i)).getSectionId()) + item.getTagId()));
					 resultItems.add(item);
				 }
			}
						
			TagSection tmpSectionItem = (TagSection)this.data.get(i);
			// Overwrites the items on the TagSection objects held in data, so a later call only
			// sees the items kept this time.
			tmpSectionItem.setItems(resultItems);
			sections.add(tmpSectionItem);
		}
		return sections;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		inflateContent(R.layout.activity_second_lable);
		initHeader();
		setupViews();
	}
	

	/**
	 * 一种材料的明细（二级标签）：点一项选中或取消。类型5的可选多项，存在extraValues里（值的列表），
	 * 其余的选中一项时把它的名称存在selectedValues里；两者都以sectionId接tagId为键。
	 */
	private static class TagItemAdapter extends BaseAdapter implements View.OnClickListener {
		private final SecondLableActivity activity;
		private final TagSection section;

		TagItemAdapter(SecondLableActivity activity, TagSection section) {
			this.activity = activity;
			this.section = section;
		}

		@Override
		public int getCount() {
			return section.getItems().size();
		}

		@Override
		public Object getItem(int position) {
			return section.getItems().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private String keyOf(TagItem item) {
			return String.valueOf(section.getSectionId()) + item.getTagId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is given, otherwise inflates the platform's
			// multiple-choice row.
			CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
					: activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
			TagItem item = (TagItem) section.getItems().get(position);
			ArrayList values = (ArrayList) activity.extraValues.get(keyOf(item));
			view.setText(item.getName());
			// A type 5 row is checked when its name is in that key's list; any other row is
			// checked when its key has an entry at all.
			view.setChecked(item.getType() == 5 ? values != null && values.contains(item.getName())
					: activity.selectedValues.containsKey(keyOf(item)));
			view.setTag(item);
			view.setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View v) {
			TagItem item = (TagItem) v.getTag();
			String key = keyOf(item);
			if (item.getType() == 5) {
				ArrayList values = (ArrayList) activity.extraValues.get(key);
				if (values == null) {
					values = new ArrayList();
					activity.extraValues.put(key, values);
				}
				// remove returns false when the name was absent, so the click adds it instead: a
				// toggle.
				if (!values.remove(item.getName())) {
					values.add(item.getName());
				}
			} else if (activity.selectedValues.remove(key) == null) {
				activity.selectedValues.put(key, item.getName());
			}
			// Redraws the grid so the checked marks follow the maps.
			notifyDataSetChanged();
		}
	}

	/**
	 * 提交：保存客户可提供的材料（每种材料和选中的明细各一条labelId/property），成功后去智能匹配；
	 * 编辑时（flag为1）带结果码211关闭材料选择
	 */
	private static class SubmitTagClickListener implements View.OnClickListener, ResultCallback {
		private final SecondLableActivity activity;

		SubmitTagClickListener(SecondLableActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			ArrayList sections = activity.buildSections();
			JSONArray orderSmarts = new JSONArray();
			try {
				for (int i = 0; i < sections.size(); i++) {
					TagSection section = (TagSection) sections.get(i);
					// Each section adds an entry with an empty property, followed by one entry per
					// kept item. Section 3 holding tag 12 with value "A" gives
					// [{"labelId":3,"property":""},{"labelId":12,"property":"A"}].
					orderSmarts.put(new JSONObject().put("labelId", section.getSectionId()).put("property", ""));
					for (int j = 0; j < section.getItems().size(); j++) {
						TagItem item = (TagItem) section.getItems().get(j);
						orderSmarts.put(new JSONObject().put("labelId", item.getTagId()).put("property", item.getValue()));
					}
				}
			} catch (JSONException e) {
				// On a JSON error the array built so far is still sent.
				e.printStackTrace();
			}
			HashMap params = new HashMap();
			params.put("customerId", activity.customerId);
			params.put("orderSmarts", orderSmarts.toString());
			// This listener is also the result callback, so its onSuccess runs after the post
			// succeeds.
			new HttpPostTask(activity, params, true, this).execute(AppConfig2.getBaseUrl() + "/do/salesman/order/setLabelable");
		}

		@Override
		public void onSuccess(Object object) {
			if (activity.flag == 1) {
				// With flag 1, both this screen and NewSetTagActivity, if an instance exists,
				// finish with result code 211.
				activity.setResult(211);
				if (NewSetTagActivity.instance != null) {
					NewSetTagActivity.instance.setResult(211);
					NewSetTagActivity.instance.finish();
				}
				activity.finish();
				return;
			}
			// Otherwise the data read from the intent is passed on to SmartMatchActivity.
			Intent intent = new Intent(activity, SmartMatchActivity.class);
			intent.putExtra("lenderIds", activity.lenderIds);
			intent.putExtra("customerId", activity.customerId);
			intent.putIntegerArrayListExtra("choiceIds", activity.choiceIds);
			intent.putExtra("customerName", activity.customerName);
			intent.putExtra("idCard", activity.idCard);
			intent.putExtra("mobile", activity.mobile);
			intent.putExtra("clientType", activity.clientType);
			intent.putExtra("amount", activity.amount);
			activity.startActivity(intent);
		}
	}
}
