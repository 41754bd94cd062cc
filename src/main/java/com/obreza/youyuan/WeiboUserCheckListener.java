/*
 * Keeps a contact map's isChecked in step with its check box, then recounts invites. The map is
 * the check box tag that WeiboUserAdapter sets for each row.
 */
package com.obreza.youyuan;

import android.widget.CompoundButton;

import java.util.HashMap;

final class WeiboUserCheckListener
    implements android.widget.CompoundButton.OnCheckedChangeListener
{

    final WeiboUserAdapter adapter;
    WeiboUserCheckListener(WeiboUserAdapter weibouseradapter)
    {
        adapter = weibouseradapter;
    }

    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        HashMap hashmap = (HashMap)compoundbutton.getTag();
        hashmap.put("isChecked", Boolean.valueOf(flag));
        adapter.activity.updateInviteCount();
    }
}
