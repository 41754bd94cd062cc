// Stand-in for the feedback SDK (com.feedback): the feedback service. It opens no screen and checks
// no replies; it only logs.
package com.feedback;

import android.content.Context;
import android.util.Log;

public final class FeedbackService {
	private static final String TAG = "Feedback";

	private FeedbackService() {
	}

	public static void openFeedback(Context context) {
		Log.d(TAG, "feedback screen requested by " + context.getClass().getSimpleName());
	}

	public static void enableReplyNotification(Context context, ReplyNotification notification) {
		Log.d(TAG, "reply notifications by " + notification);
	}
}
