/*
 * Base activity that caches the resources, the application and a WeiboSession in onCreate, and
 * routes the back button through MainActivity's tab history. MainActivity keeps pendingTabs as a
 * stack of NamedIntent entries. Back pops the newest one, shows it and drops the embedded activity
 * being left. Only when the stack is empty does it ask whether to quit.
 */
package com.obreza.youyuan.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obreza.youyuan.MainActivity;
import com.obreza.youyuan.NamedIntent;
import com.obreza.youyuan.R;
import com.obreza.youyuan.WeiboSession;

public class BaseActivity extends Activity {

	public WeiboSession weiboSession;
	public Intent launchIntent;
	public YouYuanApplication app;
	public Resources resources;
	static int stackLimit = 4;

	/**
	 * Walks the view tree depth first, detaching the callbacks of background drawables and
	 * emptying each ViewGroup. AdapterView is skipped for removeAllViews because it throws
	 * UnsupportedOperationException.
	 */
	protected final void releaseViews(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				releaseViews(((ViewGroup) view).getChildAt(i));
			}
			if (!(view instanceof AdapterView<?>))
				((ViewGroup) view).removeAllViews();
		}
	}

	public void onBackButton(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		MainActivity activity = app.getMainActivity();
		if (activity == null) { // the start screens, before MainActivity exists
			super.onBackPressed();
			return;
		}
		LocalActivityManager localManager = activity.getLocalActivityManager();
		int index = activity.pendingTabs.size() - 1;

		if (index < 0) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(resources
					.getString(R.string.KindReminder));
			alertDialog.setIcon(R.drawable.ic_menu_help);
			alertDialog.setMessage(resources
					.getString(R.string.confirmquit));
			alertDialog.setPositiveButton(resources
					.getString(R.string.Confirm),
					new ExitClickListener(this));
			alertDialog.setNegativeButton(
					resources.getString(android.R.string.cancel), null);
			alertDialog.create().show();
		} else {
			if (index >= 0) {
				// Read before showActivity, because the current embedded activity changes once the
				// popped tab is shown.
				String sToRemove = localManager.getCurrentActivity().getClass()
						.getSimpleName();
				// Arguments are evaluated left to right, so get(index) reads the name before
				// remove(index) pops the same entry and returns its intent.
				activity.showActivity(
						((NamedIntent) activity.pendingTabs.get(index)).name,
						((NamedIntent) activity.pendingTabs.remove(index)).intent);
				activity.removeActivity(sToRemove);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
		app = (YouYuanApplication) getApplication();
		if( weiboSession == null){
			weiboSession = new WeiboSession(app.getApplicationContext());
		}
	}
}
