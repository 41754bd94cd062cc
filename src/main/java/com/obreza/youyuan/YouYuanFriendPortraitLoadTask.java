/*
 * Turns friend portrait URLs into bitmaps over an inclusive index range. Rows whose
 * friend_portrait is not a String are passed over, such as null or an already loaded bitmap, so a
 * second run does not reload them. Refreshes go through friendAdapter.notifyDataSetChanged on the
 * UI thread after each row and at the end.
 */
package com.obreza.youyuan;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import com.obreza.youyuan.utility.AppConstants;

final class YouYuanFriendPortraitLoadTask extends AsyncTask
{

    final SelectYouYuanFriendActivity activity;
    private YouYuanFriendPortraitLoadTask(SelectYouYuanFriendActivity selectyouyuanfriendactivity)
    {
        activity = selectyouyuanfriendactivity;
    }

	private String loadFriendPortraits(Integer ai[])
	{
	    Log.d("SelectWeiboActivity", "do In background.");
	    int i = ai[0].intValue();
	    int j = ai[1].intValue();
	    do
	    {
	        if(i > j)
	            break;
	    
		    try
		    {
		        if(isCancelled())
		            return "cancelled";
		        HashMap hashmap = (HashMap)activity.friends.get(i);
		        // only replace portrait URLs that have not been turned into bitmaps yet
		        if(hashmap.get("friend_portrait") != null && hashmap.get("friend_portrait") instanceof String)
		        {
		            String s = (String)hashmap.get("friend_portrait");
		            // If loadBitmap yields null, the adapter later falls back to the gender
		            // portrait for this row.
		            hashmap.put("friend_portrait", activity.app.loadBitmap(s, AppConstants.SERVER_IMAGE_TYPE));
		        }
		        // Progress is published for every index, whether loaded or passed over, so a range
		        // of n rows causes n refreshes.
		        publishProgress(new Integer[] {
		            Integer.valueOf(i)
		        });
		        i++;
		    }
		    catch(Exception exception)
		    {
		        exception.printStackTrace();
		        // Any exception ends the loop. Later rows keep their URL and show the gender
		        // default in the adapter.
		        break;
		    }
	        
	    }
	    while(true);
	    
	    return "Finished.";

	}

	protected final Object doInBackground(Object aobj[])
    {
        return loadFriendPortraits((Integer[])aobj);
    }

    protected final void onPostExecute(Object obj)
    {
        super.onPostExecute((String)obj);
        if(!isCancelled())
            activity.friendAdapter.notifyDataSetChanged();
    }

    protected final void onProgressUpdate(Object aobj[])
    {
        super.onProgressUpdate((Integer[])aobj);
        if(!isCancelled())
            activity.friendAdapter.notifyDataSetChanged();
    }

    /**
     * The byte argument only tells this package-visible constructor apart from the private one.
     */
    YouYuanFriendPortraitLoadTask(SelectYouYuanFriendActivity selectyouyuanfriendactivity, byte byte0)
    {
        this(selectyouyuanfriendactivity);
    }
}
