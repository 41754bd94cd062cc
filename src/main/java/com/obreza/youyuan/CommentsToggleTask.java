/*
 * Reloads the party's comments in the background, then either shows only a comment count or builds
 * and reveals the comment list. The Boolean passed to execute chooses the mode. With false, the
 * list stays folded and only the count text is written. With true, one party_comment_item row per
 * comment is inflated into lvCommentLayout, the list is shown, and a CommentPortraitTask is
 * started to fill in portraits by row index.
 */
package com.obreza.youyuan;

import android.view.View;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

final class CommentsToggleTask extends AsyncTask {
    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask makes the background thread's
     * writes visible to onPostExecute.
     */
    Boolean expanded;
    final PartyDetailActivity activity;

    private CommentsToggleTask(PartyDetailActivity partydetailactivity) {
        super();
        activity = partydetailactivity;
        expanded = Boolean.valueOf(false);
    }

    CommentsToggleTask(PartyDetailActivity partydetailactivity, byte byte0) {
        this(partydetailactivity);
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        Boolean aboolean[] = (Boolean[]) aobj;
        activity.loadComments(activity.partyId);
        expanded = aboolean[0];
        // This null result reaches onPostExecute as s, which is only reused there to hold the
        // formatted count text.
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        String s = (String) obj;
        super.onPostExecute(s);
        if (!isCancelled()) {
            if (activity.progressDialog != null) {
                activity.progressDialog.cancel();
            }
            if (!expanded.booleanValue()) {
                // With 3 comments the text is total_comments_unfold formatted with 3. With none,
                // the total_zero_comment text is shown instead.
                if (activity.comments.size() > 0) {
                    s = String.format(activity.resources
                            .getString(R.string.total_comments_unfold), new Object[] { Integer
                            .valueOf(activity.comments.size()) });
                    activity.commentCountView.setText(s);
                } else {
                    activity.commentCountView.setText(activity.resources
                            .getString(R.string.total_zero_comment));
                }
            } else {
                if (activity.comments.size() != 0) {
                    Log.d(activity.logTag, (new StringBuilder("comments.size() :"))
                            .append(activity.comments.size()).toString());
                    // Rows are rebuilt only when the child count differs from the comment count.
                    // When the counts are equal, the existing rows are kept and their text is not
                    // refreshed.
                    if (activity.lvCommentLayout.getChildCount() != activity.comments
                            .size()) {
                        // Clearing first keeps row i equal to comment i, which is the index order
                        // CommentPortraitTask relies on.
                        activity.lvCommentLayout.removeAllViews();
                        int i = 0;
                        while (i < activity.comments.size()) {
                            Object obj1 = (HashMap) activity.comments.get(i);
                            ViewGroup viewgroup = (ViewGroup) LayoutInflater.from(
                                    activity.app).inflate(
                                    R.layout.party_comment_item, null);
                            ((TextView) viewgroup.findViewById(R.id.tvUserName))
                                    .setText((String) ((HashMap) (obj1))
                                            .get("comment_username"));
                            ((TextView) viewgroup.findViewById(R.id.tvCreateTime))
                                    .setText(com.obreza.youyuan.utility.AppInstallChecker.formatTime((String) ((HashMap) (obj1))
                                            .get("comment_time")));
                            ((TextView) viewgroup.findViewById(R.id.tvComment))
                                    .setText((String) ((HashMap) (obj1))
                                            .get("comment_text"));
                            Log.d(activity.logTag, (String) ((HashMap) (obj1))
                                    .get("comment_text"));
                            activity.lvCommentLayout.addView(viewgroup);
                            i++;
                        }
                    }
                    activity.lvCommentLayout.setVisibility(View.VISIBLE);
                    activity.commentsUnfolded = true;
                    s = String.format(activity.resources
                            .getString(R.string.total_comments_fold), new Object[] { Integer
                            .valueOf(activity.comments.size()) });
                    activity.commentCountView.setText(s);
                    activity.commentPortraitTask = new CommentPortraitTask(activity, (byte) 0);
                    // Started only after the rows exist, because it updates them by position.
                    activity.commentPortraitTask.execute(new Integer[0]);
                }
                // Also set when there are no comments, and in that case the count text is left as
                // it was.
                activity.commentsUnfolded = true;
            }
        }
    }
}
