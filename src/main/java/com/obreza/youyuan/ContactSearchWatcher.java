/*
 * Re-filters the contact list on each edit of the search box and hides the letter index while a
 * search term is present.
 */
package com.obreza.youyuan;

import android.view.View;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

final class ContactSearchWatcher implements TextWatcher {
    final SelectContactActivity activity;

    ContactSearchWatcher(SelectContactActivity selectcontactactivity) {
        activity = selectcontactactivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // searchList runs after every edit, including deletions.
        SelectContactActivity.searchList(activity);
        Log.d("SelectContactActivity", (new StringBuilder(
                "searchBarEt.getText().toString()")).append(
                activity.searchEdit.getText().toString()).toString());
        // beforeTextChanged hides the letter index, and it comes back only once the search text is
        // empty. It therefore stays hidden while any filter is active.
        if (activity.searchEdit.getText().toString().equals("")) {
            Log.d("SelectContactActivity", (new StringBuilder(
                    "searchBarEt.getText().toString()")).append(
                    activity.searchEdit.getText().toString()).toString());
            activity.letterListView.setVisibility(View.VISIBLE);
        }
        
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
        activity.letterListView.setVisibility(View.GONE);
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j,
            int k) {
    }
}
