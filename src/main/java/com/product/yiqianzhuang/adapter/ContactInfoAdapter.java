/*
 * Shows contacts as rows of three EditTexts (name, relation, mobile) and writes edits straight
 * back into the Contact objects in the list. setEditable switches input on or off and redraws
 * every row. Each field keeps its current TextWatcher in its tag. This lets a recycled row drop
 * the previous contact's watcher before it is bound again.
 */
package com.product.yiqianzhuang.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.model.Contact;

import java.util.ArrayList;

/**
 * 联系人列表：每行一个联系人的姓名、关系和电话；编辑时可改，改的内容写回联系人
 */
public class ContactInfoAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Contact> contacts;
    /**
     * Defaults to false, so fields start disabled until setEditable(true).
     */
    private boolean editable;

    public ContactInfoAdapter(Context context, ArrayList<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    /** 进入或结束编辑 */
    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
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
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_contact_info, parent, false);
        Contact contact = contacts.get(position);
        // The codes 0, 1 and 2 must match the branches in FieldWatcher.afterTextChanged.
        bind((EditText) row.findViewById(R.id.contact_name_et), contact, 0, contact.getName());
        bind((EditText) row.findViewById(R.id.contact_relation_et), contact, 1, contact.getRelation());
        bind((EditText) row.findViewById(R.id.contact_mobile_et), contact, 2, contact.getMobile());
        return row;
    }

    private void bind(EditText edit, Contact contact, int field, String value) {
        // Without this removal, a reused row would keep writing into the contact it showed before.
        if (edit.getTag() != null) {
            edit.removeTextChangedListener((TextWatcher) edit.getTag());
        }
        // Because the old watcher is gone and the new one is added only afterwards, filling in the
        // value never writes back into any contact.
        edit.setText(value);
        edit.setEnabled(editable);
        FieldWatcher watcher = new FieldWatcher(contact, field);
        edit.addTextChangedListener(watcher);
        edit.setTag(watcher);
    }

    /** 把输入写回联系人的一个字段：0姓名、1关系、2电话 */
    private static class FieldWatcher implements TextWatcher {
        private final Contact contact;
        private final int field;

        FieldWatcher(Contact contact, int field) {
            this.contact = contact;
            this.field = field;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Stored trimmed, so typing " 138 " saves "138" while the field still shows the
            // spaces.
            String text = s.toString().trim();
            if (field == 0) {
                contact.setName(text);
            } else if (field == 1) {
                contact.setRelation(text);
            } else {
                contact.setMobile(text);
            }
        }
    }
}
