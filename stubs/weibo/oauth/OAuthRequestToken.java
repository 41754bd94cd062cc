// Stand-in for the Weibo OAuth1 SDK: the request token of one sign-in. The service's authorization page is
// skipped: the account signs in at once, and the authorization URL is the app's callback carrying
// oauth_token and oauth_verifier, which a run delivers to the callback screen as a browser would.
package weibo.oauth;

import weibo.WeiboException;

public class OAuthRequestToken {
	private final String token;
	private final String verifier;
	private final String callback;
	private final OAuthAccessToken accessToken;

	public OAuthRequestToken(String token, String verifier, String callback, OAuthAccessToken accessToken) {
		this.token = token;
		this.verifier = verifier;
		this.callback = callback;
		this.accessToken = accessToken;
	}

	public String getAuthorizationUrl() {
		return callback + "?oauth_token=" + token + "&oauth_verifier=" + verifier;
	}

	/** The verifier from the callback buys the access token of the account that signed in. */
	public OAuthAccessToken getAccessToken(String oauthVerifier) throws WeiboException {
		// This stub checks the verifier locally and hands back the access token prepared in
		// getRequestToken, whereas an OAuth 1.0 client would exchange the request token for it
		// over the network.
		if (!verifier.equals(oauthVerifier)) {
			throw new WeiboException("401: wrong oauth_verifier for " + token);
		}
		return accessToken;
	}
}
