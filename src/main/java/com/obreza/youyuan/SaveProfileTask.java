/*
 * Saves the edited profile in the background and acts on the result code: 10001 shows a failure
 * toast, 10000 leaves the screen as if Back were pressed, and any other code does nothing.
 */
package com.obreza.youyuan;

import android.os.AsyncTask;
import android.widget.Toast;

public final class SaveProfileTask extends AsyncTask {

	final EditUserinfoActivity activity;

	protected SaveProfileTask(EditUserinfoActivity edituserinfoactivity) {
		activity = edituserinfoactivity;
	}

	public final Object doInBackground(Object aobj[]) {
		return activity.saveUserInfo();
	}

	public final void onPostExecute(Object obj) {
		Integer integer;
		integer = (Integer) obj;
		// The progress dialog is closed before the cancellation check, so it closes even when the
		// task was cancelled.
		if (activity.progressDialog !=null) {
			activity.progressDialog.cancel();
		}
		if (!isCancelled()) {
			if (integer.intValue() == 10001) {
				//save profile failed
				Toast.makeText(activity, R.string.save_profile_failure, Toast.LENGTH_SHORT).show();
			} else if (integer.intValue() == 10000) {
				//save profile succeed
				activity.onBackPressed();
			}
		}
	}

}
