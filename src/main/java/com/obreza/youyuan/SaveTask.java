/*
 * Saves and uploads a point of interest in the background, then hands it back to the calling
 * activity with result code 20010 and closes the screen.
 */
package com.obreza.youyuan;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

final class SaveTask extends AsyncTask {

	final YouYuanMapActivity activity;

	SaveTask(YouYuanMapActivity youyuanmapactivity) {
		activity = youyuanmapactivity;
	}

	protected final Object doInBackground(Object aobj[]) {
		String as[];
		boolean flag;
		as = (String[]) aobj;
		activity.savePoiInfo(as[0]);
		activity.uploadPoi();
		// The result is always true, and onPostExecute does not read it.
		flag = true;
		return Boolean.valueOf(flag);
	}

	protected final void onPostExecute(Object obj) {
		Intent intent = new Intent();
		Log.d(activity.tag, (new StringBuilder("newPoi : ")).append(activity.poi.name).toString());
		intent.putExtra("com.obreza.youyuan.poi", activity.poi);
		activity.setResult(20010, intent);
		activity.finish();
	}

}
