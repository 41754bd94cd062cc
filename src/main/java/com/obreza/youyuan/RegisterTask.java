/*
 * Runs LoginActivity.registerUser off the UI thread. On success it marks the application's user
 * type as weiboUser and replaces LoginActivity with MainActivity; on failure it shows a short
 * register_failed_checkNetwork toast.
 */
package com.obreza.youyuan;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

public final class RegisterTask extends AsyncTask {
	protected RegisterTask(LoginActivity loginactivity) {
		super();
		activity = loginactivity;
	}

	public final Object doInBackground(Object params[]) {
		return Boolean.valueOf(activity.registerUser());
	}

	public final void onPostExecute(Object result) {
		Boolean registered = (Boolean) result;
		Log.d("LoginActivity", (new StringBuilder()).append("onPostExecute")
				.append(registered).toString());
		// The dialog is closed before the isCancelled check, so a cancelled task still dismisses
		// it but skips navigation and the toast.
		if (activity.progressDialog != null)
			activity.progressDialog.cancel();
		if (isCancelled())
			return;
		if (registered.booleanValue()) {
			activity.app.setUserType("weiboUser");
			android.content.Intent intents[] = new android.content.Intent[1];
			intents[0] = new Intent(activity, MainActivity.class);
			activity.startActivity(intents[0]);
			activity.finish();
		} else {
			Toast.makeText(activity.app, activity.resources.getString(R.string.register_failed_checkNetwork), Toast.LENGTH_SHORT).show();
			Log.d("LoginActivity", "Failed to register");
		}
	}

	final LoginActivity activity;
}
