/*
 * Loads a party in the background, then refreshes the party screen on the UI thread. After that it
 * starts the attendee portrait task and a comment task in folded mode.
 */
package com.obreza.youyuan;

import android.os.AsyncTask;

import java.util.ArrayList;

final class PartySubmitTask extends AsyncTask {
    final PartyDetailActivity activity;

    private PartySubmitTask(PartyDetailActivity partydetailactivity) {
        super();
        activity = partydetailactivity;
    }

    PartySubmitTask(PartyDetailActivity partydetailactivity, byte byte0) {
        this(partydetailactivity);
    }

    private Boolean submitParty(String... astring) {
        boolean flag = false;
        try {
            // astring[0] is passed to loadParty. Any exception yields false instead of reaching
            // the UI thread.
            activity.loadParty(astring[0]);
            flag = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return flag;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        String astring[] = (String[]) aobj;
        return submitParty(astring);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean) obj;
        super.onPostExecute(boolean1);
        if (!isCancelled()) {
            if (activity.progressDialog != null) {
                activity.progressDialog.cancel();
            }
            // These steps run whatever the Boolean result is. updateViews runs before the portrait
            // task, which looks up attendee rows by index.
            activity.updateViews();
            activity.attendeePortraitTask = new AttendeePortraitTask(activity, (byte) 0);
            activity.attendeePortraitTask.execute(new ArrayList[] { activity.attendees });
            activity.loadCommentsTask = new CommentsToggleTask(activity, (byte) 0);
            // Passing false makes CommentsToggleTask only update the comment count text instead of
            // building the list.
            activity.loadCommentsTask.execute(new Boolean[] { Boolean.valueOf(false) });
        }
    }
}
