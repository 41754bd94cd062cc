// Stand-in for the Weibo OAuth1 SDK: a Weibo account as the service describes it.
package weibo;

import org.json.JSONObject;

public class WeiboUser {
	private final long id;
	private final String screenName;
	private final String gender;

	WeiboUser(JSONObject account) {
		id = account.optLong("id");
		screenName = account.optString("screenName");
		gender = account.optString("gender");
	}

	public long getId() {
		return id;
	}

	public String getScreenName() {
		return screenName;
	}

	/** The picture the backend stand-in serves from stubs/www/weibo/ (base: system property youyuan.server). */
	public String getProfileImageUrl() {
		return System.getProperty("youyuan.server", "http://weibo-images.example") + "/weibo/" + id + ".png";
	}

	/** "MALE" or "FEMALE". */
	public String getGender() {
		return gender;
	}
}
