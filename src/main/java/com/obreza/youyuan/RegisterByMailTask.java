/*
 * Runs mail registration in the background and handles the resulting code on the UI thread.
 */
package com.obreza.youyuan;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

final class RegisterByMailTask extends AsyncTask {
    final RegisterByMailActivity activity;

    private RegisterByMailTask(RegisterByMailActivity registerbymailactivity) {
        super();
        activity = registerbymailactivity;
    }

    RegisterByMailTask(RegisterByMailActivity registerbymailactivity, byte byte0) {
        this(registerbymailactivity);
    }

    @Override
    public final Object doInBackground(Object aobj[]) {
        String astring[] = (String[]) aobj;
        // The three strings are passed in the order they were given to execute.
        return activity.registerByMail(astring[0], astring[1], astring[2]);
    }

    @Override
    public final void onPostExecute(Object obj) {
        Integer integer = (Integer) obj;
        Log.d(activity.tag, (new StringBuilder("onPostExecute")).append(integer)
                .toString());
        // The dialog is closed before the cancellation check, so it goes away on every result.
        if (activity.progressDialog != null) {
            activity.progressDialog.cancel();
        }
        if (!isCancelled()) {
            // Code 10000 opens MainActivity with an extra naming EditUserinfoActivity by its
            // simple class name, then closes this screen. Code 10002 shows mail_registered, and
            // any other code shows the CheckNetwork message. Both failure paths clear only the
            // name field.
            if (integer.intValue() == 10000) {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra(
                        "com.obreza.youyuan.turnto",
                        com.obreza.youyuan.EditUserinfoActivity.class
                                .getSimpleName());
                activity.startActivity(intent);
                activity.finish();
            } else if (integer.intValue() == 10002) {
                Toast.makeText(
                        activity,
                        activity.resources.getString(R.string.mail_registered),
                        Toast.LENGTH_SHORT).show();
                activity.nameEdit.setText("");
            } else {
                Toast.makeText(activity,
                        activity.resources.getString(R.string.CheckNetwork),
                        Toast.LENGTH_SHORT).show();
                activity.nameEdit.setText("");
            }
        }
    }
}
