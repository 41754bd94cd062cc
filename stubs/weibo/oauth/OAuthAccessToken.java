// Stand-in for the Weibo OAuth1 SDK: the access token that names an account.
package weibo.oauth;

public class OAuthAccessToken {
	private final String token;
	private final String tokenSecret;

	public OAuthAccessToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
