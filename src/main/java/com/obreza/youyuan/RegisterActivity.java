/*
 * Registration entry screen offering sign-up by email or by mobile. Each button starts the
 * matching activity with a right-in, left-out slide, back uses the same slide, and pause and
 * resume are reported to ActivityTracker.
 */
package com.obreza.youyuan;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.analytics.agent.ActivityTracker;
import com.obreza.youyuan.utility.YouYuanApplication;

public class RegisterActivity extends Activity {
	YouYuanApplication app;
	Resources resources;
	
	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}

	private final String logTag = RegisterActivity.class.getSimpleName();

	public void OnRegisterViaEmail(View view) {
		startActivity(new Intent(this, RegisterByMailActivity.class));
		this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	public void OnRegisterViaMobile(View view) {
		startActivity(new Intent(this, RegisterByMobileActivity.class));
		this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	public void onBackButton(View view) {
		onBackPressed();
		// The transition is overridden after onBackPressed so that leaving this screen uses the
		// same slide animation as the forward buttons.
		this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because the platform rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (YouYuanApplication) getApplication();
		resources = this.getResources();
		
		setContentView(com.obreza.youyuan.R.layout.register);
	}

}
