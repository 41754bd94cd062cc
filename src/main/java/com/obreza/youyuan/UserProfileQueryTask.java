/*
 * Fetches one user's profile in the background by posting a userId form field and reading
 * user_query_result from the JSON reply. Code 10000 makes queryUser call activity.parseUser on the
 * background thread, and onPostExecute then calls refreshProfile on the UI thread. Any exception
 * turns the result into 0.
 */
package com.obreza.youyuan;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.obreza.youyuan.net.HttpHelper;

final class UserProfileQueryTask extends AsyncTask
{

	final UserActivity activity;
    private UserProfileQueryTask(UserActivity useractivity)
    {
        activity = useractivity;
    }

    protected final Object doInBackground(Object aobj[])
    {
        // Only the first Long passed to execute is used.
        return queryUser(((Long[]) aobj)[0].longValue());
    }
    
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private int queryUser(long l)
	{
	    ArrayList arraylist = new ArrayList();
	    arraylist.add(new BasicNameValuePair("userId", String.valueOf(l)));
	    int j = 0;
		    try
		    {
		        JSONObject jsonobject = HttpHelper.postForm("http://backend.example/queryUser.php",arraylist);
		        // The value goes through toString before parseInt, so a JSON number and a numeric
		        // string both parse. A non-numeric value throws and the result becomes 0.
		        j = Integer.parseInt(jsonobject.get("user_query_result").toString());
		        if(j == 10000)
		            activity.parseUser(jsonobject);
		        else
		        if(j == 10001)
		            Log.d("downloadUserPeofile", "Query user profile failed");
		    }
		    catch(Exception exception)
		    {
		        j = 0;
		    }
	        
	    return j;
	}

	protected final void onPostExecute(Object obj)
    {
        Integer integer = (Integer)obj;
        super.onPostExecute(integer);
        if(!isCancelled())
        {
            if(activity.progressDialog != null)
                activity.progressDialog.cancel();
            // Every other code, including 10001 and the 0 from a failure, leaves the shown profile
            // unchanged; the dialog is still cancelled.
            if(integer.intValue() == 10000)
            {
                Log.d(activity.TAG, "query user profile succeed");
                activity.refreshProfile();
            }
        }
    }

    /**
     * The byte argument only tells this package-visible constructor apart from the private one.
     */
    UserProfileQueryTask(UserActivity useractivity, byte byte0)
    {
        this(useractivity);
    }
}
