/*
 * Click handler that hides the owning MainActivity's progress layout with View.GONE, so it also
 * stops taking layout space.
 */
package com.obreza.youyuan;

import android.view.View;

final class CloseButtonListener implements android.view.View.OnClickListener {

	CloseButtonListener(MainActivity mainactivity) {
		super();
		activity = mainactivity;
	}

	public final void onClick(View view) {
		activity.progressLayout.setVisibility(View.GONE);
	}

	final MainActivity activity;
}
