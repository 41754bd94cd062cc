/*
 * Looks up the address of a map point in the background and updates the point form. A null address
 * shows a not-found text and keeps RETRIEVE mode. A found address fills the address field,
 * switches to SAVE and relabels the save button.
 */
package com.obreza.youyuan;

import android.os.AsyncTask;

import com.google.android.maps.GeoPoint;

final class RetrieveTask extends AsyncTask {

	final YouYuanMapActivity activity;

	RetrieveTask(YouYuanMapActivity youyuanmapactivity) {
		activity = youyuanmapactivity;
	}

	protected final Object doInBackground(Object aobj[]) {
		GeoPoint ageopoint[];
		String s;
		ageopoint = (GeoPoint[]) aobj;
		s = activity.getAddress(ageopoint[0]);
		return s;
	}

	protected final void onPostExecute(Object obj) {
		String s1;
		s1 = (String) obj;
		if (s1 == null) {
			activity.poiAddressEditText.setText(activity.resources.getString(R.string.address_not_found));
			activity.mode = PoiMode.RETRIEVE;
		} else {
			activity.poiAddressEditText.setText(s1);
			activity.mode = PoiMode.SAVE;
			activity.saveButton.setText(activity.resources.getString(R.string.save_poi));
		}
	}
}
