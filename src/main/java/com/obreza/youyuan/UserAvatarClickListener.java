package com.obreza.youyuan;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.util.HashMap;

final class UserAvatarClickListener implements android.view.View.OnClickListener {
	final PartyDetailActivity activity;

	UserAvatarClickListener(PartyDetailActivity act) {
		super();
		activity = act;
	}

	public final void onClick(View view) {
		// avatar view ids are the attendee index offset by 30000
		int i = view.getId() - 30000;
		// For example, view id 30002 selects attendee 2; the "userId" value must be a Long.
		Long userid = (Long) ((HashMap) activity.attendees.get(i)).get("userId");
		Log.d(activity.logTag, (new StringBuilder("user id =")).append(userid).toString());
		Intent intent = new Intent(activity, com.obreza.youyuan.UserActivity.class);
		intent.putExtra("organizer_id", userid);

		MainActivity mainactivity = activity.app.getMainActivity();
		mainactivity.showActivity(MainActivity.SUB_USER, intent);
		mainactivity.removeActivity(activity.logTag);
		// Pushes this screen's saved launch intent so going back returns to the party details.
		activity.app.mainActivity.pendingTabs.add(new NamedIntent(activity.logTag, activity.launchIntent));
	}

}
