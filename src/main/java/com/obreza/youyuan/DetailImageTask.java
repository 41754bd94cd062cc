/*
 * Downloads a friend's portrait in the background from a URL and a second loadBitmap argument,
 * then shows it in the detail view.
 */
package com.obreza.youyuan;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;

final class DetailImageTask extends AsyncTask {

	final FriendDetailActivity activity;

	DetailImageTask(FriendDetailActivity frienddetailactivity) {
		activity = frienddetailactivity;
	}

	protected final Object doInBackground(Object aobj[]) {
		String as[];
		as = (String[]) aobj;
		// The old bitmap reference is dropped and a collection requested before loading, so the
		// previous portrait is no longer referenced while the new one loads.
		activity.portrait = null;
		System.gc();
		Log.d(activity.TAG, (new StringBuilder("URL=")).append(as[0]).toString());
		activity.portrait = activity.app.loadBitmap(as[0], as[1]);
		return "downloaded";
	}

	protected final void onPostExecute(Object obj) {
		String s=(String)obj;
		super.onPostExecute(s);
		// A cancelled task or a failed load, which leaves portrait null, keeps the current image
		// in place.
		if (!isCancelled() && activity.portrait != null)
			activity.portraitView.setImageDrawable(new BitmapDrawable(activity.portrait));
	}

}
