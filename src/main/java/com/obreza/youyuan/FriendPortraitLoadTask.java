/*
 * Downloads friend portraits in the background for an inclusive index range of FriendActivity's
 * friends list, swapping each URL string in a friend's map for the loaded bitmap. The task and the
 * activity share that list. doInBackground writes into its maps. After every successful swap,
 * onProgressUpdate runs on the UI thread and has the activity refresh its adapter. onPostExecute
 * then reloads the adapter and closes the activity's progress dialog. Callers pass execute two
 * Integers, the first and the last index.
 */
package com.obreza.youyuan;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.obreza.youyuan.utility.AppConstants;

import java.util.HashMap;

/**
 * Replaces portrait URLs with downloaded bitmaps for friends in an index range, refreshing the
 * list after each download.
 */
final class FriendPortraitLoadTask extends AsyncTask {

	/**
	 * The activity whose friends list, adapters and progress dialog this task reads and changes
	 * for its whole run.
	 */
	final FriendActivity activity;

	private FriendPortraitLoadTask(FriendActivity friendactivity) {
		activity = friendactivity;
	}

	/**
	 * The byte argument is ignored. Code outside the class uses this constructor because the
	 * one-argument constructor is private.
	 */
	FriendPortraitLoadTask(FriendActivity friendactivity, byte byte0) {
		this(friendactivity);
	}

	private String loadPortraits(Integer ainteger[]) {
		int i;
		int j;
		Log.d(activity.TAG, "do In background.");
		// The range is inclusive: the first parameter is the start index and the second the end
		// index, for example [0, 9] covers ten friends.
		i = ainteger[0].intValue();
		j = ainteger[1].intValue();
		HashMap hashmap;
		for (; i <= j; i++) {
			// Cancellation is checked before each index, so a cancelled task stops between
			// downloads.
			if (isCancelled()) {
				return "cancelled";
			} else {
				try {
					Log.d(activity.TAG, (new StringBuilder(" current index :")).append(i).toString());
					// Each friend is a HashMap held in the activity's own list, so the put below
					// changes the entry the adapter shows. An index past the list's end throws
					// here and is caught like any other failure.
					hashmap = (HashMap) activity.friends.get(i);
					// Only entries still holding a URL string are downloaded. If loadBitmap
					// returns null, the entry holds null and is neither shown nor retried.
					if (hashmap.containsKey("friend_portrait") && !(hashmap.get("friend_portrait") instanceof Bitmap) && (hashmap.get("friend_portrait") instanceof String)) {
						String s1 = (String) hashmap.get("friend_portrait");
						Log.d(activity.TAG, (new StringBuilder(" current portraitUrl :")).append(s1).toString());
						hashmap.put("friend_portrait", activity.app.loadBitmap((String) hashmap.get("friend_portrait"), AppConstants.SERVER_IMAGE_TYPE));
						// Sent only after a swap, so onProgressUpdate refreshes once per
						// downloaded portrait.
						publishProgress(new Integer[] {
								Integer.valueOf(i)
						});
					}
				} catch (Exception exception) {
					// A failure on one index is logged and the loop moves on to the next.
					exception.printStackTrace();
				}
			}
		}
		return "Finished.";
	}

	@Override
	protected final Object doInBackground(Object aobj[]) {
		// execute must be given an Integer array holding the first and the last index. Any other
		// array type fails this cast.
		return loadPortraits((Integer[]) aobj);
	}

	@Override

	protected final void onPostExecute(Object obj) {
		super.onPostExecute((String) obj);
		// The adapter is reloaded and the dialog closed only if the task was not cancelled.
		if (!isCancelled()) {
			activity.reloadAdapter();
			if (activity.progressDialog != null)
				activity.progressDialog.cancel();
		}
	}

	@Override
	protected final void onProgressUpdate(Object aobj[]) {
		super.onProgressUpdate((Integer[]) aobj);
		if (!isCancelled()) {
			activity.refreshAdapter();
		}
	}

}
