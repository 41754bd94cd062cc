package com.obreza.youyuan;

import android.os.AsyncTask;

/**
 * Loads the friend list, preferring the app-wide cache unless more results are asked for.
 */
final class LoadFriendsTask extends AsyncTask {

	final FriendActivity activity;


	private LoadFriendsTask(FriendActivity friendactivity) {
		activity = friendactivity;
	}

	LoadFriendsTask(FriendActivity friendactivity, byte byte0) {
		this(friendactivity);
	}

	@SuppressWarnings("unchecked")
	protected final Object doInBackground(Object[] strings) {
		Boolean result;
		String s = ((String[])strings)[0];

		// "more" (any case) always queries. Otherwise a cached list is reused, and the query runs
		// only when there is none.
		if (s.equalsIgnoreCase("more"))
			result = activity.queryFriends();
		else if (activity.app.getItems() != null) {
			activity.friendItems.addAll(activity.app.getItems());
			result = true;
		} else {
			result = activity.queryFriends();
		}

		return result;
	}

	/**
	 * The dialog is closed only if the task was not cancelled. The loaded rows join the list here,
	 * on the UI thread that the list reads them on, and the list is stored back into the app cache
	 * before the callback.
	 */
	protected final void onPostExecute(Object result) {
		Boolean usersFound = (Boolean)result;
		if (!isCancelled()) {
			if (activity.progressDialog != null) {
				activity.progressDialog.cancel();
			}
			if (usersFound.booleanValue()) {
				activity.friends.addAll(activity.friendItems);
				activity.friendItems.clear();
				activity.app.setItems(activity.friends);
				activity.onFriendsLoaded();
			}
		}
		super.onPostExecute(result);
	}

}
