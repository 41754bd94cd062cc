/*
 * Shares the app's recommendation text through the target the user picks in a list dialog. The
 * label shareTargets[which] is compared case-insensitively with four fixed labels: three send
 * ACTION_SEND with the text as EXTRA_TEXT to a fixed activity in another app, and one opens an SMS
 * composer with the text in sms_body. A label that matches none of them does nothing. If no
 * activity can take the intent, a short toast appears instead.
 */
package com.obreza.youyuan;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

final class ShareTargetListener implements DialogInterface.OnClickListener {
	final MoreActivity activity;
	final String[] shareTargets;

	ShareTargetListener(MoreActivity a, String[] s) {
		activity = a;
		shareTargets = s;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which must be a valid index into shareTargets; the catch below handles only
		// ActivityNotFoundException.
		try {
		Intent sharingIntent;
		// These are separate ifs rather than else-ifs, but the four labels differ, so at most one
		// branch runs.
		if (shareTargets[which].equalsIgnoreCase("新浪微博"))// weibo
		{
			sharingIntent = new Intent();
			// Targets a fixed component in another app. If that app is not installed,
			// startActivity throws ActivityNotFoundException, which shows a toast below.
			sharingIntent.setClassName("com.sina.weibo",
					"com.sina.weibo.EditActivity");
			sharingIntent.setAction(Intent.ACTION_SEND);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources()
					.getString(R.string.recommandcontent));
			activity.startActivity(sharingIntent);
		}

		if (shareTargets[which].equalsIgnoreCase("腾讯微博"))// weibo
		{
			sharingIntent = new Intent();
			sharingIntent.setClassName("com.tencent.WBlog",
					"com.tencent.WBlog.activity.MicroblogInput");
			sharingIntent.setAction(Intent.ACTION_SEND);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources()
					.getString(R.string.recommandcontent));
			activity.startActivity(sharingIntent);
		}

		if (shareTargets[which].equalsIgnoreCase("人人"))
		{
			sharingIntent = new Intent();
			sharingIntent
					.setClassName("com.renren.mobile.android",
							"com.renren.mobile.android.ui.widget.RapidPubActivity");
			sharingIntent.setAction(Intent.ACTION_SEND);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources()
					.getString(R.string.recommandcontent));
			activity.startActivity(sharingIntent);
		}

		// Unlike the branches above, this one names no component and lets the system choose the
		// handling app.
		if (shareTargets[which].equalsIgnoreCase("短信")) {
			sharingIntent = new Intent();
			// The bare sms: URI leaves the recipient blank so the user fills it in; the text
			// travels in the sms_body extra rather than EXTRA_TEXT.
			sharingIntent.setData(Uri.parse("sms:"));
			sharingIntent.putExtra("sms_body", activity.getResources()
					.getString(R.string.recommandcontent));
			sharingIntent.setAction(Intent.ACTION_SENDTO);
			activity.startActivity(sharingIntent);
		}
		} catch (ActivityNotFoundException e) {
			// the chosen app, or one that handles this intent, is not installed
			Toast.makeText(activity, "没有找到可以分享的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
