/*
 * Handles taps on the friend list. A tap on the row just past the last friend loads more. A tap on
 * a friend opens that friend's detail screen through the main activity and saves the list's scroll
 * position, so the friend list can reopen where it was.
 */
package com.obreza.youyuan;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.obreza.youyuan.model.User;

import java.util.HashMap;

final class FriendItemClickListener implements android.widget.AdapterView.OnItemClickListener {

	final FriendActivity activity;

	FriendItemClickListener(FriendActivity friendactivity) {
		activity = friendactivity;
	}

	@SuppressWarnings("unchecked")
	public final void onItemClick(AdapterView adapterview, View view, int i,
			long l) {
		String s;
		// Position friends.size() lies one past the data, for example the 21st row of a list
		// holding 20 friends, and is treated as the load-more row.
		if (i == activity.friends.size())
			activity.loadMore();
		else {
			s = (String) ((HashMap) activity.friends.get(i)).get("friend_id");
			Log.d(activity.TAG, (new StringBuilder("friendId = ")).append(s).toString());
			//Let's start the new activity now.
			Intent intent = new Intent(activity, FriendDetailActivity.class);
			intent.putExtra("friend_id", s);
			// The row map must hold a Boolean under friendship and a User under frienduser, or
			// these casts fail.
			intent.putExtra("FRIENDSHIP", (Boolean) ((HashMap) activity.friends.get(i)).get("friendship"));
			intent.putExtra("com.obreza.youyuan.model.user", (User) ((HashMap) activity.friends.get(i)).get("frienduser"));
			MainActivity mainActivity = activity.app.getMainActivity();
			mainActivity.showActivity(MainActivity.SUB_FRIEND_DETAIL, intent);
			//Now before jump to other activity, let's save the current position.
			activity.launchIntent.putExtra("com.obreza.youyuan.listviewpos", activity.friendList.getFirstVisiblePosition());
			// The friend list removes itself from the main activity and queues its launchIntent,
			// now carrying the scroll position, in pendingTabs.
			mainActivity.removeActivity(activity.TAG);
			activity.app.mainActivity.pendingTabs.add(new NamedIntent(activity.TAG, activity.launchIntent));
		}
	}

}
