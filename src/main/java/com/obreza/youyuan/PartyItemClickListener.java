/*
 * Handles taps in the party list. The footer row after the last party either reports that all rows
 * are shown or starts a forced network load of more rows. Any other row opens that party's detail
 * screen through the main activity and queues this screen's launch intent for back navigation.
 */
package com.obreza.youyuan;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;

final class PartyItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	final PartyActivity activity;

	PartyItemClickListener(PartyActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
		ArrayList partiesArray = activity.pages[activity.currentTab].parties;
		// the row after the last party is the "show more" footer
		if (position == partiesArray.size()) {
			if (activity.pages[activity.currentTab].allLoaded) {
				activity.footerText.setText(R.string.hasShowAll);
				return;
			} else {
				// Saved so PartyDownloadTask scrolls back to this row after rebinding the list.
				activity.listPosition = activity.listView.getFirstVisiblePosition();
				activity.fetchTask = new PartyDownloadTask(activity);
				// 1 forces a network fetch instead of the cached page.
				activity.fetchTask.execute(new Integer[] { Integer.valueOf(1) });
				return;
			}
		} else {
			String partyId = (String) ((HashMap) partiesArray.get(position)).get("party_id");

			Intent intent = new Intent(activity, com.obreza.youyuan.PartyDetailActivity.class);
			intent.putExtra("com.obreza.youyuan.party_id", partyId);
			// The distance extra is passed only when the app is not in no-place mode.
			if (!activity.app.getNoPlaceMode()) {
				intent.putExtra("distance",
						(String) ((HashMap) partiesArray.get(position)).get("distance"));
			}
			MainActivity mainActivity = activity.app.getMainActivity();
			mainActivity.showActivity(MainActivity.SUB_PARTY_DETAIL, intent);
			// Tab and scroll position go into the saved launch intent before it is pushed, so going
			// back reopens the same tab at the same row.
			activity.launchIntent.putExtra("com.obreza.youyuan.tabcategory", activity.currentTab);
			activity.launchIntent.putExtra("com.obreza.youyuan.listviewpos",
					activity.listView.getFirstVisiblePosition());
			mainActivity.removeActivity(activity.tag);
			activity.app.mainActivity.pendingTabs.add(new NamedIntent(activity.tag, activity.launchIntent));

			return;

		}

	}
}
