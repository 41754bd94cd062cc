/*
 * Writes a friend row's check state into its map's isChecked, then lets the activity update its
 * selection. The map is the tag YouYuanFriendAdapter puts on the check box.
 */
package com.obreza.youyuan;

import android.widget.CompoundButton;

import java.util.HashMap;

final class YouYuanFriendCheckListener
    implements android.widget.CompoundButton.OnCheckedChangeListener
{

    final YouYuanFriendAdapter adapter;
    YouYuanFriendCheckListener(YouYuanFriendAdapter youyuanfriendadapter)
    {
        adapter = youyuanfriendadapter;
    }

    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        HashMap hashmap = (HashMap)compoundbutton.getTag();
        hashmap.put("isChecked", Boolean.valueOf(flag));
        adapter.activity.updateSelection();
    }
}
