/*
 * Writes the selected radio button into the current user's gender: the male button gives 0 and the
 * female button 1, and any other id leaves the gender unchanged.
 */
package com.obreza.youyuan;

import android.widget.RadioGroup;

final class GenderChangeListener implements android.widget.RadioGroup.OnCheckedChangeListener {

	final EditUserinfoActivity activity;

	GenderChangeListener(EditUserinfoActivity edituserinfoactivity) {
		activity = edituserinfoactivity;
	}

	public final void onCheckedChanged(RadioGroup radiogroup, int i) {
		if (i == activity.maleButton.getId())
			activity.currentUser.setGender(Integer.valueOf(0));
		else if (i == activity.femaleButton.getId())
			activity.currentUser.setGender(Integer.valueOf(1));
	}
}
