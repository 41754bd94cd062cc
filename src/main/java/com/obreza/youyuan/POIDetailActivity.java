/*
 * Runs only the base activity's creation step and sets no layout or views of its own.
 */
package com.obreza.youyuan;

import android.os.Bundle;

import com.obreza.youyuan.utility.BaseActivity;

public class POIDetailActivity extends BaseActivity {
	
	    /**
	     * Called when the activity is first created.
	     */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	    }
	}
