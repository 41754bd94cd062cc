/*
 * Runs on the UI thread after LaunchThread's delay and sends the launch screen to login or to
 * main, depending on whether the application's profile still carries User.UNSET_ID.
 */
package com.obreza.youyuan;

import android.util.Log;

import com.obreza.youyuan.model.User;

final class LaunchCheckRunnable implements Runnable {
	final LaunchThread launcher;

	LaunchCheckRunnable(LaunchThread launchthread) {
		super();
		launcher = launchthread;
	}

	public final void run() {
		Log.d(launcher.activity.tag, (new StringBuilder())
				.append("app.getUser().getId() :")
				.append(launcher.activity.app.getUserProfile().getUserId())
				.toString());
		if (launcher.activity.app.getUserProfile().getUserId() == User.UNSET_ID)
			launcher.activity.goToLogin();
		else
			launcher.activity.goToMain();
	}
}
