/*
 * Downloads one attendee's portrait in the background. The task is given a row position, stores
 * the bitmap at that index of the activity's bitmaps array and, on success, marks the row as
 * loaded in portraitStates. The position field carries the index from the background step to
 * onPostExecute, so each task instance handles a single position.
 */
package com.obreza.youyuan;

import android.os.AsyncTask;
import android.util.Log;

import com.obreza.youyuan.utility.AppConstants;

import java.util.HashMap;

final class PortraitDownloadTask extends AsyncTask {

	final AttendeeActivity activity;
	int position;

	PortraitDownloadTask(AttendeeActivity attendeeactivity) {
		activity = attendeeactivity;
	}

	private Boolean downloadPortrait(Integer ainteger[]) {
		Boolean boolean1 = Boolean.valueOf(true);
		position = ainteger[0].intValue();
		try {
			HashMap hashmap = (HashMap) activity.attendees.get(position);
			// The bitmap is written from the worker thread; an index past the end of attendees or
			// bitmaps throws, is caught below, and makes the method return false.
			activity.bitmaps[position] = activity.app.loadBitmap((String) hashmap.get("portrait"), AppConstants.SERVER_IMAGE_TYPE);
			Log.d(activity.TAG, "RegUser portrait");
		} catch (Exception exception) {
			// A failed download leaves portraitStates[position] unmarked, so that row still counts as
			// not loaded.
			Log.d(activity.TAG, (new StringBuilder("Download bitmap failed.")).append(exception.getMessage()).toString());
			boolean1 = Boolean.valueOf(false);
		}
		return boolean1;
	}

	@Override
	protected final Object doInBackground(Object aobj[]) {
		Integer ainteger[];
		Boolean boolean1;
		ainteger = (Integer[]) aobj;
		boolean1 = downloadPortrait(ainteger);
		return boolean1;
	}



	@Override
	protected final void onPostExecute(Object obj) {
		Boolean boolean1;
		boolean1 = (Boolean) obj;
		super.onPostExecute(boolean1);
		// A cancelled task or a failed download leaves portraitStates untouched.
		if (!isCancelled() && boolean1.booleanValue()) {
			Log.d(activity.TAG, (new StringBuilder("AsyncTask Download for the position :")).append(position).toString());
			// The bound check skips marking when portraitStates is shorter than the attendee list.
			if (position < activity.portraitStates.length)
				activity.portraitStates[position] = 1;
		}
	}

}
