/*
 * Reloads parties in the background, then merges them into the shown list on the UI thread.
 * queryParties fills loadedParties, and onPostExecute moves those rows into parties and empties
 * loadedParties. It then refreshes the adapter, restores listPosition and runs a
 * PartyOrganizerPortraitTask over every index.
 */
package com.obreza.youyuan;

import android.os.AsyncTask;
import android.util.Log;

final class PartyListRefreshTask extends AsyncTask
{

	final UserPartyListActivity activity;
    PartyListRefreshTask(UserPartyListActivity userpartylistactivity)
    {
        activity = userpartylistactivity;
    }

    private String loadData()
    {
        Log.d(activity.TAG, " doInBackground()");
        String s = "SUCCESS";

		// An exception yields "FAIL", but onPostExecute never reads the result string and merges
		// loadedParties in both cases.
		try {
			activity.queryParties();
		    return s;
		} catch (Exception e) {
            e.printStackTrace();
	        s = "FAIL";
		}
        return s;
    }

    protected final Object doInBackground(Object aobj[])
    {
        return loadData();
    }

    protected final void onPostExecute(Object obj)
    {
        super.onPostExecute((String)obj);
        if(!isCancelled())
        {
            if(activity.progressDialog != null)
                activity.progressDialog.cancel();
            activity.parties.addAll(activity.loadedParties);
            // Emptied after copying so that a later refresh does not append the same rows again.
            activity.loadedParties.clear();
            activity.refreshAdapter();
            activity.listView.setSelectionFromTop(activity.listPosition,0);
            activity.portraitTask = new PartyOrganizerPortraitTask(activity, (byte)0);
            PartyOrganizerPortraitTask partyorganizerportraittask = activity.portraitTask;
            // The range is inclusive. For 5 parties it is [0, 4]; for none it is [0, -1], and the
            // portrait loop then exits at once.
            Integer ainteger[] = new Integer[2];
            ainteger[0] = Integer.valueOf(0);
            ainteger[1] = Integer.valueOf(activity.parties.size() - 1);
            partyorganizerportraittask.execute(ainteger);
        }
    }
}
