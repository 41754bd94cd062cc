package com.obreza.youyuan;

import android.content.DialogInterface;
import android.content.Intent;

import com.obreza.youyuan.adapter.ListItem;

import java.util.ArrayList;

final class ItemChoiceListener implements android.content.DialogInterface.OnClickListener {

	final EditUserinfoActivity activity;
	final ArrayList items;

	ItemChoiceListener(EditUserinfoActivity edituserinfoactivity, ArrayList arraylist) {
		activity = edituserinfoactivity;
		items = arraylist;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		// i indexes items, so the list must be in the same order as the dialog. The result comes
		// back with request code requestCrop.
		Intent intent = ((ListItem) items.get(i)).intent;
		activity.startActivityForResult(intent, activity.requestCrop);
	}
}
