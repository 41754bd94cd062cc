/*
 * Sends a new party's invitations off the UI thread, then opens that party's detail screen. The
 * background step runs three separate sends in order: a form post to the party server, one SMS per
 * picked phone contact, and one Weibo status naming every picked Weibo friend. Each step reads the
 * draft, contact list, friend list and Weibo session from the owning NewPartyActivity, so these
 * must be filled before execute is called. A failure in the server or Weibo step is printed and
 * skipped, and the later steps still run.
 */
package com.obreza.youyuan;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;

import weibo.WeiboClient;

import com.obreza.youyuan.net.HttpHelper;
import com.obreza.youyuan.utility.AppInstallChecker;

public final class InviteFriendsTask extends AsyncTask {
	final NewPartyActivity activity;

	protected InviteFriendsTask(NewPartyActivity activity) {
		this.activity = activity;
	}

	/**
	 * aparams[0] is the share text and is required; an optional aparams[1] replaces the draft's
	 * place id before anything is sent.
	 */
	private Void inviteFriends(String... aparams) {
		String shareContent = aparams[0];
		if(aparams.length>1){
			activity.partyDraft.getPlace().setPoiId(aparams[1]);
		}
		
		Log.d(NewPartyActivity.logTag, "InviteFriendsTask OnBackground()");
		ArrayList params = new ArrayList();
		// The form carries the draft's create time as "userId" and its name as "partyId".
		params.add(new BasicNameValuePair("userId", Long.valueOf(activity.partyDraft.getCreateTime())
				.toString()));
		Log.d(NewPartyActivity.logTag, "newParty.getYouyuanUsers() :" + activity.partyDraft.getName());
		params.add(new BasicNameValuePair("partyId", activity.partyDraft.getName()));

		String url = "http://party-service.example/invite_Friends.php";
		try {
			org.json.JSONObject resultMap = HttpHelper.postForm(url, params);
			// The reply must hold "invite_friend_result" as an integer. 10000 is only logged as
			// success, and neither outcome changes what follows.
			int i = Integer.parseInt(resultMap.get("invite_friend_result").toString());
			if (i == 10000)
				Log.d(NewPartyActivity.logTag, "Implementation success !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			else
				Log.d(NewPartyActivity.logTag, "Implementation FAIL !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// message send to phone contact
		String shareContentForPhone = shareContent;
		// Each contactList entry is a map whose "number" is the recipient, and every contact gets
		// the same text.
		for (int idx1 = 0; idx1 < activity.contactList.size(); idx1++) {
			Log.d(NewPartyActivity.logTag, (new StringBuilder("Send message to ")).append(
					((HashMap) activity.contactList.get(idx1)).get("number")).toString());

			Log.d(NewPartyActivity.logTag, (new StringBuilder("send message detail")).append(
					shareContentForPhone).toString());
			AppInstallChecker.sendSms((String) ((HashMap) activity.contactList.get(idx1)).get("number"),
					shareContentForPhone);
		}

		String weiboMessage = shareContent;
		StringBuffer sb = new StringBuffer();
		// The Weibo post is skipped when no friend was picked. Names are appended with no
		// separator, so friends a and b turn "Hi" into "Hi@a@b".
		if (activity.weiboFriendList.size() > 0) {
			for (int idx = 0; idx < activity.weiboFriendList.size(); idx++) {
				sb.append("@");
				sb.append(((HashMap) activity.weiboFriendList.get(idx)).get("weibo_name")
						.toString());
			}
			weiboMessage = weiboMessage + sb.toString();
			try {
				WeiboSession weiboSession = activity.weiboSession;
				Log.d(weiboSession.logTag, "sTweetMessage=" + weiboMessage);
				Log.d(weiboSession.logTag, "hasAccessToken=" + weiboSession.loggedIn);
				// Without a logged-in session the message is built and dropped. The consumer key
				// and secret are set as system properties before the shared client gets the
				// session's token.
				if (weiboSession.loggedIn) {
					System.setProperty("weibo4j.oauth.consumerKey", WeiboClient.consumerKey);
					System.setProperty("weibo4j.oauth.consumerSecret", WeiboClient.consumerSecret);
					WeiboManager.getInstance();
					WeiboClient weibo = WeiboManager.getWeiboClient();
					weibo.setToken(weiboSession.weiboToken, weiboSession.weiboSecret);
					weibo.updateStatus(weiboMessage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public final Object doInBackground(Object[] aparams) {
		return inviteFriends((String[]) aparams);
	}

	/**
	 * Runs even when every send step failed. It opens the draft's detail screen and pushes this
	 * screen's saved launch intent so that back returns here.
	 */
	public final void onPostExecute(Object obj) {
		Log.d(NewPartyActivity.logTag, "onPostExecute");
		if (isCancelled()) {
			return;
		}
		Intent intent = new Intent(activity, com.obreza.youyuan.PartyDetailActivity.class);
		// The detail screen gets the draft's create time, as text, as its party id.
		intent.putExtra("com.obreza.youyuan.party_id", Long.valueOf(activity.partyDraft.getCreateTime())
				.toString());
		MainActivity mainactivity = activity.app.getMainActivity();
		mainactivity.showActivity(MainActivity.SUB_PARTY_DETAIL, intent);
		mainactivity.removeActivity(NewPartyActivity.logTag);
		activity.app.mainActivity.pendingTabs.add(new NamedIntent(NewPartyActivity.logTag, activity.launchIntent));

		return;
	}

}
