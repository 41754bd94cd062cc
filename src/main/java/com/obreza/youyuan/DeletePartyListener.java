package com.obreza.youyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

final class DeletePartyListener implements android.content.DialogInterface.OnClickListener {
	final PartyDetailActivity activity;

	DeletePartyListener(PartyDetailActivity act) {
		activity = act;
	}

	/**
	 * Deletes on the server first. Only on success does it leave for the party tab's list, which
	 * starts the back stack afresh as the tab does; on failure the user stays here and sees a long
	 * toast.
	 */
	public final void onClick(DialogInterface dialoginterface, int i) {
		boolean flag = activity.deleteRemoteParty();
		if (flag) {
			for (PartyCategory category : PartyCategory.values()) activity.app.setTab(null, category.ordinal());
			Intent intent = new Intent(activity, com.obreza.youyuan.PartyActivity.class);
			MainActivity mainactivity = activity.app.getMainActivity();
			mainactivity.showActivity(MainActivity.TAB_PARTY, intent);
			mainactivity.removeActivity(activity.logTag);
			activity.app.mainActivity.pendingTabs.clear();
		} else {
			Toast.makeText(activity, "删除该活动的时候失败了", Toast.LENGTH_LONG).show();
		}

	}

}
