/*
 * Handles a tap on an attendee row. It reads that row's user id from the attendee adapter's data
 * and opens the user screen in the main activity's sub-screen slot, passing the id as
 * "organizer_id". It then drops the attendee screen and queues its launch intent so back returns
 * here.
 */
package com.obreza.youyuan;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

final class AttendeeItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	final AttendeeActivity activity;

	AttendeeItemClickListener(AttendeeActivity act) {
		super();
		activity = act;
	}

	public final void onItemClick(AdapterView adapterview, View view, int pos, long rowid) {
		// The row map must hold "userId" as a Long; any other type fails the cast.
		Long id = (Long) ((HashMap) activity.adapter.data.get(pos)).get("userId");
		Intent intent = new Intent(activity, com.obreza.youyuan.UserActivity.class);
		Log.d(activity.TAG, (new StringBuilder("user id =")).append(id).toString());
		intent.putExtra("organizer_id", id);

		MainActivity mainactivity = activity.app.getMainActivity();
		mainactivity.showActivity(MainActivity.SUB_USER, intent);
		mainactivity.removeActivity(activity.TAG);
		// Pushes this screen's saved launch intent so going back returns to the attendee list.
		activity.app.mainActivity.pendingTabs.add(new NamedIntent(activity.TAG, activity.launchIntent));
	}

}
