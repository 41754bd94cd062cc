package com.obreza.youyuan;

import com.obreza.youyuan.utility.YouYuanApplication;

final class LaunchThread extends Thread {
	final LaunchActivity activity;

	LaunchThread(LaunchActivity launchactivity) {
		super();
		activity = launchactivity;
	}

	public final void run() {
		try {
			activity.app2 = (YouYuanApplication) activity.getApplication();
			Thread.sleep(2000);
		} catch (Exception e) {
		}

		activity.runOnUiThread(new LaunchCheckRunnable(this));
	}
}
