/*
 * Switches the party screen to the checked tab. It highlights the tab, resets the footer, shows a
 * progress dialog and starts a cache-first PartyDownloadTask.
 */
package com.obreza.youyuan;

import android.graphics.Color;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

final class PartyTabCheckListener implements android.widget.RadioGroup.OnCheckedChangeListener {
	final PartyActivity activity;

	PartyTabCheckListener(PartyActivity act) {
		super();
		activity = act;
	}

	/**
	 * checkedId is the checked view's id, not a position; the child whose id matches becomes
	 * currentTab.
	 */
	public final void onCheckedChanged(RadioGroup radiogroup, int checkedId) {
		// The checked child is coloured white and every other child black, so each child must be a
		// RadioButton.
		for (int idx = 0; idx < radiogroup.getChildCount(); idx++) {
			if (radiogroup.getChildAt(idx).getId() == checkedId) {
				activity.currentTab = idx;
				((RadioButton) radiogroup.getChildAt(activity.currentTab)).setTextColor(Color.WHITE);
				Log.d(activity.tag, (new StringBuilder("current radio id :"))
						.append(activity.currentTab).toString());
			} else {
				((RadioButton) radiogroup.getChildAt(idx)).setTextColor(Color.BLACK);
			}
		}

		activity.footerView.setVisibility(View.INVISIBLE);
		activity.footerText.setText(R.string.show_more);
		// A new dialog is made only when none is showing, so quick switches do not stack dialogs;
		// PartyDownloadTask cancels it when done.
		if ((activity.progressDialog == null) || (!activity.progressDialog.isShowing())) {
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog.setMessage("正在加载数据");
			activity.progressDialog.setIndeterminate(true);
			activity.progressDialog.setCancelable(true);
			activity.progressDialog.show();
		}

		// The tab's adapter is bound at once so the old tab's rows are not shown while loading; 0
		// lets the cached page be used.
		activity.listView.setAdapter(activity.pages[activity.currentTab].adapter);
		activity.fetchTask = new PartyDownloadTask(activity);
		activity.fetchTask.execute(new Integer[] { Integer.valueOf(0) });
	}

}
