/*
 * Android service that runs one NewsChecker polling thread for its lifetime. onCreate builds the
 * thread, and onStartCommand starts it only if it is not yet alive and marks the session ready.
 * onDestroy clears the running flag the thread loops on, interrupts its sleep and marks the
 * session not ready.
 */
package com.obreza.youyuan.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obreza.youyuan.utility.YouYuanApplication;

public class CheckNotificationService extends Service {
	final String tag = CheckNotificationService.class.getSimpleName();
	boolean running = false;
	YouYuanApplication app;
	private NewsChecker updater;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = (YouYuanApplication) this.getApplication();
		this.updater = new NewsChecker(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
		updater.interrupt();
		updater = null;
		app.setSessionReady(false);
		Log.d(tag, "OnDestroyed");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Log.d(tag, "onStartCommand");
		if (!updater.isAlive()) {
			Log.d(tag, "Start the updater thread");
			running = true;
			this.updater.start();
			app.setSessionReady(true);
		} else
			Log.d(tag, "Updater thread has been started, will return");
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
}
