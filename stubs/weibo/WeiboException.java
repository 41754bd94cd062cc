// Stand-in for the Weibo OAuth1 SDK: the error of any Weibo call.
package weibo;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}

	public WeiboException(Exception cause) {
		super(cause);
	}
}
