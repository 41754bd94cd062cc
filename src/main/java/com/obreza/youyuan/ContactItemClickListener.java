/*
 * Toggles a contact's selection when its list row is tapped.
 */
package com.obreza.youyuan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import java.util.HashMap;

final class ContactItemClickListener implements AdapterView.OnItemClickListener {
    final SelectContactActivity activity;

    ContactItemClickListener(SelectContactActivity selectcontactactivity) {
        activity = selectcontactactivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i,
            long l) {
        HashMap hashmap = (HashMap) adapterview.getItemAtPosition(i);
        CheckBox checkbox = (CheckBox) view.findViewById(R.id.ckbUser);
        // setChecked also fires ContactCheckListener, which writes the same value into the map
        // tagged on the check box and updates the invite count. The put and the call at the end
        // repeat that work for the map returned by getItemAtPosition.
        if (checkbox.isChecked()) {
            checkbox.setChecked(false);
            hashmap.put("isChecked", Boolean.valueOf(false));
        } else {
            checkbox.setChecked(true);
            hashmap.put("isChecked", Boolean.valueOf(true));
        }
        activity.updateInviteCount();

    }
}
