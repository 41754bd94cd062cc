package com.obreza.youyuan;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

final class UserPortraitDownloadTask extends AsyncTask
{

	final UserActivity activity;
    UserPortraitDownloadTask(UserActivity uactivity)
    {
    	activity = uactivity;
    }

    /**
     * as[0] and as[1] go straight to loadBitmap, the same way other callers pass a URL and an
     * AppConstants portrait kind.
     */
    protected final Object doInBackground(Object aobj[])
    {
        String as[] = (String[])aobj;
        // The old bitmap reference is dropped before the new download so it can be collected
        // first.
        activity.portraitBitmap = null;
        System.gc();
        activity.portraitBitmap = activity.app.loadBitmap(as[0], as[1]);
        return "downloaded";
    }

    protected final void onPostExecute(Object obj)
    {
        super.onPostExecute((String)obj);
        // A null download leaves the current portrait unchanged.
        if(!isCancelled() && activity.portraitBitmap != null)
            activity.portraitView.setImageDrawable(new BitmapDrawable(activity.portraitBitmap));
    }
}
