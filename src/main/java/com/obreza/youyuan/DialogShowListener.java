/*
 * On each click, asks the party screen to show the one dialog whose id was fixed at construction.
 */
package com.obreza.youyuan;

import android.view.View;

final class DialogShowListener implements View.OnClickListener {
	final NewPartyActivity activity;
	private int dialogId = 0;

	public DialogShowListener(NewPartyActivity act, int id) {
		activity = act;
		dialogId = id;
	}

	@Override
	public final void onClick(View view) {
		activity.showDialog(dialogId);
	}
}
