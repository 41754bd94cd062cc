/*
 * Feeds the contact picker list from a list of contact maps and builds the activity's letter index
 * during construction. The constructor records the first position of each sort letter in the
 * activity's letterPositions and sectionLetters, which the letter bar uses to jump. getView binds
 * each row's name, number and check state, and shows a letter header above the first row of each
 * letter. All check boxes share one ContactCheckListener, which writes the state back into the
 * row's map.
 */
package com.obreza.youyuan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

final class ContactAdapter extends BaseAdapter {
    /**
     * This one listener serves every row. It finds the row's map through the check box tag set in
     * getView.
     */
    private CompoundButton.OnCheckedChangeListener checkListener;
    ArrayList contacts;
    final SelectContactActivity activity;
    private LayoutInflater inflater;

    public ContactAdapter(SelectContactActivity selectcontactactivity,
            Context context, ArrayList arraylist) {
        super();
        contacts = new ArrayList();
        checkListener = new ContactCheckListener(this);
        activity = selectcontactactivity;
        inflater = LayoutInflater.from(context);
        // The adapter keeps the list object it is given, so isChecked values written by the
        // listeners land in the maps of the caller's list.
        contacts = arraylist;
        // letterPositions maps each key to its first position. sectionLetters holds the key only at
        // those positions and null elsewhere. For example, keys A, A, B give {A:0, B:2} and
        // [A, null, B].
        selectcontactactivity.letterPositions = new HashMap();
        // Both structures are replaced on each construction, so the index always matches this
        // adapter's list.
        selectcontactactivity.sectionLetters = new String[arraylist.size()];
        // remember the first position of every index letter
        for (int i = 0; i < arraylist.size(); i++) {
            String s = SelectContactActivity.getSortLetter((String) ((HashMap) arraylist
                    .get(i)).get("sort_key"));
            String s1;
            if (i - 1 >= 0) {
                s1 = SelectContactActivity.getSortLetter((String) ((HashMap) arraylist
                        .get(i - 1)).get("sort_key"));
            } else {
                // Row 0 is compared with a single space, so it starts a section unless its own
                // letter is a space.
                s1 = " ";
            }
            if (!s1.equals(s)) {
                s1 = SelectContactActivity.getSortLetter((String) ((HashMap) arraylist
                        .get(i)).get("sort_key"));
                // If a letter appears again after a different one, put replaces its position with
                // the later one. For example, A, B, A gives {A:2, B:1}.
                selectcontactactivity.letterPositions.put(s1, Integer.valueOf(i));
                selectcontactactivity.sectionLetters[i] = s1;
            }
        }

    }

    @Override
    public final int getCount() {
        return contacts.size();
    }

    @Override
    public final Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        ContactViewHolder contactviewholder;
        // A row is inflated only when there is no recycled view. The holder caches the four child
        // views in the row's tag, and the shared listener is attached once per inflated row.
        if (view == null) {
            view = inflater
                    .inflate(R.layout.contact_user_item, null);
            contactviewholder = new ContactViewHolder(this, (byte) 0);
            contactviewholder.alphaView = (TextView) view
                    .findViewById(R.id.alpha);
            contactviewholder.nicknameView = (TextView) view
                    .findViewById(R.id.tv_user_nickname);
            contactviewholder.phoneView = (TextView) view
                    .findViewById(R.id.tv_user_phone);
            contactviewholder.checkBox = (CheckBox) view
                    .findViewById(R.id.ckbUser);
            contactviewholder.checkBox.setOnCheckedChangeListener(checkListener);
            view.setTag(contactviewholder);
        } else {
            contactviewholder = (ContactViewHolder) view.getTag();
        }

        HashMap hashmap = (HashMap) contacts.get(i);
        contactviewholder.nicknameView.setText((String) hashmap
                .get("username"));
        // The tag must point to this row's map before setChecked runs. On a recycled row,
        // setChecked fires the shared listener, which writes into whatever map the tag holds and
        // calls updateInviteCount.
        contactviewholder.checkBox.setTag(hashmap);
        contactviewholder.phoneView.setText((String) hashmap
                .get("number"));
        // Every map must contain isChecked. ContactQueryHandler sets it to false for each contact.
        contactviewholder.checkBox.setChecked(((Boolean) hashmap
                .get("isChecked")).booleanValue());
        String s = SelectContactActivity.getSortLetter((String) ((HashMap) contacts
                .get(i)).get("sort_key"));
        String s1;
        if (i - 1 >= 0) {
            s1 = SelectContactActivity.getSortLetter((String) ((HashMap) contacts
                    .get(i - 1)).get("sort_key"));
        } else {
            s1 = " ";
        }
        // A header is shown only where the key differs from the previous row's key, which matches
        // the positions stored in letterPositions.
        if (!s1.equals(s)) {
            contactviewholder.alphaView.setVisibility(View.VISIBLE);
            contactviewholder.alphaView.setText(s);
        } else {
            contactviewholder.alphaView.setVisibility(View.GONE);
        }
        return view;
    }
}
