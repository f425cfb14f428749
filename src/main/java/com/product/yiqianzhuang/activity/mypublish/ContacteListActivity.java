/*
 * Shows the contacts passed in under "contactsModels" and hands the list back on exit. The
 * title-bar right button toggles an edit state that ContactInfoAdapter.setEditable applies to the
 * rows. The left button returns the list under "contactList" with result code 116, which
 * CustomerInfoActivity.onActivityResult reads.
 */
package com.product.yiqianzhuang.activity.mypublish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.adapter.ContactInfoAdapter;
import com.product.yiqianzhuang.model.Contact;

import java.util.ArrayList;

import org.json.JSONArray;

public class ContacteListActivity extends BaseActivity{
	
	private ListView contactListView;
	ArrayList contacts;
	ContactInfoAdapter contactAdapter;
	Button editButton;
	protected JSONArray contactsArray;
	int mode = 1;
	boolean editing = false;
	long customerId; // 客户ID
	
	/**
	 * 初始化数据
	 */
	private void readIntentExtras() {
		contacts = (ArrayList) getIntent().getSerializableExtra("contactsModels");
		customerId = getIntent().getLongExtra("customerId",0);
	}
	
	private void bindAdapter() {
		// With no contacts, one blank Contact is added so there is a row to fill in once editing
		// is on; the back button returns this row too.
		if (contacts.size() == 0) { // 没有联系人，添加一个空的联系人，用于修改
			contacts.add(new Contact());
		}
		contactAdapter = new ContactInfoAdapter(this, contacts);
		contactListView.setAdapter(contactAdapter);
	}
	
	/**
	 * 设置界面标题
	 */
	private void setupTitleBar() {
		setTitleText("联系人信息");
		getLeftButton().setBackgroundResource(R.drawable.back_button_selector);
		getLeftButton().setOnClickListener(new ContactBackClickListener(this));
		
		editButton = getRightButton();
		editButton.setText("编辑");
		editButton.setTextColor(getResources().getColor(R.color.main_color));
		editButton.setOnClickListener(new ContactEditClickListener(this));
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_contact_list);
		readIntentExtras();
		setupTitleBar();
		// Looked up before bindAdapter, which sets the adapter on it.
		contactListView = (ListView) findViewById(R.id.contact_listview);
		bindAdapter();
	}
	


	/**
	 * 返回：把（可能改过的）联系人交回客户详情（结果116，contactList）
	 */
	private static class ContactBackClickListener implements View.OnClickListener {
		private final ContacteListActivity activity;

		ContactBackClickListener(ContacteListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			data.putExtra("contactList", activity.contacts);
			activity.setResult(116, data);
			activity.finish();
		}
	}

	/**
	 * 编辑：联系人可改，按钮变为完成；完成：结束编辑
	 */
	private static class ContactEditClickListener implements View.OnClickListener {
		private final ContacteListActivity activity;

		ContactEditClickListener(ContacteListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The two states alternate: editing true pairs with mode 2 and the label 完成; false
			// pairs with mode 1 and 编辑.
			activity.editing = !activity.editing;
			activity.mode = activity.editing ? 2 : 1;
			activity.editButton.setText(activity.editing ? "完成" : "编辑");
			activity.contactAdapter.setEditable(activity.editing);
		}
	}
}
