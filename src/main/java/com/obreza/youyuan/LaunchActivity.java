/*
 * Splash screen that starts the analytics session, update check and feedback reply notifications.
 * Every onResume starts a LaunchThread, and a touch navigates at once: to login when no user id is
 * set, otherwise to the main activity. The navigated flag and the isFinishing check let only the
 * first navigation request take effect.
 */
package com.obreza.youyuan;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;

import com.analytics.agent.ActivityTracker;
import com.obreza.youyuan.model.User;
import com.obreza.youyuan.utility.BaseActivity;

public class LaunchActivity extends BaseActivity {

	/**
	 * Set once a next activity has been started, so later touches or calls start nothing more.
	 */
	boolean navigated = false;

	public final String tag = LaunchActivity.class.getSimpleName();

	final void goToMain() {
		if (!navigated && !isFinishing()) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			// CLEAR_TOP finishes any activities above an existing MainActivity instead of stacking
			// a new one on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			navigated = true;
			finish();
		}
	}

	final void goToLogin() {
		if (!navigated && !isFinishing()) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			navigated = true;
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.d(tag, "onCreate");
		setContentView(R.layout.lanchlayout);
		ActivityTracker.startSession(this);
		ActivityTracker.checkUpdate(this);
		com.feedback.FeedbackService.enableReplyNotification(this, com.feedback.ReplyNotification.NotificationBar);
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.onPause(this);
    }

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(tag, "onResume");
		ActivityTracker.onResume(this);
		// A new thread is started on every resume, not just the first.
		new LaunchThread(this).start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// UNSET_ID means no stored user, so the login screen is shown.
		if (app.getUserProfile().getUserId() == User.UNSET_ID)
			goToLogin();
		else
			goToMain();
		return super.onTouchEvent(event);
	}

}
