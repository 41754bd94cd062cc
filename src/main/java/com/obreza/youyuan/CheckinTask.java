/*
 * Sends a check-in request for the party in the background and handles the JSON reply on the UI
 * thread. It shows a toast and, on success, updates the party's check-in count and its label.
 */
package com.obreza.youyuan;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

final class CheckinTask extends AsyncTask {
    final PartyDetailActivity activity;

    private CheckinTask(PartyDetailActivity partydetailactivity) {
        super();
        activity = partydetailactivity;
    }

    CheckinTask(PartyDetailActivity partydetailactivity, byte byte0) {
        this(partydetailactivity);
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        return activity.requestCheckin();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        JSONObject jsonobject = (JSONObject) obj;
        super.onPostExecute(jsonobject);
        if (!isCancelled()) {
            try {
                // If a key is missing or not an integer, getInt throws JSONException. That
                // exception is only printed, so the screen stays unchanged.
                int j = jsonobject.getInt("party_checkin_result");
                // Result code 10000 is handled as success and 10001 as failure. Any other code
                // does nothing.
                if (10000 == j) {
                    Toast.makeText(activity, activity.resources
                            .getString(R.string.checkin_succ), Toast.LENGTH_SHORT).show();
                    Log.d(activity.logTag, "checkin succeed");
                    activity.checkedIn = true;
                    int k = jsonobject.getInt("checkin_counter");
                    activity.party.setCheckinCount(k);
                    // The label is a fixed prefix followed by the new count in parentheses, so a
                    // checkin_counter of 5 gives the prefix plus " ( 5 )".
                    activity.checkinView.setText((new StringBuilder(
                            "\u7B7E\u5230 ( ")).append(k).append(" )").toString());

                } else if (10001 == j) {
                    Log.d(activity.logTag, "checkin failed");
                    int i = jsonobject.getInt("error_code");
                    // Only error code 1062 shows the checkin_exists message. Other failure codes
                    // are only logged.
                    if (i == 1062) {
                        Toast.makeText(activity, activity.resources
                                .getString(R.string.checkin_exists), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException jsonexception) {
                jsonexception.printStackTrace();
            }
        }
    }
}
