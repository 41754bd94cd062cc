/*
 * Background thread that waits about two seconds, ignoring any interruption, then hands the login
 * or main decision to LaunchCheckRunnable on the activity's UI thread.
 */
package com.obreza.youyuan;


final class LaunchThread extends Thread {
	final LaunchActivity activity;

	LaunchThread(LaunchActivity launchactivity) {
		super();
		activity = launchactivity;
	}

	public final void run() {
		try {
			Thread.sleep(2000);
		} catch (Exception e) {
		}

		activity.runOnUiThread(new LaunchCheckRunnable(this));
	}
}
