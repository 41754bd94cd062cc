// Stand-in for the feedback SDK (com.feedback, obfuscated names kept as the app calls them): the feedback
// service. It opens no screen and checks no replies; it only logs.
package com.feedback;

import android.content.Context;
import android.util.Log;

public final class b_2 {
	private static final String TAG = "Feedback";

	private b_2() {
	}

	/** Opens the feedback screen. */
	public static void a(Context context) {
		Log.d(TAG, "feedback screen requested by " + context.getClass().getSimpleName());
	}

	/** Announces new replies to the user's feedback in the given way. */
	public static void a(Context context, a_2 notification) {
		Log.d(TAG, "reply notifications by " + notification);
	}
}
