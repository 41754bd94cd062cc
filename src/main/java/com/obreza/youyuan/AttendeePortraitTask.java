/*
 * Fetches portraits for the attendees shown on the party screen on a background thread and fills
 * each attendee's ImageView as soon as that entry is ready. loadAttendeePortraits walks the first
 * shownAttendeeCount entries of the activity's attendees list. For each entry it either records
 * the gender or downloads the portrait bitmap, then publishes the index. onProgressUpdate then
 * picks a default drawable or the bitmap for that index. The two arrays are shared between the
 * threads and use the same indexes as the children of attendeeProfileLayout.
 */
package com.obreza.youyuan;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;

final class AttendeePortraitTask extends AsyncTask {
    /**
     * portraits[i] is set only for attendees with a portrait URL, while genders[i] holds the map's
     * gender value only for attendees without one.
     */
    Bitmap portraits[];
    int genders[];
    final PartyDetailActivity activity;

    private AttendeePortraitTask(PartyDetailActivity partydetailactivity) {
        super();
        activity = partydetailactivity;
    }

    AttendeePortraitTask(PartyDetailActivity partydetailactivity, byte byte0) {
        this(partydetailactivity);
    }

    /**
     * Both arrays are sized from shownAttendeeCount, not from attendees.size(), so only that many
     * leading entries are handled. Any exception ends the loop, the later indexes are never
     * published, and the method still returns null.
     */
    private Void loadAttendeePortraits() {
        try {
            Log.d(activity.logTag, (new StringBuilder("mDisplayAttendeeNum : "))
                    .append(activity.shownAttendeeCount).toString());
            Log.d(activity.logTag, (new StringBuilder("attendee :")).append(
                    activity.attendees).toString());
            genders = new int[activity.shownAttendeeCount];
            // marks entries that get a downloaded bitmap instead of a default portrait
            for (int m = 0; m < activity.shownAttendeeCount; m++) {
                genders[m] = Integer.MAX_VALUE;
            }

            portraits = new Bitmap[activity.shownAttendeeCount];
            String s;
            for (int i = 0; i < activity.shownAttendeeCount; i++) {
                HashMap hashmap = (HashMap) activity.attendees.get(i);
                if (hashmap.get("portrait") == null) {
                    genders[i] = ((Integer) hashmap.get("gender"))
                            .intValue();
                    // The index is published only after its gender has been stored, so the
                    // UI-thread update reads a filled slot.
                    publishProgress(new Integer[] { Integer.valueOf(i) });
                } else {
                    s = (String) hashmap.get("portrait");
                    Log.d(activity.logTag, (new StringBuilder("imageUrl :   "))
                            .append(s).toString());
                    Log.d(activity.logTag, (new StringBuilder("Reguser imageUrl :   "))
                            .append(s).toString());
                    portraits[i] = activity.app
                            .loadBitmap(s, com.obreza.youyuan.utility.AppConstants.SERVER_IMAGE_TYPE);
                    Log.d(activity.logTag, "RegUser portrait");
                    // Published after the bitmap is assigned, so onProgressUpdate finds
                    // portraits[i] already set.
                    publishProgress(new Integer[] { Integer.valueOf(i) });
                    Log.d(activity.logTag, "PortraitDownLoadTask finished");
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        return loadAttendeePortraits();
    }

    @Override
    protected final void onProgressUpdate(Object aobj[]) {
        Integer ainteger[] = (Integer[]) aobj;
        super.onProgressUpdate(ainteger);
        Log.d(activity.logTag, "onProgressUpdate");
        // Once the task is cancelled, queued updates no longer change any view.
        if (!isCancelled()) {
            Log.d(activity.logTag, "onProgressUpdate is NOT Cancelled");
            int i = ainteger[0].intValue();
            // Child i of attendeeProfileLayout is taken to be attendee i's row, so the layout must
            // hold at least shownAttendeeCount rows in the same order as the list.
            Object obj = (ViewGroup) activity.attendeeProfileLayout
                    .getChildAt(i);
            ImageView imageview = (ImageView) ((ViewGroup) (obj))
                    .findViewById(R.id.attendee_portrait);
            // A value of 0 shows the default male drawable and 1 shows the female one. Downloaded
            // entries still hold MAX_VALUE and fall to the bitmap branch.
            if (genders[i] == 0) {
                Log.d(activity.logTag, (new StringBuilder(
                        " nAttendeeGenderArray[num] :")).append(genders[i])
                        .toString());
                imageview.setImageResource(R.drawable.portrait);
            } else if (genders[i] == 1) {
                Log.d(activity.logTag, (new StringBuilder(
                        " nAttendeeGenderArray[num] :")).append(genders[i])
                        .toString());
                imageview.setImageResource(R.drawable.ic_female_portrait);
            } else {
                Log.d(activity.logTag, (new StringBuilder(
                        " -----------------------------PORTRAIT :"))
                        .toString());
                imageview.setImageBitmap(portraits[i]);
            }
        }
    }
}
