/*
 * Keeps each contact map's isChecked flag in step with its row's check box and refreshes the
 * activity's invite count on every change. This includes changes made by setChecked while rows are
 * being bound.
 */
package com.obreza.youyuan;

import android.util.Log;
import android.widget.CompoundButton;

import java.util.HashMap;

final class ContactCheckListener implements
        CompoundButton.OnCheckedChangeListener {
    final ContactAdapter adapter;

    ContactCheckListener(ContactAdapter contactadapter) {
        adapter = contactadapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton,
            boolean flag) {
        ((HashMap) compoundbutton.getTag()).put("isChecked",
                Boolean.valueOf(flag));
        Log.d("SelectContactActivity", (new StringBuilder(
                "onCheckedChanged = ")).append(flag).toString());
        adapter.activity.updateInviteCount();
    }
}
