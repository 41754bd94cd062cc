/*
 * Searches places by the trimmed text of the search box off the UI thread and shows the results in
 * NewPartyActivity's place list. The background step stores the parsed results in poiList and
 * returns whether any were found. The UI step then binds them or shows a not-found toast.
 */
package com.obreza.youyuan;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.obreza.youyuan.location.POIManager;

public final class PoiSearchTask extends AsyncTask {
	final NewPartyActivity activity;

	protected PoiSearchTask(NewPartyActivity activity) {
		this.activity = activity;
	}

	public final Object doInBackground(Object aparams[]) {
		Log.d(NewPartyActivity.logTag, "+++++++++++++++++++++poiNameEt.getText().toString().trim() :"
				+ activity.poiSearchEdit.getText().toString().trim());
		activity.poiList = POIManager.parsePoiList(activity.poiManager.searchPois(activity.poiSearchEdit
				.getText().toString().trim(), "20000"));
		return Boolean.valueOf(activity.poiList.size() != 0);
	}

	public final void onPostExecute(Object obj) {
		Boolean boolean1;
		Log.d(NewPartyActivity.logTag, "onPostExecute");
		boolean1 = (Boolean) obj;
		if(isCancelled()) {
			return;
		} 
		if (activity.loadingDialog != null) {
			activity.loadingDialog.cancel();
		}
		if (boolean1.booleanValue()) {
			Log.d(NewPartyActivity.logTag, new StringBuilder(" mPOIs.size(): ")
					.append(activity.poiList.size()).toString());
			// Each result map's "name" value fills a row's poi_name view.
			activity.poiAdapter = new SimpleAdapter(activity.app, activity.poiList,
					R.layout.poi_item, new String[] { "name" }, new int[] { R.id.poi_name });
			activity.poiListView.setAdapter(activity.poiAdapter);
			// The item listener is attached only when there are results.
			activity.poiListView.setOnItemClickListener(activity.itemClickListener);
		} else {
			Toast.makeText(activity,
					activity.resources.getString(R.string.avenue_not_found), Toast.LENGTH_SHORT).show();
		}
	}
}
