package com.obreza.youyuan;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;

final class ImageDownloadTask extends AsyncTask {

	final EditUserinfoActivity activity;
	Bitmap bitmap;

	ImageDownloadTask(EditUserinfoActivity edituserinfoactivity) {
		activity = edituserinfoactivity;
	}

	/**
	 * as[0] is the URL and as[1] the second argument of loadBitmap. The returned text is
	 * fixed; success is judged by bitmap being non-null.
	 */
	protected final Object doInBackground(Object aobj[]) {
		String as[];
		as = (String[]) aobj;
		Log.d("EditUserinfoActivity", (new StringBuilder("URL=")).append(as[0]).toString());
		bitmap = activity.app.loadBitmap(as[0], as[1]);
		return "downloaded";
	}

	protected final void onPostExecute(Object obj) {
		String s=(String)obj;
		super.onPostExecute(s);
		// The portrait view is updated only if the task was not cancelled and the download
		// produced a bitmap.
		if (!isCancelled() && bitmap != null) {
			activity.portraitView.setImageDrawable(new BitmapDrawable(bitmap));
		}
	}

}
