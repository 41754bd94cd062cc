/*
 * When its dialog button is clicked, logs the user out by wiping every saved setting, dropping the
 * application's user profile and clearing login state, then opens the login screen.
 */
package com.obreza.youyuan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;


final class LogoutListener implements DialogInterface.OnClickListener {
	final MoreActivity activity;

	LogoutListener(MoreActivity m) {
		activity = m;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SharedPreferences settings = activity.getSharedPreferences("youyuan_config", Context.MODE_PRIVATE);
		//clear sharedpreference too
		settings.edit().clear().commit();
		activity.app.setUserProfile(null);
		activity.clearLoginState();
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
	}

}
