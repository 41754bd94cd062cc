/*
 * When its dialog button is clicked, opens the system wireless settings screen from the main
 * activity; which button was pressed is ignored.
 */
package com.obreza.youyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class WirelessSettingsListener implements
		DialogInterface.OnClickListener {
	final MainActivity activity;

	WirelessSettingsListener(MainActivity m) {
		activity = m;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
