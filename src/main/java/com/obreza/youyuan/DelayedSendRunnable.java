/*
 * Runs off the UI thread: it waits half a second, then posts an empty Message to the activity's
 * handler; an interrupted sleep is only printed, and the message is still sent.
 */
package com.obreza.youyuan;

import android.os.Message;

final class DelayedSendRunnable implements Runnable {

	final AttendeeActivity activity;

	DelayedSendRunnable(AttendeeActivity attendeeactivity) {
		activity = attendeeactivity;
	}

	@Override
	public final void run() {
		Message message = new Message();
		try {
			Thread.sleep(500L);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		activity.handler.sendMessage(message);
	}

}
