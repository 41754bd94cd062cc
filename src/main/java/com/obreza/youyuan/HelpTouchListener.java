/*
 * Feeds every touch on the help view to the activity's gesture detector; the detector's result
 * tells the view whether the touch was consumed.
 */
package com.obreza.youyuan;

import android.view.MotionEvent;
import android.view.View;

final class HelpTouchListener implements android.view.View.OnTouchListener {

	final HelpActivity activity;

		HelpTouchListener(HelpActivity helpactivity)
		{
			activity = helpactivity;
		}

		@Override
		public final boolean onTouch(View view, MotionEvent motionevent)
		{
			return activity.gestureDetector.onTouchEvent(motionevent);
		}
}
