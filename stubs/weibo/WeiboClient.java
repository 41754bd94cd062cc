// Stand-in for the Weibo OAuth1 SDK: the client, answering as the service would from a data file of accounts
// that a run may edit. The file is read on every call from the path in the system property
// youyuan.weibo.accounts, by default stubs/weibo/accounts.json under the working directory:
// {"pageSize": n, "accounts": [{"id", "screenName", "gender": "MALE"|"FEMALE", "friends": [ids]}, ...]}.
// The account that signs in is the one whose id the system property youyuan.weibo.account gives, else the
// file's first. Posted statuses are kept in memory, in WeiboClient.statuses.
package weibo;

import android.util.Log;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import weibo.oauth.OAuthAccessToken;
import weibo.oauth.OAuthRequestToken;

public class WeiboClient {
	public static final String consumerKey = "youyuan-consumer-key";
	public static final String consumerSecret = "youyuan-consumer-secret";
	/** Every status posted through any client, oldest first. */
	public static final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
	private static final Random random = new Random();
	private String token;
	private String tokenSecret;

	private static JSONObject data() throws WeiboException {
		try {
			return new JSONObject(new String(Files.readAllBytes(Paths.get(
					System.getProperty("youyuan.weibo.accounts", "stubs/weibo/accounts.json"))), "UTF-8"));
		} catch (Exception e) {
			throw new WeiboException(e);
		}
	}

	private static JSONObject account(long id) throws WeiboException {
		JSONArray accounts = data().optJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.optJSONObject(i).optLong("id") == id) {
				return accounts.optJSONObject(i);
			}
		}
		throw new WeiboException("404: no account " + id);
	}

	/** The account named by the access token set with setToken. */
	private JSONObject signedIn() throws WeiboException {
		JSONArray accounts = data().optJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			long id = accounts.optJSONObject(i).optLong("id");
			if (("weibo-token-" + id).equals(token) && ("weibo-secret-" + id).equals(tokenSecret)) {
				return accounts.optJSONObject(i);
			}
		}
		throw new WeiboException("401: invalid access token");
	}

	public OAuthRequestToken getRequestToken(String callback) throws WeiboException {
		long id = Long.getLong("youyuan.weibo.account",
				data().optJSONArray("accounts").optJSONObject(0).optLong("id"));
		account(id);
		return new OAuthRequestToken("request-" + Long.toHexString(random.nextLong()),
				Integer.toString(100000 + random.nextInt(900000)), callback,
				new OAuthAccessToken("weibo-token-" + id, "weibo-secret-" + id));
	}

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public WeiboUser getCurrentUser() throws WeiboException {
		return new WeiboUser(signedIn());
	}

	/** The page of friends that starts at the cursor (0 for the first page). */
	public WeiboUserPage getFriends(int cursor) throws WeiboException {
		JSONArray friends = signedIn().optJSONArray("friends");
		int end = Math.min(cursor + data().optInt("pageSize", 20), friends.length());
		List<WeiboUser> users = new ArrayList<WeiboUser>();
		for (int i = cursor; i < end; i++) {
			users.add(new WeiboUser(account(friends.optLong(i))));
		}
		return new WeiboUserPage(users, end < friends.length() ? end : 0);
	}

	public void updateStatus(String status) throws WeiboException {
		Log.d("WeiboClient", signedIn().optString("screenName") + " posts: " + status);
		statuses.add(status);
	}
}
