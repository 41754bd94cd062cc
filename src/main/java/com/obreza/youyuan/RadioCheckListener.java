/*
 * Keeps the party screen's step in line with the checked radio button: that child's index becomes
 * currentStep and its text turns white, the rest turn black, then the step is shown.
 */
package com.obreza.youyuan;

import android.graphics.Color;
import android.widget.RadioButton;
import android.widget.RadioGroup;

final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
	final NewPartyActivity activity;

	RadioCheckListener(NewPartyActivity t) {
		activity = t;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every child is cast to RadioButton, so the group must hold only radio buttons.
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i).getId() == checkedId) {
				activity.currentStep = i;
				((RadioButton) group.getChildAt(activity.currentStep))
						.setTextColor(Color.WHITE);
			} else {
				((RadioButton) group.getChildAt(i))
						.setTextColor(Color.BLACK);
			}
		}

		// If no child matches, such as -1 after the group is cleared, currentStep keeps its old
		// value.
		activity.showStep(activity.currentStep);
	}
}
