/*
 * Shows the picked end time in the end time view as unpadded hour:minute, e.g. "9:5", writing it
 * into the timeText field the start time also uses.
 */
package com.obreza.youyuan;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class SecondTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final NewPartyActivity activity;

	SecondTimeSetListener(NewPartyActivity act) {
		activity = act;
	}

	@Override
	public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		activity.timeText = hourOfDay + ":" + minute;
		activity.endTimeView.setText(activity.timeText);

	}
}
