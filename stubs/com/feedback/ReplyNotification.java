// Stand-in for the feedback SDK (com.feedback): how replies to the user's feedback are announced.
package com.feedback;

public enum ReplyNotification {
	NotificationBar
}
