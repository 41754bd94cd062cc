/*
 * Formats the picked end date as zero-padded year-month-day and shows it in the end date view,
 * writing it into the same dateText field the start date uses.
 */
package com.obreza.youyuan;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class SecondDateSetListener implements DatePickerDialog.OnDateSetListener {
	final NewPartyActivity activity;

	SecondDateSetListener(NewPartyActivity act) {
		activity = act;
	}

	@Override
	public final void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		String month = "";
		// monthOfYear counts from 0: values 0 to 8 become "01" to "09"; day 7 becomes "07".
		if (monthOfYear < 9)
			month = "0" + (monthOfYear + 1);
		else
			month = "" + (monthOfYear + 1);
		String day = "";
		if (dayOfMonth < 10)
			day = "0" + dayOfMonth;
		else
			day = "" + dayOfMonth;
		activity.dateText = year + "-" + month + "-" + day;
		activity.endDateView.setText(activity.dateText);
	}
}
