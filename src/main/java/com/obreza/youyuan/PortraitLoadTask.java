/*
 * Replaces portrait URLs with loaded bitmaps for a span of rows in the current tab's parties list,
 * off the UI thread. Each loaded row is reported through publishProgress, so the tab's adapter
 * redraws as images arrive and once more when the span is done.
 */
package com.obreza.youyuan;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import com.obreza.youyuan.utility.AppConstants;

final class PortraitLoadTask extends AsyncTask {
	final PartyActivity activity;

	private PortraitLoadTask(PartyActivity activity) {
		this.activity = activity;
	}

	PortraitLoadTask(PartyActivity activity, byte ignored) {
		this(activity);
	}

	private String loadPortraits(Integer... params) {
		String result = "Finished.";
		Log.d(activity.tag, "do In background.");
		// begin and end are inclusive row indexes; when begin is past end, as after a load that
		// added no rows, nothing is loaded.
		int begin = params[0].intValue();
		int end = params[1].intValue();
		while (begin <= end) {
			HashMap map;
			try {
				// Checked before each row, so a cancel stops the loop between downloads.
				if (isCancelled()) {
					return "cancelled";
				}

				Log.d(activity.tag, "doInBackground()  +++++++++++++++++++++++++ update portrait .");
				map = (HashMap) activity.pages[activity.currentTab].parties.get(begin);

				// a portrait given as a String is a URL still to be loaded
				if (map.containsKey("party_organizer_portrait")
						&& !(map.get("party_organizer_portrait") instanceof Bitmap)
						&& (map.get("party_organizer_portrait") instanceof String)) {
					Log.d(activity.tag, "+++++++++++++++++++++++++ youyuan user .");
					// The map is changed in place; it is the one the adapter draws from, so the
					// next redraw shows the bitmap.
					map.put("party_organizer_portrait", activity.app.loadBitmap(
							(String) map.get("party_organizer_portrait"), AppConstants.SERVER_IMAGE_TYPE));
					publishProgress(new Integer[] { Integer.valueOf(begin) });
				}
			} catch (Exception e) {
				// A failure on one row is printed and the loop goes on to the next row.
				try {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
					return result;
				}
			}
			begin++;
		}
		return result;
	}

	protected final Object doInBackground(Object[] params) {
		return loadPortraits((Integer[]) params);
	}

	protected final void onPostExecute(Object obj) {
		super.onPostExecute((String) obj);
		if (!isCancelled()) {
			activity.pages[activity.currentTab].adapter.notifyDataSetChanged();
		}
	}

	protected final void onProgressUpdate(Object[] anyParams) {
		Integer params[] = (Integer[]) anyParams;
		super.onProgressUpdate(params);
		if (!isCancelled()) {
			Log.d(activity.tag, (new StringBuilder("update the number of bitmap :"))
					.append(params[0]).toString());
			activity.pages[activity.currentTab].adapter.notifyDataSetChanged();
		}
	}

}
