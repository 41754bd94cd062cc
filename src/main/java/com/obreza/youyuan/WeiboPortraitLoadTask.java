/*
 * Loads contact portraits one index at a time over an inclusive range, replacing each contact's
 * portrait URL with a bitmap. After every loaded index and again at the end, the UI thread builds
 * a new WeiboUserAdapter over allContacts and sets it on listView with a Bitmap-aware view binder.
 * Cancellation is checked before each index.
 */
package com.obreza.youyuan;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import com.obreza.youyuan.utility.AppConstants;

final class WeiboPortraitLoadTask extends AsyncTask
{

	final SelectWeiboActivity activity;
    private WeiboPortraitLoadTask(SelectWeiboActivity selectweiboactivity)
    {
        activity = selectweiboactivity;
    }


	private String loadPortraits(Integer ai[])
	{
	    Log.d("SelectWeiboActivity", "do In background.");
	    int i = ai[0].intValue();
	    int j = ai[1].intValue();
	    do
	    {
	        // Inclusive bounds from WeiboUserLoadTask: n contacts give [0, n-1], and an empty list
	        // gives [0, -1], so nothing loads.
	        if(i > j)
	            break;
	    
		    try
		    {
		        if(isCancelled())
		            return "cancelled";
		        HashMap hashmap = (HashMap)activity.allContacts.get(i);
		        String s = (String)hashmap.get("portrait");
		        hashmap.put("portrait", activity.app.loadBitmap(s, AppConstants.WEIBO_IMAGE_TYPE));
	
		        publishProgress(new Integer[] {
		            Integer.valueOf(i)
		        });
		        i++;
		    }
		    catch(Exception exception)
		    {
		        exception.printStackTrace();
		        // Any exception ends the whole loop, so the rows after a failing index keep their
		        // URL.
		        break;
		    }
	        
	    }
	    while(true);
	    
	    return "Finished.";

	}

	protected final Object doInBackground(Object aobj[])
    {
        return loadPortraits((Integer[])aobj);
    }

    protected final void onPostExecute(Object obj)
    {
        super.onPostExecute((String)obj);
        if(!isCancelled())
        {
            // Setting the binder after setAdapter still takes effect, because SimpleAdapter reads
            // its binder each time a row is bound.
            activity.adapter = new WeiboUserAdapter(activity,activity, activity.allContacts, activity.bindKeys, activity.bindViewIds);
            activity.adapter.notifyDataSetChanged();
            activity.listView.setAdapter(activity.adapter);
            activity.adapter.setViewBinder(new WeiboPortraitFinishBinder(this));
        }
    }

    protected final void onProgressUpdate(Object aobj[])
    {
        super.onProgressUpdate((Integer[])aobj);
        if(!isCancelled())
        {
            // Runs for every loaded index, so n contacts create n adapters plus one more in
            // onPostExecute.
            activity.adapter = new WeiboUserAdapter(activity,activity, activity.allContacts, activity.bindKeys, activity.bindViewIds);
            activity.adapter.notifyDataSetChanged();
            activity.listView.setAdapter(activity.adapter);
            activity.adapter.setViewBinder(new WeiboPortraitProgressBinder(this));
        }
    }

    WeiboPortraitLoadTask(SelectWeiboActivity selectweiboactivity, byte byte0)
    {
        this(selectweiboactivity);
    }
}
