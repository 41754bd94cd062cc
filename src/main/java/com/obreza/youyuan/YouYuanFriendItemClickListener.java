/*
 * A tap anywhere on a friend row flips its check box, stores the new state in the row's map and
 * updates the selection.
 */
package com.obreza.youyuan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import java.util.HashMap;

final class YouYuanFriendItemClickListener
    implements AdapterView.OnItemClickListener
{

    final SelectYouYuanFriendActivity activity;

	YouYuanFriendItemClickListener(SelectYouYuanFriendActivity selectyouyuanfriendactivity)
    {
        activity = selectyouyuanfriendactivity;
    }

    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        HashMap hashmap = (HashMap)adapterview.getItemAtPosition(i);
        CheckBox checkbox = (CheckBox)view.findViewById(R.id.ckbUser);
        if(checkbox.isChecked())
        {
            // setChecked also fires YouYuanFriendCheckListener, which writes the same flag and
            // calls updateSelection, so a single tap updates the selection twice.
            checkbox.setChecked(false);
            hashmap.put("isChecked", Boolean.valueOf(false));
        } else
        {
            checkbox.setChecked(true);
            hashmap.put("isChecked", Boolean.valueOf(true));
        }
        activity.updateSelection();
    }
}
