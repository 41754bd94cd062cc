/*
 * Changes the user's attendance for the party in the background and reloads the attendee list. It
 * then refreshes the screen and starts a new AttendeePortraitTask for the reloaded list.
 */
package com.obreza.youyuan;

import android.os.AsyncTask;

import java.util.ArrayList;

final class AttendeeRefreshTask extends AsyncTask {
    final PartyDetailActivity activity;

    private AttendeeRefreshTask(PartyDetailActivity partydetailactivity) {
        super();
        activity = partydetailactivity;
    }

    AttendeeRefreshTask(PartyDetailActivity partydetailactivity, byte byte0) {
        this(partydetailactivity);
    }

    /**
     * Returns true only when both modifyAttendance and loadAttendees finish without throwing.
     * params[0] is passed unchanged to modifyAttendance.
     */
    private Boolean updateAttendee(Integer... params) {
        boolean result = false;

        try {
            activity.modifyAttendance(params[0]);
            activity.loadAttendees(activity.partyId);
            result = true;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        Integer[] integers = (Integer[]) params;
        return updateAttendee(integers);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean) obj;
        super.onPostExecute(boolean1);
        if (!isCancelled()) {
            if (activity.progressDialog != null) {
                activity.progressDialog.cancel();
            }
            // The Boolean result is not checked here. updateViews runs before the portrait task
            // starts, and that task looks up rows of attendeeProfileLayout by attendee index.
            activity.updateViews();
            activity.attendeePortraitTask = new AttendeePortraitTask(activity, (byte) 0);
            activity.attendeePortraitTask.execute(new ArrayList[] { activity.attendees });
        }
    }
}
