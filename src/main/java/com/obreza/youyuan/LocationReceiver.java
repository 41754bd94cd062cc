/*
 * Broadcast receiver that only logs, under the party screen's tag, that a location arrived; it
 * reads nothing from the intent.
 */
package com.obreza.youyuan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class LocationReceiver extends BroadcastReceiver {
	final PartyActivity activity;

	LocationReceiver(PartyActivity act) {
		activity = act;
	}

	public final void onReceive(Context context, Intent intent) {
		Log.d(activity.tag, "+++++++++++++++++++++++++++++++++++++++Has got the location");
	}
}
