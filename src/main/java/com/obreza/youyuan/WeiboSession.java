package com.obreza.youyuan;

import a.c;
import a.d;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the stored Weibo token and secret and wraps the Weibo client calls that need them.
 */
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

	/**
	 * The result is cached: once both values are found, later calls return true without rereading
	 * preferences. While false, every call rereads them.
	 */
	public final boolean loadCredentials() {
		boolean flag;
		if (loggedIn) {
			flag = loggedIn;
		} else {
			android.content.SharedPreferences sharedpreferences = context.getSharedPreferences("youyuan_config", 0);
			weiboToken = sharedpreferences.getString(tokenKey, null);
			weiboSecret = sharedpreferences.getString(secretKey, null);
			// Only whether the credentials are present is logged, never their values
			Log.d(logTag, (new StringBuilder("mWeiboToken : ")).append(weiboToken != null).toString());
			Log.d(logTag, (new StringBuilder("mWeiboSecret : ")).append(weiboSecret != null).toString());
			// Counts as logged in only when both the token and the secret are stored.
			if (weiboToken == null || weiboSecret == null) {
				loggedIn = false;
			} else {
				loggedIn = true;
			}
			flag = loggedIn;
		}
		return flag;
	}

	/**
	 * Returns null when not logged in or when any call throws. Returns four null slots when the
	 * client gives no user.
	 */
	public final String[] fetchUserInfo() {
		String as[];
		as = new String[4];
		try {
			if (loggedIn) { //User is logged in
				// These are process-wide system properties, set again before every client call.
				System.setProperty("weibo4j.oauth.consumerKey", a.e.a_3);
				System.setProperty("weibo4j.oauth.consumerSecret", a.e.b);
				WeiboManager weibomanager = WeiboManager.getInstance();
				a.e client = weibomanager.getWeiboClient();
				client.a(weiboToken, weiboSecret);
				c weiboUser = client.a();
				if (weiboUser != null) {
					Log.d(logTag, (new StringBuilder("user name = ")).append(weiboUser.b()).toString());
					// Slot order is fixed and callers index by it: 0 is b() (logged as the user
					// name), 1 is a() as text (logged as the Weibo id), 2 is c() as text, 3 is
					// d().
					as[0] = weiboUser.b();
					as[1] = Long.toString(weiboUser.a());
					Log.d(logTag, (new StringBuilder("Weibo Id = ")).append(weiboUser.a()).toString());
					as[2] = weiboUser.c().toString();
					as[3] = weiboUser.d();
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

	/**
	 * Never returns null. The list is empty when not logged in, and holds whatever was collected
	 * before an exception.
	 */
	public final ArrayList fetchFriends() {
		ArrayList arraylist;
		arraylist = new ArrayList();
		try {
			if (loggedIn) {
				System.setProperty("weibo4j.oauth.consumerKey", a.e.a_3);
				System.setProperty("weibo4j.oauth.consumerSecret", a.e.b);
				WeiboManager weibomanager = WeiboManager.getInstance();
				a.e client = weibomanager.getWeiboClient();
				client.a(weiboToken, weiboSecret);
				d weibouserpage = client.a(0);
				int i = 0;

				Log.d(logTag, (new StringBuilder("current_cursor=")).append(i).toString());
				// Paging stops when the cursor from b() is 0. Each next page is requested with
				// that cursor, cast to int.
				while (weibouserpage.b() != 0L) {
					for (c weiboUser : (List<c>) weibouserpage.a()) {
						HashMap hashmap = new HashMap();
						hashmap.put("portrait", weiboUser.c().toString());
						hashmap.put("username", weiboUser.b());
						// Every entry starts unchecked; the keys here are read by the list that
						// shows the friends.
						hashmap.put("isChecked", Boolean.valueOf(false));
						hashmap.put("weiboId", Long.valueOf(weiboUser.a()));
						arraylist.add(hashmap);
					}

					i = (int) weibouserpage.b();
					Log.d(logTag, (new StringBuilder("current_cursor=")).append(i).toString());
					weibouserpage = client.a(i);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return arraylist;
	}
}
