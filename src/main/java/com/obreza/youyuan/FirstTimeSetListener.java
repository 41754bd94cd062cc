/*
 * Stores the picked time in the party screen's timeText and shows it in the start time view.
 */
package com.obreza.youyuan;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class FirstTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final NewPartyActivity activity;

	FirstTimeSetListener(NewPartyActivity act) {
		activity = act;
	}

	@Override
	public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Neither part is zero-padded, so 9 hours 5 minutes becomes "9:5".
		activity.timeText = hourOfDay + ":" + minute;
		activity.timeView.setText(activity.timeText);
	}
}
