/*
 * A plain Activity whose onCreate only calls the base implementation.
 */
package com.obreza.youyuan;

import android.app.Activity;
import android.os.Bundle;

public class YouYuanActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
