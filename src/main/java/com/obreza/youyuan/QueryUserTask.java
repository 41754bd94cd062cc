/*
 * Fetches one user's profile from the server in the background and fills the detail screen with
 * it. The user id is posted as a form field, and the reply's user_query_result is read as a
 * number. Only 10000 makes the task parse the user and later call populateViews.
 */
package com.obreza.youyuan;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import com.obreza.youyuan.net.HttpHelper;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class QueryUserTask extends AsyncTask {

	final FriendDetailActivity activity;

	private QueryUserTask(FriendDetailActivity frienddetailactivity) {
		activity = frienddetailactivity;
	}

	QueryUserTask(FriendDetailActivity frienddetailactivity, byte byte0) {
		this(frienddetailactivity);
	}

	private int queryUser(long l) {
		int i = 0;
			JSONObject jsonobject = null;
			ArrayList arraylist = new ArrayList();
			arraylist.add(new BasicNameValuePair("userId", String.valueOf(l)));
			Log.d(activity.TAG, (new StringBuilder("userid =")).append(l).toString());
			try {
				jsonobject = HttpHelper.postForm("https://app-server.example/queryUser.php", arraylist);

				// A missing key, a non-numeric value or a network error lands in the catch and
				// yields 0, which onPostExecute ignores.
				i = Integer.parseInt(jsonobject.get("user_query_result").toString());
				Log.d(activity.TAG, (new StringBuilder("resultCode=")).append(i).toString());
				// parseUser runs here on the worker thread, so the parsed data is already set when
				// onPostExecute calls populateViews.
				if (i == 10000) {
					//Parse user data
					activity.parseUser(jsonobject);
				} else if (i == 10001) {
					Log.d(activity.TAG, "Query user profile failed");
				}
				return i;
			} catch (Exception e) {
				i = 0;
			}
		return i;
	}

	protected final Object doInBackground(Object aobj[]) {
		int i;
		Long al[];
		i = 0;
		al = (Long[]) aobj;
		i = queryUser(al[0].longValue());
		return Integer.valueOf(i);
	}

	protected final void onPostExecute(Object obj) {
		Integer integer;
		integer = (Integer) obj;
		super.onPostExecute(integer);
		// The progress dialog is closed for any result code, but only when the task was not
		// cancelled.
		if (!isCancelled()) {
			//Cancel progress dialog if it is not null
			if (activity.progressDialog != null) {
				activity.progressDialog.cancel();
			}
			if (integer.intValue() == 10000) {
				Log.d(activity.TAG,"query user profile succeed");
				activity.populateViews();
			}
		}

	}

}
