/*
 * Caches a party row's child views so PartyListAdapter finds them once per inflated row; the byte
 * argument is ignored.
 */
package com.obreza.youyuan;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

final class PartyViewHolder {
	final PartyListAdapter adapter;
	ImageView portrait;
	TextView partyName;
	TextView avenue;
	TextView distance;
	TextView time;
	TextView attendee;
	ViewGroup progressLayout;

	private PartyViewHolder(PartyListAdapter adapter) {
		this.adapter = adapter;
	}

	PartyViewHolder(PartyListAdapter adapter, byte ignored) {
		this(adapter);
	}
}
