/*
 * Confirms unbinding a Weibo account, with the outcome chosen by the stored profile's weiboId. A
 * nonzero id wipes the youyuan_config preferences, resets the app to a visitor with a new empty
 * User, and restarts at LaunchActivity. A zero id removes only the stored Token and Secret, makes
 * the session forget its credentials, and reports success.
 */
package com.obreza.youyuan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.obreza.youyuan.model.User;

final class UnbindConfirmListener implements android.content.DialogInterface.OnClickListener {
	final WeiboAccountActivity activity;

	UnbindConfirmListener(WeiboAccountActivity weiboaccountactivity) {
		activity = weiboaccountactivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		if (activity.app.getUserProfile().getWeiboId().longValue() != 0L) {
			android.content.SharedPreferences.Editor editor = activity.getSharedPreferences("youyuan_config", Context.MODE_PRIVATE).edit();
			// clear drops every stored key in the file, not just the Weibo ones; the null weiboId
			// is written afterwards.
			editor.clear().commit();
			editor.putString("weiboId", null);
			editor.commit();
			activity.app.setUserProfile(null);
			// Then a visitor, as a fresh install has it, for the restart to read
			activity.app.setUserProfile(new User());
			activity.app.setUserType("visitor");
			activity.createUnbindDialog();
			Intent intent = new Intent(activity, LaunchActivity.class);
			activity.startActivity(intent);
		} else {
			android.content.SharedPreferences.Editor editor1 = activity.weiboSession.context.getSharedPreferences("youyuan_config", Context.MODE_PRIVATE).edit();
			// These key names and the file name match what WeiboSession reads its credentials
			// from.
			editor1.remove("Token");
			editor1.remove("Secret");
			editor1.commit();
			activity.forgetCredentials();
			activity.statusTextView.setText(activity.resources.getString(R.string.bindNewAccount));
			Toast.makeText(activity, activity.resources.getString(R.string.unbindAccountSucc), Toast.LENGTH_SHORT).show();
		}
	}
}
