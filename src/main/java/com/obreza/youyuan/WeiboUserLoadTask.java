/*
 * Fetches friends through activity.weiboSession in the background and stores them in allContacts.
 * On the UI thread it shows them in a new WeiboUserAdapter and starts WeiboPortraitLoadTask over
 * every index. The progress dialog is cancelled even when the task was cancelled.
 */
package com.obreza.youyuan;

import android.os.AsyncTask;
import android.util.Log;

final class WeiboUserLoadTask extends AsyncTask
{

	final SelectWeiboActivity activity;
    private WeiboUserLoadTask(SelectWeiboActivity selectweiboactivity)
    {
        activity = selectweiboactivity;
    }

    protected final Object doInBackground(Object aobj[])
    {
        Log.d("SelectWeiboActivity", "do In background.");
        activity.allContacts = activity.weiboSession.fetchFriends();
        return "Finished.";
    }

    protected final void onPostExecute(Object obj)
    {
        super.onPostExecute((String)obj);
        if(!isCancelled())
        {
            activity.adapter = new WeiboUserAdapter(activity,activity, activity.allContacts, activity.bindKeys, activity.bindViewIds);
            activity.listView.setAdapter(activity.adapter);
            activity.pendingTask = new WeiboPortraitLoadTask(activity, (byte)0);
            WeiboPortraitLoadTask weiboportraitloadtask = activity.pendingTask;
            Integer ainteger[] = new Integer[2];
            ainteger[0] = Integer.valueOf(0);
            // n contacts give the inclusive range [0, n-1]. With none it is [0, -1], and no
            // portrait loads.
            ainteger[1] = Integer.valueOf(activity.allContacts.size() - 1);
            weiboportraitloadtask.execute(ainteger);
        }
        if(activity.progressDialog != null)
            activity.progressDialog.cancel();
    }

    WeiboUserLoadTask(SelectWeiboActivity selectweiboactivity, byte byte0)
    {
        this(selectweiboactivity);
    }
}
