// Stand-in for the Weibo OAuth1 SDK: one page of an account's friends.
package weibo;

import java.util.List;

public class WeiboUserPage {
	private final List<WeiboUser> users;
	private final long nextCursor;

	WeiboUserPage(List<WeiboUser> users, long nextCursor) {
		this.users = users;
		this.nextCursor = nextCursor;
	}

	public List<WeiboUser> getUsers() {
		return users;
	}

	/** The cursor of the next page; 0 on the last page. */
	public long getNextCursor() {
		return nextCursor;
	}
}
