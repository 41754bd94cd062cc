/*
 * Shows the web page named by the URL extra in a WebView that fills the window, with JavaScript,
 * DOM storage and zoom controls on, and reports pause and resume to ActivityTracker.
 */
package com.obreza.youyuan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.analytics.agent.ActivityTracker;

public class WebActivity extends Activity {

	public final String TAG = WebActivity.class.getSimpleName();

	/**
	 * Called on activity creation.
	 * 
	 * @param savedInstanceState The saved UI state.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		setContentView(layout);

		/*
		 * Parse the url from incoming intent.
		 */
		final Intent intent = getIntent();
		// Without a URL extra the activity shows only the empty layout.
		if (intent.hasExtra("URL")) {
			final String url = intent.getStringExtra("URL");

			/*
			 * Create the web view widget.
			 */
			WebView webView = new WebView(this);
			webView.setVerticalScrollBarEnabled(false); // no vertical scroll bar

			// enable JavaScript
			webView.getSettings().setJavaScriptEnabled(true);
			// DOM storage is enabled along with JavaScript, so pages can use web storage.
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setInitialScale(1);
			webView.getSettings().setCacheMode(
					WebSettings.LOAD_NORMAL);
			webView.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			webView.loadUrl(url);
			layout.addView(webView);
			webView.requestFocus();
		}

	}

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

}
