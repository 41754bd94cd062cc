/*
 * Loads a portrait or a default gender for every comment of the party in the background and
 * updates the matching comment row as each one is ready. loadCommentPortraits fills the shared
 * portraits and genders arrays and publishes each index. onProgressUpdate reads both arrays at
 * that index and sets the ImageView in the matching child of lvCommentLayout. CommentsToggleTask
 * starts this task after it has built the comment rows.
 */
package com.obreza.youyuan;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;

final class CommentPortraitTask extends AsyncTask {
    Bitmap portraits[];
    int genders[];
    final PartyDetailActivity activity;

    private CommentPortraitTask(PartyDetailActivity partydetailactivity) {
        super();
        activity = partydetailactivity;
    }

    CommentPortraitTask(PartyDetailActivity partydetailactivity, byte byte0) {
        this(partydetailactivity);
    }

    /**
     * Returns "cancelled" as soon as cancellation is seen before a comment, and in that case
     * commentsUnfolded is not set. Otherwise it sets commentsUnfolded to true and returns
     * "Finished.", even after an exception.
     */
    private String loadCommentPortraits() {
        portraits = new Bitmap[activity.comments.size()];
        genders = new int[activity.comments.size()];
        // marks entries that get a downloaded bitmap instead of a default portrait
        for (int l = 0; l < genders.length; l++) {
            genders[l] = Integer.MAX_VALUE;
        }

        try {
            for (int i = 0; i < activity.comments.size(); i++) {
                HashMap hashmap;
                if (!isCancelled()) {
                    hashmap = (HashMap) activity.comments.get(i);
                } else {
                    return "cancelled";
                }
                if (hashmap.get("comment_user_portrait") == null) {
                    Log.d(activity.logTag, "Use default portrait ");
                    int j = ((Integer) hashmap.get("gender")).intValue();
                    // Gender is reduced to two values: 1 stays 1 and anything else becomes 0. A
                    // comment without a portrait therefore always gets one of the two default
                    // drawables.
                    if (j == 1) {
                        genders[i] = 1;
                    } else {
                        genders[i] = 0;
                    }
                } else {
                    Log.d(activity.logTag, (new StringBuilder("Bitmap :")).append(
                            hashmap.get("comment_user_portrait")).toString());
                    String s1 = (String) hashmap.get("comment_user_portrait");
                    portraits[i] = activity.app
                            .loadBitmap(s1, com.obreza.youyuan.utility.AppConstants.SERVER_IMAGE_TYPE);
                }
                // The index is published after its slot is filled in either branch, so each
                // comment gets exactly one update unless an exception ends the loop.
                publishProgress(new Integer[] { Integer.valueOf(i) });
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            activity.commentsUnfolded = true;
            return "Finished.";
        }
        activity.commentsUnfolded = true;
        return "Finished.";
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadCommentPortraits();
    }

    @Override
    protected final void onProgressUpdate(Object aobj[]) {
        Integer ainteger[] = (Integer[]) aobj;
        super.onProgressUpdate(ainteger);
        if (!isCancelled()) {
            int i = ainteger[0].intValue();
            // Row i of lvCommentLayout must be comment i. That holds when CommentsToggleTask built
            // the rows from the same comments list in order.
            Object obj = (ViewGroup) activity.lvCommentLayout.getChildAt(i);
            ImageView imageview = (ImageView) ((ViewGroup) (obj))
                    .findViewById(R.id.attendee_portrait);
            Log.d(activity.logTag, "comments update portrait.");
            if (genders[i] == 0) {
                Log.d(activity.logTag, "default male .");
                imageview.setImageResource(R.drawable.portrait);
            } else if (genders[i] == 1) {
                Log.d(activity.logTag, "default female .");
                imageview.setImageResource(R.drawable.ic_female_portrait);
            } else {
                Log.d(activity.logTag, "update bitmap .");
                imageview.setImageBitmap(portraits[ainteger[0].intValue()]);
            }
        }
    }
}
