/*
 * Keeps one lazily created instance that holds the Weibo OAuth request and access tokens, plus one
 * shared WeiboClient made on first request. getInstance is synchronized; getWeiboClient is static
 * and does not need the instance.
 */
package com.obreza.youyuan;

import weibo.WeiboClient;
import weibo.oauth.OAuthAccessToken;
import weibo.oauth.OAuthRequestToken;

public final class WeiboManager {
	private static WeiboClient weiboClient = null;
	private OAuthRequestToken requestToken;
	private String token;
	private String tokenSecret;
	private OAuthAccessToken accessToken;

	/**
	 * This is a singleton class
	 */
	private static WeiboManager instance = null;

	/**
	 * singleton mode
	 * 
	 * @return instance
	 */
	public synchronized static WeiboManager getInstance() {
		if (instance == null) {
			instance = new WeiboManager();
		}
		return instance;
	}

	public static WeiboClient getWeiboClient() {
		if (weiboClient == null) {
			weiboClient = new WeiboClient();
		}
		return weiboClient;
	}

	private WeiboManager() {

	}

	/**
	 * The token and secret strings are copied out at call time; a null argument throws
	 * NullPointerException.
	 */
	public void setAccessToken(OAuthAccessToken accessToken) {
		this.accessToken = accessToken;
		this.token = accessToken.getToken();
		this.tokenSecret = accessToken.getTokenSecret();
	}

	public void setRequestToken(OAuthRequestToken requestToken) {
		this.requestToken = requestToken;
	}

	public OAuthRequestToken getRequestToken() {
		return requestToken;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return this.tokenSecret;
	}

}
