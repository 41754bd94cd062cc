/*
 * Switches the main screen's tabs. It finds which radio child was clicked, and if that child
 * differs from the selected tab, it shows that tab's screen, marks the tab selected, slides the
 * new content in and removes the screens whose ids it gathered first.
 */
package com.obreza.youyuan;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.util.List;

final class TabClickListener implements View.OnClickListener {
	final MainActivity activity;

	TabClickListener(MainActivity m) {
		activity = m;
	}

	@Override
	public final void onClick(View v) {
		// If v matches no child, the index stays 0 and the click is handled as the party tab.
		int currentTabIndex = 0;
		for (int i = 0; i < activity.tabRadioGroup.getChildCount(); i++) {
			if (v.getId() == activity.tabRadioGroup.getChildAt(i).getId()) {
				currentTabIndex = i;
				break;
			}
		}

		// A click on the tab that is already selected does nothing.
		if (activity.selectedTabIndex != currentTabIndex) {
			// These ids are gathered before showActivity runs and are passed to removeActivities
			// only after the switch and animation.
			List<String> activityIds = activity.collectActivityIds();
			Intent intent2;
			// An index outside 0 to 3 shows no screen, but the tab is still selected and the
			// gathered screens are still removed.
			switch (currentTabIndex) {
			case 0:

				activity.showActivity(MainActivity.TAB_PARTY, new Intent(
						activity, PartyActivity.class));
				break;
			case 1: {
				// Visitors are sent to login instead of the new-party screen; tab and screen stay.
				if (activity.application.getUserType().equals("visitor")) {
					Toast.makeText(activity, "亲，麻烦注册一下先！", Toast.LENGTH_LONG)
							.show();
					intent2 = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent2);
					// Returning here skips selectTab and removeActivities, so the previous tab and
					// its screens stay as they were.
					return;
				} else {
					activity.showActivity(MainActivity.TAB_NEW_PARTY,
							new Intent(activity, NewPartyActivity.class));
				}
			}
				break;
			case 2:
				activity.showActivity(MainActivity.TAB_FRIEND, new Intent(
						activity, FriendActivity.class));
				break;
			case 3:
				activity.showActivity(MainActivity.TAB_MORE, new Intent(
						activity, MoreActivity.class));
				break;
			}
			activity.selectTab(currentTabIndex);
			// The container can be empty, and then there is no child to animate.
			if (activity.contentContainer.getChildAt(0) != null)
				activity.contentContainer.getChildAt(0).startAnimation(
						activity.application.slideRightInAnim);
			activity.removeActivities(activityIds);
		}
	}
}
