/*
 * Re-filters the activity's list through SelectWeiboActivity.searchList after every edit of the
 * search text. The other two callbacks do nothing.
 */
package com.obreza.youyuan;

import android.text.Editable;
import android.text.TextWatcher;

final class WeiboSearchWatcher implements TextWatcher {
    final SelectWeiboActivity activity;

    WeiboSearchWatcher(SelectWeiboActivity selectweiboactivity) {
        activity = selectweiboactivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        SelectWeiboActivity.searchList(activity);
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i,
            int j, int k) {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j,
            int k) {
    }
}
