/*
 * Holds a Weibo login read from the youyuan_config preferences and uses it to fetch the current
 * user and that user's friends. The constructor loads the Token and Secret once, and loggedIn
 * becomes true only when both are present. Both fetch methods return without a request unless it
 * is true. Each fetch sets the OAuth consumer-key properties, hands the token pair to the shared
 * client from WeiboManager, and then queries it.
 */
package com.obreza.youyuan;

import weibo.WeiboClient;
import weibo.WeiboUser;
import weibo.WeiboUserPage;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class WeiboSession {

	String logTag;
	boolean loggedIn;
	public Context context;
	String weiboToken;
	String weiboSecret;
	final String tokenKey;
	final String secretKey;

	public WeiboSession(Context context1) {
		logTag = "WeiboHandler";
		loggedIn = false;
		tokenKey = "Token";
		secretKey = "Secret";
		context = context1;
		loadCredentials();
	}

	public final boolean loadCredentials() {
		boolean flag;
		// Once loggedIn is true, the preferences are not read again, so a later removal of the
		// keys is not seen here.
		if (loggedIn) {
			flag = loggedIn;
		} else {
			android.content.SharedPreferences sharedpreferences = context.getSharedPreferences("youyuan_config", Context.MODE_PRIVATE);
			weiboToken = sharedpreferences.getString(tokenKey, null);
			weiboSecret = sharedpreferences.getString(secretKey, null);
			// Only whether the credentials are present is logged, never their values
			Log.d(logTag, (new StringBuilder("mWeiboToken : ")).append(weiboToken != null).toString());
			Log.d(logTag, (new StringBuilder("mWeiboSecret : ")).append(weiboSecret != null).toString());
			if (weiboToken == null || weiboSecret == null) {
				loggedIn = false;
			} else {
				loggedIn = true;
			}
			flag = loggedIn;
		}
		return flag;
	}

	public final String[] fetchUserInfo() {
		String as[];
		as = new String[4];
		try {
			// When not logged in or on any exception the method returns null; a logged-in call
			// whose user comes back null still returns the array, with all four slots null.
			if (loggedIn) { //User is logged in
				System.setProperty("weibo4j.oauth.consumerKey", WeiboClient.consumerKey);
				System.setProperty("weibo4j.oauth.consumerSecret", WeiboClient.consumerSecret);
				WeiboManager weibomanager = WeiboManager.getInstance();
				WeiboClient client = weibomanager.getWeiboClient();
				client.setToken(weiboToken, weiboSecret);
				WeiboUser weiboUser = client.getCurrentUser();
				if (weiboUser != null) {
					Log.d(logTag, (new StringBuilder("user name = ")).append(weiboUser.getScreenName()).toString());
					// Slot order is fixed and callers index by it: 0 is the screen name, 1 the
					// Weibo id as text, 2 the profile image URL, 3 the gender ("MALE"/"FEMALE").
					as[0] = weiboUser.getScreenName();
					as[1] = Long.toString(weiboUser.getId());
					Log.d(logTag, (new StringBuilder("Weibo Id = ")).append(weiboUser.getId()).toString());
					as[2] = weiboUser.getProfileImageUrl().toString();
					as[3] = weiboUser.getGender();
				} else {
					Log.d(logTag, "user is null");
				}
				return as;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return null;
	}

	public final ArrayList fetchFriends() {
		ArrayList arraylist;
		arraylist = new ArrayList();
		try {
			if (loggedIn) {
				System.setProperty("weibo4j.oauth.consumerKey", WeiboClient.consumerKey);
				System.setProperty("weibo4j.oauth.consumerSecret", WeiboClient.consumerSecret);
				WeiboManager weibomanager = WeiboManager.getInstance();
				WeiboClient client = weibomanager.getWeiboClient();
				client.setToken(weiboToken, weiboSecret);
				// Paging starts at cursor 0.
				WeiboUserPage weibouserpage = client.getFriends(0);
				int i = 0;

				Log.d(logTag, (new StringBuilder("current_cursor=")).append(i).toString());
				// Every page's users are taken; paging stops after the page whose next cursor
				// is 0. Each next page is requested with that cursor, cast to int.
				while (weibouserpage != null) {
					for (WeiboUser weiboUser : (List<WeiboUser>) weibouserpage.getUsers()) {
						// Each friend becomes a map holding the portrait URL, the screen name, an
						// unchecked isChecked flag and a Long weiboId.
						HashMap hashmap = new HashMap();
						hashmap.put("portrait", weiboUser.getProfileImageUrl().toString());
						hashmap.put("username", weiboUser.getScreenName());
						hashmap.put("isChecked", Boolean.valueOf(false));
						hashmap.put("weiboId", Long.valueOf(weiboUser.getId()));
						arraylist.add(hashmap);
					}

					i = (int) weibouserpage.getNextCursor();
					Log.d(logTag, (new StringBuilder("current_cursor=")).append(i).toString());
					// For example, pages whose next cursors are 50 and then 0 lead to two
					// requests, getFriends(0) and getFriends(50), after which the loop ends.
					weibouserpage = i == 0 ? null : client.getFriends(i);
				}
			}
		} catch (Exception exception) {
			// An exception part-way through returns the friends gathered so far; when not logged
			// in, the list comes back empty.
			exception.printStackTrace();
		}
		return arraylist;
	}
}
