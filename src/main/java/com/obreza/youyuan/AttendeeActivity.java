/*
 * Shows a grid of attendees passed in by the launching intent, backed by AttendeeAdapter, with
 * taps routed to AttendeeItemClickListener and pause and resume reported to ActivityTracker. The
 * list is read once in onCreate, and the bitmaps array is sized to match it so each attendee
 * position has one slot.
 */
package com.obreza.youyuan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.analytics.agent.ActivityTracker;
import com.obreza.youyuan.utility.BaseActivity;

import java.util.ArrayList;

public class AttendeeActivity extends BaseActivity {
	final String TAG = AttendeeActivity.class.getSimpleName();
	ArrayList attendees = new ArrayList();
	ArrayList selectedAttendees = new ArrayList();
	EditText searchBar;
	GridView portraitsGrid;
	AttendeeAdapter adapter;
	
	Handler handler = new AttendeeHandler(this) ;
	Bitmap[] bitmaps;
	int[] portraitStates;
	AdapterView.OnItemClickListener itemClickListener = new AttendeeItemClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendee_all);
		Intent intent = getIntent();
		// A copy of the launching intent is kept in launchIntent, an inherited field.
		launchIntent = new Intent(intent);
		// The launching intent must carry a serialized list under this key, because its size is
		// read on the next line and again to size bitmaps.
		attendees = (ArrayList) intent.getSerializableExtra("com.obreza.youyuan.attendee");
		Log.d(TAG, "Attendee size is " + attendees.size());
		portraitsGrid = (GridView) findViewById(R.id.portraits_grid);
		searchBar = (EditText) findViewById(R.id.et_search_bar);
		bitmaps = new Bitmap[attendees.size()];
		
		adapter = new AttendeeAdapter(this, attendees);
		portraitsGrid.setAdapter(adapter);
		portraitsGrid.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}
}
