/*
 * A tap anywhere on a contact row flips its check box, stores the new state in the row's map and
 * recounts invites.
 */
package com.obreza.youyuan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import java.util.HashMap;

final class WeiboUserItemClickListener implements AdapterView.OnItemClickListener
{

	final SelectWeiboActivity activity;
    WeiboUserItemClickListener(SelectWeiboActivity selectweiboactivity)
    {
        activity = selectweiboactivity;
    }

    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        HashMap hashmap = (HashMap)adapterview.getItemAtPosition(i);
        CheckBox checkbox = (CheckBox)view.findViewById(R.id.ckbUser);
        if(checkbox.isChecked())
        {
            // setChecked also fires WeiboUserCheckListener, which writes the same flag and calls
            // updateInviteCount, so a single tap recounts twice.
            checkbox.setChecked(false);
            hashmap.put("isChecked", Boolean.valueOf(false));
        } else
        {
            checkbox.setChecked(true);
            hashmap.put("isChecked", Boolean.valueOf(true));
        }
        activity.updateInviteCount();
    }
}
