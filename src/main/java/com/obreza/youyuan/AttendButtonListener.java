package com.obreza.youyuan;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

final class AttendButtonListener implements android.view.View.OnClickListener {
	final PartyDetailActivity activity;

	AttendButtonListener(PartyDetailActivity act) {
		activity = act;
	}

	/**
	 * Visitors are sent to login instead of joining. For others the same button toggles: quit when
	 * already joined, attend otherwise.
	 */
	public final void onClick(View view) {
		if ((activity.app.getUserType()).equals("visitor")) {
			Toast.makeText(activity, "亲，麻烦注册一下先！", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(activity, com.obreza.youyuan.LoginActivity.class);
			activity.startActivity(intent);
		} else if (activity.joined) {
			activity.quitParty(view);
		} else {
			activity.attendParty(view);
		}

	}

}
