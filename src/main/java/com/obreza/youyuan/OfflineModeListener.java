/*
 * When its dialog button is clicked, switches the application's network state to OFFLINE; neither
 * the dialog nor the button pressed is consulted.
 */
package com.obreza.youyuan;

import android.content.DialogInterface;

import com.obreza.youyuan.utility.NetworkState;

final class OfflineModeListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	OfflineModeListener(MainActivity m) {
		activity = m;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.application.setNetworkState(NetworkState.OFFLINE);
	}
}
