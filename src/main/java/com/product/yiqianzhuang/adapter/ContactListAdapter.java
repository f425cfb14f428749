/*
 * Lists phone-book contacts as CustomerInfo items, with a letter header on the first row of each
 * section. setContacts replaces the list and rebuilds the letter-to-first-position map that
 * getView and getSectionIndexMap read. Tapping a row returns that contact to the calling screen
 * under the key "model" with result code 110, then finishes the activity.
 */
package com.product.yiqianzhuang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.customermanager.model.CustomerInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 手机通讯录：联系人按分组字母排列，每组第一行带字母标题。点一个联系人把它（姓名、号码）带回上一页（结果码110）。
 */
public class ContactListAdapter extends BaseAdapter {

    private ArrayList contacts;
    private final Activity activity;
    /** 分组字母 -> 该字母第一个联系人在列表中的位置 */
    private HashMap sectionIndexMap;

    public ContactListAdapter(ArrayList contacts, Activity activity) {
        this.activity = activity;
        setContacts(contacts);
    }

    /**
     * Keeps the section map in step with the list. It does not notify the list view itself.
     */
    public void setContacts(ArrayList contacts) {
        this.contacts = contacts;
        sectionIndexMap = new HashMap();
        // First index per letter: letters A, B, B, C give {A=0, B=1, C=3}.
        for (int i = 0; i < contacts.size(); i++) {
            String letter = ((CustomerInfo) contacts.get(i)).getSectionLetter();
            if (!sectionIndexMap.containsKey(letter)) {
                sectionIndexMap.put(letter, i);
            }
        }
    }

    public HashMap getSectionIndexMap() {
        return sectionIndexMap;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_contact, parent, false);
        }
        CustomerInfo contact = (CustomerInfo) contacts.get(position);
        TextView letterText = (TextView) convertView.findViewById(R.id.contact_letter_tv);
        TextView nameText = (TextView) convertView.findViewById(R.id.contact_name_tv);
        TextView phoneText = (TextView) convertView.findViewById(R.id.contact_phone_tv);
        // The raw map returns Object, so the boxed position is compared with equals. A letter
        // missing from the map gives null and no header.
        boolean firstOfGroup = Integer.valueOf(position).equals(sectionIndexMap.get(contact.getSectionLetter()));
        letterText.setVisibility(firstOfGroup ? View.VISIBLE : View.GONE);
        letterText.setText(contact.getSectionLetter());
        nameText.setText(contact.getName());
        phoneText.setText(contact.getPhone());
        // A new listener is attached on every bind, so a recycled row always returns the contact
        // it currently shows.
        convertView.setOnClickListener(new ContactClickListener(activity, contact));
        return convertView;
    }

    /**
     * 选中一个联系人
     */
    private static class ContactClickListener implements View.OnClickListener {
        private final Activity activity;
        private final CustomerInfo contact;

        ContactClickListener(Activity activity, CustomerInfo contact) {
            this.activity = activity;
            this.contact = contact;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("model", contact);
            // setResult comes before finish so the caller receives code 110 with the contact.
            activity.setResult(110, intent);
            activity.finish();
        }
    }
}
