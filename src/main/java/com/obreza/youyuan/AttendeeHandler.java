/*
 * Refreshes the activity's adapter on the first message only; the notified flag stops every later
 * message from refreshing it again.
 */
package com.obreza.youyuan;

import android.os.Handler;
import android.os.Message;

final class AttendeeHandler extends Handler {
	final AttendeeActivity activity;
	Boolean notified = false;

	AttendeeHandler(AttendeeActivity t) {
		activity = t;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (!notified) {
			activity.adapter.notifyDataSetChanged();
			notified = true;
		}

		super.handleMessage(msg);
	}
}
