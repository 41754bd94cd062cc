/*
 * Cancelling the dialog deletes the content that the activity's imageUri points to and then clears
 * that Uri; with no Uri set, nothing happens.
 */
package com.obreza.youyuan;

import android.content.DialogInterface;

final class CancelCleanupListener implements DialogInterface.OnCancelListener {

	final EditUserinfoActivity activity;

	CancelCleanupListener(EditUserinfoActivity edituserinfoactivity) {
		activity = edituserinfoactivity;
	}

	public final void onCancel(DialogInterface dialoginterface) {
		if (activity.imageUri != null) {
			activity.getContentResolver().delete(activity.imageUri, null, null);
			activity.clearImageUri();
		}
	}
}
