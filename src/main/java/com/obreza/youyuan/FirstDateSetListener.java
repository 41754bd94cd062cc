/*
 * Formats the picked date as zero-padded year-month-day, stores it in the party screen's dateText
 * and shows it in the start date view.
 */
package com.obreza.youyuan;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class FirstDateSetListener implements DatePickerDialog.OnDateSetListener {
	final NewPartyActivity activity;

	FirstDateSetListener(NewPartyActivity act) {
		activity = act;
	}

	@Override
	public final void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		String month = "";
		// monthOfYear counts from 0, so 0 to 8 are months 1 to 9 and get a leading zero: 8 becomes
		// "09", 9 becomes "10".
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
		activity.dateView.setText(activity.dateText);
	}
}
