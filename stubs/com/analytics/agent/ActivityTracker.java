// Stand-in for the analytics agent SDK: it sends nothing, it only logs each call.
package com.analytics.agent;

import android.content.Context;
import android.util.Log;

public final class ActivityTracker {
	private static final String TAG = "ActivityTracker";

	private ActivityTracker() {
	}

	/** Start-up calls: startSession and checkUpdate from LaunchActivity, updateConfig from MainActivity. */
	public static void startSession(Context context) {
		Log.d(TAG, "startSession " + context.getClass().getSimpleName());
	}

	public static void checkUpdate(Context context) {
		Log.d(TAG, "checkUpdate " + context.getClass().getSimpleName());
	}

	public static void updateConfig(Context context) {
		Log.d(TAG, "updateConfig " + context.getClass().getSimpleName());
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
