package com.obreza.youyuan;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * options holds the labels shown in the dialog, and whichOption indexes it.
 */
final class ShareDialogListener implements android.content.DialogInterface.OnClickListener {
	final PartyDetailActivity activity;
	final String[] options;

	ShareDialogListener(PartyDetailActivity act, String as[]) {
		activity = act;
		options = as;
	}

	/**
	 * Each label is compared case-insensitively with a fixed text. A match starts that app's own
	 * share screen with shareContent as the text, or a toast when no installed app takes it; an
	 * unmatched label does nothing.
	 */
	public final void onClick(DialogInterface dialoginterface, int whichOption) {
		try {
		if (options[whichOption].equalsIgnoreCase("新浪微博")) {
			Intent intent = new Intent();
			intent.setClassName("com.sina.weibo", "com.sina.weibo.EditActivity");
			intent.setAction("android.intent.action.SEND");
			intent.putExtra("android.intent.extra.TEXT", activity.shareContent);
			activity.startActivity(intent);
		}
		if (options[whichOption].equalsIgnoreCase("腾讯微博")) {
			Intent intent = new Intent();
			intent.setClassName("com.tencent.WBlog", "com.tencent.WBlog.activity.MicroblogInput");
			intent.setAction("android.intent.action.SEND");
			intent.putExtra("android.intent.extra.TEXT", activity.shareContent);
			activity.startActivity(intent);
		}
		if (options[whichOption].equalsIgnoreCase("人人")) {
			Intent intent1 = new Intent();
			intent1.setClassName("com.renren.mobile.android",
					"com.renren.mobile.android.ui.widget.RapidPubActivity");
			intent1.setAction("android.intent.action.SEND");
			intent1.putExtra("android.intent.extra.TEXT", activity.shareContent);
			activity.startActivity(intent1);
		}
		if (options[whichOption].equalsIgnoreCase("短信")) {

			Intent intent2 = new Intent();
			// A bare "sms:" URI with SENDTO opens messaging with no recipient and the text
			// prefilled through "sms_body".
			intent2.setData(Uri.parse("sms:"));
			intent2.putExtra("sms_body", activity.shareContent);
			intent2.setAction("android.intent.action.SENDTO");
			activity.startActivity(intent2);

		}
		} catch (ActivityNotFoundException e) {
			// the chosen app, or one that handles this intent, is not installed
			Toast.makeText(activity, "没有找到可以分享的应用", Toast.LENGTH_SHORT).show();
		}
	}

}
