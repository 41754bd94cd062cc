/*
 * Pages through three help images in a ViewSwitcher. onCreate wires a touch listener and a gesture
 * detector, both built around this activity, onto the switcher. turnPage moves currentPage by one:
 * it loads the new image into the switcher's hidden view and slides that view in.
 */
package com.obreza.youyuan;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

public class HelpActivity extends Activity {

	ViewSwitcher viewSwitcher;
	GestureDetector gestureDetector;
	ViewGroup rootLayout;
	final String TAG = HelpActivity.class.getSimpleName();

	final int helpImages[] = { R.drawable.help_1, R.drawable.help_2, R.drawable.help_3 };
	/**
	 * Index into helpImages, kept between 0 and helpImages.length - 1.
	 */
	int currentPage = 0;

	protected final void turnPage(Boolean next) {
		if (next) {
			// With three images, calling next on index 2 finishes the activity instead of paging
			// further.
			if (currentPage < helpImages.length - 1) {
				currentPage++;
				viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_in));
				viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_out));

				// A ViewSwitcher holds two children. getNextView is the one off screen, so its
				// image must be set before showNext swaps the two.
				ImageView imageView = (ImageView) viewSwitcher.getNextView();
				imageView.setImageResource(helpImages[currentPage]);
				viewSwitcher.showNext();
			} else {
				finish();
			}
		}
		if (!next) {
			// Going back from index 0 does nothing.
			if (currentPage > 0) {
				currentPage--;
				viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_in));
				viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_out));

				ImageView imageView = (ImageView) viewSwitcher.getNextView();
				imageView.setImageResource(helpImages[currentPage]);
				viewSwitcher.showNext();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		rootLayout = (ViewGroup)findViewById(R.id.rootlayout);
		viewSwitcher = (ViewSwitcher) findViewById(R.id.helpViewSwitcher);
		gestureDetector = new GestureDetector(new HelpResultHandler(this));
		// The initial animations match the forward direction; turnPage resets them on every call.
		viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_in));
		viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_out));
		HelpTouchListener touchListener = new HelpTouchListener(this);
		viewSwitcher.setOnTouchListener(touchListener);
		viewSwitcher.setLongClickable(true);
	}

}
