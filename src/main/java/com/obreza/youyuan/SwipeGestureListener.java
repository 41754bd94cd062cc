package com.obreza.youyuan;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a horizontal fling into onSwipe, which subclasses override. It does nothing here.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
	final String tag = SwipeGestureListener.class.getSimpleName();

	void onSwipe(Boolean isToLeft) {

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	private static final int SWIPE_MIN_DISTANCE = 40;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * A fling 50 px left at 300 px/s with 100 px vertical drift is a left swipe, while 30 px is
	 * ignored. It always returns false, and exceptions such as a null e1 are swallowed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			// dont accept the fling if the user is scrolling to much on the y
			// axis
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;
			// to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				onSwipe(true);
			}
			// to right swipe
			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				onSwipe(false);
			}
		} catch (Exception e) {
			// ignored
		}
		return false;
	}
}
