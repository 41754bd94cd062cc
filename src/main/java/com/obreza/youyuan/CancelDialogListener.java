/*
 * Dialog button handler that only cancels its own dialog; the held activity is not used.
 */
package com.obreza.youyuan;

import android.content.DialogInterface;

final class CancelDialogListener implements android.content.DialogInterface.OnClickListener {
	final PartyDetailActivity activity;

	CancelDialogListener(PartyDetailActivity act) {
		activity = act;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.cancel();
	}

}
