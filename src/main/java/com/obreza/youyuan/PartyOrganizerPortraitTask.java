/*
 * Swaps party organizer portrait URLs for loaded bitmaps over an inclusive index range taken from
 * two Integers. For each party map whose party_organizer_portrait is non-null, the String is
 * replaced in place with activity.app.loadBitmap's result. publishProgress then triggers
 * refreshAdapter on the UI thread. Cancellation is checked before each index, and the list is
 * refreshed once more at the end.
 */
package com.obreza.youyuan;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import com.obreza.youyuan.utility.AppConstants;

final class PartyOrganizerPortraitTask extends AsyncTask
{

	final UserPartyListActivity activity;
    private PartyOrganizerPortraitTask(UserPartyListActivity userpartylistactivity)
    {
        activity = userpartylistactivity;
    }

	@SuppressWarnings({ "unchecked", "unused" })
	private String loadOrganizerPortraits(Integer ai[])
	{
	    Log.d(activity.TAG, "do In background.");
	    int i = ai[0].intValue();
	    int j = ai[1].intValue();
	    do
	    {
	        // Inclusive bounds: [0, 2] visits 0, 1 and 2, and [0, -1] visits none.
	        if(i > j)
	            break;
		    try{
		        if(isCancelled())
		            return "cancelled";
		        HashMap mapObj = (HashMap)activity.parties.get(i);
		        if(mapObj.get("party_organizer_portrait") != null)
		        {
		            Log.d(activity.TAG, "mapObj.get(FFFFF#####################");
		            // The cast expects the value to still be a String. A second pass over an
		            // already loaded row throws ClassCastException, which the catch below turns
		            // into skipping that index.
		            String s = (String)mapObj.get("party_organizer_portrait");
		            mapObj.put("party_organizer_portrait", activity.app.loadBitmap(s, AppConstants.SERVER_IMAGE_TYPE));
		            publishProgress(new Integer[] {
		                Integer.valueOf(i)
		            });
		        } else
		        {
		            Log.d(activity.TAG, (new StringBuilder("mapObj.get(")).append(mapObj.get("party_organizer_portrait")).toString());
		        }
		        i++;
		    }catch(Exception e){
		    	// A failure on one index is logged and the loop moves on to the next, so one bad
		    	// portrait does not stop the rest.
		    	try{
		    		e.printStackTrace();
		    	}catch(Exception ex){
		    		ex.printStackTrace();
		            return "Finished.";
		    	}
		    	i++;
		    }
	    }
	    while(true);
	    return "Finished.";
	}

    protected final Object doInBackground(Object aobj[])
    {
        return loadOrganizerPortraits((Integer[]) aobj);
    }

    protected final void onPostExecute(Object obj)
    {
        super.onPostExecute((String)obj);
        if(!isCancelled())
            activity.refreshAdapter();
    }

    protected final void onProgressUpdate(Object aobj[])
    {
        super.onProgressUpdate((Integer[]) aobj);
        if(!isCancelled())
            activity.refreshAdapter();
    }

    /**
     * The byte argument only tells this package-visible constructor apart from the private one.
     */
    PartyOrganizerPortraitTask(UserPartyListActivity userpartylistactivity, byte byte0)
    {
        this(userpartylistactivity);
    }
}
