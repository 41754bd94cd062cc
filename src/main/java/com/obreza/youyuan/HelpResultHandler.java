/*
 * Passes each swipe's direction from the gesture listener to the help screen, which turns its page
 * that way.
 */
package com.obreza.youyuan;

final class HelpResultHandler extends SwipeGestureListener {

	final HelpActivity activity;

	HelpResultHandler(HelpActivity helpactivity) {
		activity = helpactivity;
	}

	@Override
	final void onSwipe(Boolean direction) {
		activity.turnPage(direction);
	}
}
