/*
 * Routes a two-item dialog choice to the activity: item 0 takes a new picture and item 1 picks an
 * existing one.
 */
package com.obreza.youyuan;

import android.content.DialogInterface;

final class ChoiceClickListener implements android.content.DialogInterface.OnClickListener {
	final EditUserinfoActivity activity;

	ChoiceClickListener(EditUserinfoActivity edituserinfoactivity) {
		activity = edituserinfoactivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		// Any other index, such as a negative dialog button id, matches no case and does nothing.
		switch (i) {
		case 0:
			activity.takePicture();
			break;

		case 1:
			activity.pickPicture();
			break;
		}
	}
}
