package com.obreza.youyuan;

/**
 * Holds one shared client plus the current user's token pair.
 */
public final class WeiboManager {
	private static a.e weiboClient = null;
	private a.a.h user;
	private String token;
	private String tokenSecret;
	private a.a.a_2 accessToken;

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

	/**
	 * Creates the client on first call and returns that same object afterwards.
	 */
	public static a.e getWeiboClient() {
		if (weiboClient == null) {
			weiboClient = new a.e();
		}
		return weiboClient;
	}

	private WeiboManager() {

	}

	/**
	 * Stores the two strings read from the given object at call time; passing null throws.
	 */
	public void setAccessToken(a.a.a_2 accessToken) {
		this.accessToken = accessToken;
		this.token = accessToken.a();
		this.tokenSecret = accessToken.b();
	}

	public void setUser(a.a.h user) {
		this.user = user;
	}

	public a.a.h getUser() {
		return user;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return this.tokenSecret;
	}

}
