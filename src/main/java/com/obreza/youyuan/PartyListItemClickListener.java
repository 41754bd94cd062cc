/*
 * Opens the detail screen for a tapped party and swaps the party list out of the main activity,
 * keeping its scroll position. The intent for SUB_PARTY_DETAIL carries the party id, and also the
 * distance when no-place mode is off.
 */
package com.obreza.youyuan;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

final class PartyListItemClickListener
    implements AdapterView.OnItemClickListener
{

    final UserPartyListActivity activity;
    PartyListItemClickListener(UserPartyListActivity userpartylistactivity)
    {
        activity = userpartylistactivity;
    }

    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        String s = (String)((HashMap)activity.parties.get(i)).get("party_id");
        Log.d(activity.TAG, (new StringBuilder("partyId = ")).append(s).toString());
        Intent intent = new Intent(activity, PartyDetailActivity.class);
        intent.putExtra("com.obreza.youyuan.party_id", s);
        if(!activity.app.getNoPlaceMode())
        {
            // distance is stored as an Integer and passed on as its decimal String, so 350 becomes
            // "350".
            int j = ((Integer)((HashMap)activity.parties.get(i)).get("distance")).intValue();
            intent.putExtra("distance", String.valueOf(j));
        }
        MainActivity mainactivity = activity.app.getMainActivity();
        mainactivity.showActivity(MainActivity.SUB_PARTY_DETAIL, intent);
        // The first visible position is saved into launchIntent under listviewpos before this tab
        // is removed and queued in pendingTabs.
        activity.launchIntent.putExtra("com.obreza.youyuan.listviewpos",activity.listView.getFirstVisiblePosition());
        // removeActivity and the queued NamedIntent both use activity.TAG, so the queued entry
        // matches the tab just removed.
        mainactivity.removeActivity(activity.TAG);
        activity.app.mainActivity.pendingTabs.add(new NamedIntent(activity.TAG, activity.launchIntent));
    }
}
