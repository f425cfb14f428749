/*
 * Shows the device's phone contacts as a lettered list with a side index and a live search box.
 * onCreate finds the views, then loadContacts reads name and number rows from the contacts
 * provider, skipping rows with no number or a blank name, and tags each row with a section letter
 * from getSectionLetter. ContactListAdapter displays the rows and supplies the letter-to-position
 * map that LetterChangeListener uses to jump. SearchTextWatcher switches the adapter between the
 * full list and a filtered copy, and the cancel button clears the search.
 */
package com.product.yiqianzhuang.activity.customermanager;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerInfo;
import com.product.yiqianzhuang.adapter.ContactListAdapter;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.PinyinHelper;
import com.product.yiqianzhuang.widget.CityNavigation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：手机通讯录
 */

public class PhoneAddressListAcitivity extends BaseActivity implements View.OnClickListener{
	
	private CityNavigation letterNavigation;
	private TextView letterPopup;
	/**
	 * Rebuilt on every getSectionLetter call. Index 0, "#", is the section for special characters.
	 */
	private String[] letters;
	private int letterIndex = 0;
	
	ListView contactListView;
	ArrayList contacts;
	Button cancelButton;
	ContactListAdapter adapter;
	
	private AutoCompleteTextView searchInput;
	
	/**
	 * Keyed by section letter with Integer list positions as values, built by the adapter from the
	 * full contact list.
	 */
	HashMap sectionIndexMap;
	
	/**
	 * This column order fixes the cursor indices read in loadContacts: 0 is the name and 1 is the
	 * number.
	 */
	private static final String[] DISPLAY_PROJECTION = {
		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
		ContactsContract.CommonDataKinds.Phone.NUMBER
    };
	
	/**
	 * 描述：根据姓名首字取得分组字母
	 */
	private String getSectionLetter(String name){
		letters = new String[]{"#","a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"};
		PinyinHelper pinyinHelper = new PinyinHelper();
		// The pinyin comes only from the name's first character.
		String pinyin = pinyinHelper.toPinyin(pinyinHelper.toPinyin(name.substring(0, 1)));
		if(AppConfig2.isChinese(name.substring(0, 1))){
			// The scan starts at 0 for every contact and returns the letter the pinyin starts with
			// (the first reading's initial), so the previous contact's letter does not matter.
			for (int i = 0; i < letters.length; i++) {
				if(pinyin.startsWith(letters[i])){
					letterIndex = i;
					// For example, pinyin "li" passes "#" and "a" through "k", matches "l" at
					// index 12 and returns "L".
					return letters[letterIndex].toUpperCase();
				}
			}
		}else if(AppConfig2.isSpecialCharacter(name.substring(0, 1))){
			// Returned as "#" as is, without uppercasing.
			return letters[0];
		}
		// Non-Chinese, non-special names, and Chinese names whose pinyin starts with no letter, use
		// the last character of the pinyin, uppercased.
		return pinyin.substring(pinyin.length()-1, pinyin.length()).toUpperCase();
	}
	
	private void bindListeners(){
		cancelButton.setOnClickListener(this);
		searchInput.addTextChangedListener(new SearchTextWatcher(this));

	}

	/**
	 * 描述：设置通讯录列表内容
	 */
	private void setupContactList(){
		contacts = new ArrayList();
		loadContacts();
		adapter = new ContactListAdapter(contacts, this);
		contactListView.setAdapter(adapter);
		sectionIndexMap = adapter.getSectionIndexMap();
		letterNavigation.setOnTouchingLetterChangedListener(new LetterChangeListener(this));
	}
	
	private void findViews(){
		searchInput = (AutoCompleteTextView)findViewById(R.id.tv_phone_address_list_serach);
		cancelButton = (Button)findViewById(R.id.tv_phone_address_list_cancel);
		letterNavigation = (CityNavigation)findViewById(R.id.phone_letter_navigation);
		letterPopup = (TextView)findViewById(R.id.show_letter_tv);
		letterNavigation.setShowLetter(letterPopup);
		contactListView = (ListView)findViewById(R.id.phone_address_list);
		contactListView.setSelector(new ColorDrawable(Color.TRANSPARENT));  
		contactListView.setCacheColorHint(getResources().getColor(R.color.transparent));
		contactListView.setDividerHeight(0);
		contactListView.setVerticalScrollBarEnabled(false);

	}
	
	private void initTitleBar(){
		initBackButton();
		setTitleText("手机通讯录");
	}
	
	/**
	 * 描述：加载所有通讯录好友
	 */
	private void loadContacts(){
		// Rows come sorted by display name with localized collation. That order is the list order.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, DISPLAY_PROJECTION, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED");
		if(cursor!=null){
			while(cursor.moveToNext()) {
				CustomerInfo customerInfo = new CustomerInfo();
			
				// The Phone table holds one row per number, so a contact with two numbers becomes
				// two list entries.
				String number = cursor.getString(1);
				if(!TextUtils.isEmpty(number)){
					customerInfo.setPhone(number);
					String name = cursor.getString(0);
					if(!AppConfig2.isBlank(name)){
					customerInfo.setName(name);
					customerInfo.setSectionLetter(getSectionLetter(name));
					contacts.add(customerInfo);
				}
				} 
			}
			// The cursor is closed once every row is read. A null cursor leaves the list empty.
			cursor.close();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_phone_addres_list);
		initTitleBar();
		// findViews must run before setupContactList, which sets the adapter and the letter
		// listener on those views. bindListeners comes last because the search watcher reads
		// contacts and adapter.
		findViews();
		setupContactList();
		bindListeners();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.tv_phone_address_list_cancel:
			// Clearing the text fires SearchTextWatcher's empty branch, which restores the full
			// list.
			searchInput.setText("");
			cancelButton.setVisibility(View.GONE);
			break;
		}
	}
	

	/**
	 * 侧边字母导航：列表滚到该字母的第一个联系人
	 */
	private static class LetterChangeListener implements CityNavigation.OnTouchingLetterChangedListener {
		private final PhoneAddressListAcitivity activity;

		LetterChangeListener(PhoneAddressListAcitivity activity) {
			this.activity = activity;
		}

		@Override
		public void onTouchingLetterChanged(String letter) {
			// Letters with no contacts have no entry in the map and are ignored.
			Object position = activity.sectionIndexMap.get(letter);
			if (position != null) {
				activity.contactListView.setSelection((Integer) position);
			}
		}
	}

	/**
	 * 搜索框：按姓名或号码筛选联系人，有文字时显示取消按钮
	 */
	private static class SearchTextWatcher implements TextWatcher {
		private final PhoneAddressListAcitivity activity;

		SearchTextWatcher(PhoneAddressListAcitivity activity) {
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
			// The text is trimmed, so a query of only spaces restores the full list.
			String text = s.toString().trim();
			if (text.equals("")) {
				activity.adapter.setContacts(activity.contacts);
				activity.cancelButton.setVisibility(View.GONE);
			} else {
				ArrayList matched = new ArrayList();
				for (int i = 0; i < activity.contacts.size(); i++) {
					CustomerInfo contact = (CustomerInfo) activity.contacts.get(i);
					// Case-sensitive substring match on either field; for example, "138" matches
					// every number that contains it.
					if (contact.getName().contains(text) || contact.getPhone().contains(text)) {
						matched.add(contact);
					}
				}
				activity.adapter.setContacts(matched);
				activity.cancelButton.setVisibility(View.VISIBLE);
			}
			// Refreshes the list for both branches once the adapter holds the new data.
			activity.adapter.notifyDataSetChanged();
		}
	}
}
