/*
 * Caches the portrait and name views of one row for AttendeeAdapter, so a recycled row can be
 * refilled without new view lookups.
 */
package com.obreza.youyuan;

import android.widget.ImageView;
import android.widget.TextView;

final class ListItemHolder {

	final AttendeeAdapter owner;
	ImageView portraitView;
	TextView nameView;

	private ListItemHolder(AttendeeAdapter attendeeadapter) {
		owner = attendeeadapter;
	}

	ListItemHolder(AttendeeAdapter attendeeadapter, byte byte0) {
		this(attendeeadapter);
	}
}
