/*
 * Shows the about screen and fills its version text with the versionName that the package manager
 * reports for this app's own package.
 */
package com.obreza.youyuan;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obreza.youyuan.utility.BaseActivity;

public class AboutActivity extends BaseActivity {
	final String TAG = AboutActivity.class.getSimpleName();
	TextView versionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		versionView = (TextView) findViewById(R.id.tvVersionCode);
		PackageManager mPackageManager = getPackageManager();
		PackageInfo appINfo;
		// Flag 0 asks for basic package info only; if the lookup fails, the stack trace is printed
		// and the text view keeps whatever the layout gave it.
		try {
			appINfo = mPackageManager
					.getPackageInfo(this.getPackageName(), 0);

			Log.d(TAG, "Version code :" + appINfo.versionName);
			versionView.setText(appINfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void OnVersion(View v) {
		
	}

	public void OnCheckNewVersion(View v) {
		
	}

}
