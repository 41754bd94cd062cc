package com.obreza.youyuan;

import android.text.Editable;
import android.text.TextWatcher;

final class FriendSearchWatcher
    implements TextWatcher
{

    final SelectYouYuanFriendActivity activity;
    FriendSearchWatcher(SelectYouYuanFriendActivity selectyouyuanfriendactivity)
    {
        activity = selectyouyuanfriendactivity;
    }

    /**
     * Only afterTextChanged reacts; each edit to the search text calls filterFriends on the activity.
     * The other two callbacks stay empty.
     */
    public final void afterTextChanged(Editable editable)
    {
        activity.filterFriends();
    }

    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }
}
