// Stand-in for the feedback SDK (com.feedback, obfuscated names kept as the app calls them): how replies to
// the user's feedback are announced.
package com.feedback;

public enum a_2 {
	NotificationBar
}
