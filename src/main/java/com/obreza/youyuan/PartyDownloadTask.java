/*
 * Loads the current tab's party list off the UI thread and then redraws it. The background step
 * either takes the page cached in the app or fetches from the network through fetchParties. The UI
 * step binds the page's list, starts a portrait load for the rows new since the last load,
 * advances loadedCount and caches the page back in the app. Both steps read currentTab when they
 * run.
 */
package com.obreza.youyuan;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

final class PartyDownloadTask extends AsyncTask {
	final PartyActivity activity;

	PartyDownloadTask(PartyActivity act) {
		activity = act;
	}

	private String loadParties(Integer... params) {
		String result = null;
		// An argument of 1 forces a network fetch; any other value, such as 0 from a tab switch,
		// uses the cached page when there is one.
		int loadNext = params[0].intValue();
		activity.canLoadMore = false;
		try {
			if ((loadNext != 1) && (activity.app.getTab(activity.currentTab) != null)) {
				Log.d(activity.tag,
						(new StringBuilder("Will use the cache, current radio index "))
								.append(activity.currentTab).toString());
				activity.pages[activity.currentTab] = activity.app.getTab(activity.currentTab);
				Log.d(activity.tag, (new StringBuilder(
						"++++++++++++++++Number of My Parties :")).append(
						activity.pages[activity.currentTab].parties.size()).toString());
			} else {
				Log.d(activity.tag, "Will connect the network and download the parties");
				activity.fetchParties(activity.currentTab);
				// A fetch adding fewer than ten rows, without an error, marks the tab fully
				// loaded: with loadedCount 10 and 17 rows now, 17 < 20.
				if (activity.pages[activity.currentTab].parties.size() < (activity.pages[activity.currentTab].loadedCount + 10)
						&& !activity.hasError) {
					activity.pages[activity.currentTab].allLoaded = true;
				}
			}

			result = "SUCCESS";
		} catch (Exception e) {
			e.printStackTrace();
			result = "FAIL";
		}
		return result;
	}

	protected final Object doInBackground(Object[] params) {
		return loadParties((Integer[]) params);
	}

	protected final void onPostExecute(Object result) {
		String s = (String) result;
		super.onPostExecute(s);

		Log.d(activity.tag, "PartyDownLoadTask onPostExecute()");

		if (isCancelled()) {
			return;
		}
		if (activity.progressDialog != null) {
			Log.d(activity.tag, "Cancel the progress dialog");
			activity.progressDialog.cancel();
		}

		activity.pages[activity.currentTab].adapter.setParties(activity.pages[activity.currentTab].parties);
		activity.listView.setAdapter(activity.pages[activity.currentTab].adapter);
		activity.pages[activity.currentTab].adapter.notifyDataSetChanged();
		activity.footerView.setVisibility(View.VISIBLE);
		if (activity.pages[activity.currentTab].allLoaded) {
			activity.footerText.setText(R.string.hasShowAll);
		} else {
			activity.footerText.setText(R.string.show_more);
		}

		// The range covers only the new rows, so it must be taken before loadedCount moves to the
		// list size: 10 old rows and 17 now loads 10 to 16.
		activity.portraitTask = new PortraitLoadTask(activity, (byte) 0);
		activity.portraitTask.execute(new Integer[] {
				Integer.valueOf(activity.pages[activity.currentTab].loadedCount),
				Integer.valueOf(activity.pages[activity.currentTab].parties.size() - 1) });
		activity.pages[activity.currentTab].loadedCount = activity.pages[activity.currentTab].parties
				.size();

		Log.d(activity.tag,
				(new StringBuilder("++++++++++++++++onPostExecute() Number of My Parties to save :"))
						.append(activity.pages[activity.currentTab].parties.size()).toString());
		activity.app.setTab(activity.pages[activity.currentTab], activity.currentTab);
		Log.d(activity.tag, (new StringBuilder(
				"++++++++++++++++onPostExecute() saved in the app :")).append(
				activity.app.getTab(activity.currentTab).parties.size()).toString());

		if (activity.pages[activity.currentTab].loadedCount > 0) {
			activity.footerText.setVisibility(View.VISIBLE);
		} else {
			activity.footerText.setVisibility(View.INVISIBLE);
		}

		// A scroll position saved by a "show more" tap is restored once, then cleared.
		if (activity.listPosition > 0) {
			activity.listView.setSelectionFromTop(activity.listPosition, 0);
			activity.listPosition = 0;
		}
	}

}
