/*
 * Lets the user pick phone contacts to invite. onCreate wires the list, search box and letter
 * index, and adds a hidden overlay TextView to the WindowManager. It then shows a progress dialog
 * and starts ContactQueryTask. Contacts live in allContacts as HashMaps keyed by username, number
 * and isChecked. searchList copies matching entries into filteredContacts and rebinds the list.
 * updateInviteCount rebuilds selectedContacts from the isChecked flags, and onFinish returns that
 * list with result code 1. The overlay added in onCreate is removed again in onDestroy.
 */
package com.obreza.youyuan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.analytics.agent.ActivityTracker;
import com.obreza.youyuan.utility.YouYuanApplication;
import com.obreza.youyuan.widget.YouYuanLetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class SelectContactActivity extends Activity {

	ListView listView;
	EditText searchEdit;
	ProgressDialog progressDialog;
	TextView inviteText;
	YouYuanLetterListView letterListView;
	AsyncQueryHandler queryHandler;
	/**
	 * Raw HashMap, declared without type parameters; onCreate gives it a fresh empty instance.
	 */
	HashMap letterPositions;
	Resources resources;
	WindowManager windowManager;
	HideOverlayRunnable overlayHider;
	Handler handler;
	TextView overlayView;
	ContactAdapter adapter;
	ContactQueryTask loadTask;
	YouYuanApplication app;
	
	final String tag = "SelectContactActivity";
	String[] sectionLetters;
	/**
	 * Shared backing list: the first adapter, searchList and updateInviteCount all read it.
	 */
	ArrayList allContacts = new ArrayList();
	ArrayList filteredContacts = new ArrayList();
	ArrayList selectedContacts = new ArrayList();
	// 控制ListView渲染
	final String[] bindKeys = new String[] { "portrait", "username",
			"user_phone" };
	final int[] bindViewIds = new int[] { R.id.iv_user_Portrait,
			R.id.tv_user_nickname, R.id.tv_user_phone };

	// Index letter of a name: its first character upper-cased if it is a latin letter, else "#"
	static String getSortLetter(String str) {
		if (str != null && str.trim().length() != 0) {
			char first = str.trim().substring(0, 1).charAt(0);
			// The pattern is compiled on every call. Examples: "alice" gives "A", "  bob" is
			// trimmed and gives "B", and a name starting with a Chinese character gives "#".
			if (Pattern.compile("^[A-Za-z]+$").matcher("" + first).matches()) {
				return ("" + first).toUpperCase();
			}
		}
		return "#";
	}

	// Shows only the contacts whose name contains the search text
	static boolean searchList(SelectContactActivity activity) {
		// The match is a case-sensitive contains, so keyword "an" misses "Andy". An empty keyword
		// matches every contact. Every entry needs a non-null username, or the call throws.
		activity.filteredContacts.clear();
		String keyword = activity.searchEdit.getText().toString();
		for (int i = 0; i < activity.allContacts.size(); i++) {
			HashMap map = (HashMap) activity.allContacts.get(i);
			if (((String) map.get("username")).contains(keyword)) {
				activity.filteredContacts.add(map);
			}
		}
		Log.d(activity.tag, "contains " + activity.filteredContacts.size());
		// Builds a new adapter over filteredContacts instead of reusing the one bound to
		// allContacts.
		activity.adapter = new ContactAdapter(activity, activity,
				activity.filteredContacts);
		activity.adapter.notifyDataSetChanged();
		activity.listView.setAdapter(activity.adapter);
		return true;
	}

	public final void updateInviteCount() {
		// Scans allContacts rather than filteredContacts, so contacts checked before a search
		// narrowed the list are still counted. Every entry must hold a Boolean isChecked; a
		// missing one fails on unboxing.
		selectedContacts.clear();
		int count = 0;
		for (int i = 0; i < allContacts.size(); i++) {
			if ((Boolean) ((HashMap) allContacts
					.get(i)).get("isChecked")) {
				// Copies only number and username; portrait and the check flag are left out of the
				// result.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("number", (String) ((HashMap) allContacts.get(i))
						.get("number"));
				map.put("username", (String) ((HashMap) allContacts.get(i))
						.get("username"));
				selectedContacts.add(map);
				count++;
			}
		}
		// With three checked contacts the label reads the invite_friend text followed by "(3)".
		inviteText.setText(resources.getString(R.string.invite_friend) + "(" + count + ")");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public void onCancel(View v) {
		if (v.getId() == R.id.cancel) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		resources = getResources();
		app = (YouYuanApplication) getApplication();
		setContentView(R.layout.select_contact_friend);
		listView = (ListView) findViewById(R.id.lvUserList);
		searchEdit = (EditText) findViewById(R.id.et_search_bar);
		inviteText = (TextView) findViewById(R.id.tv_invite_friend);
		letterListView = (YouYuanLetterListView) findViewById(R.id.yylv_index);
		letterListView
				.setLetterListener(new ContactLetterListener(this, (byte) 0));
		queryHandler = new ContactQueryHandler(this, getContentResolver());
		letterPositions = new HashMap();
		handler = new Handler();
		overlayHider = new HideOverlayRunnable(this, (byte) 0);
		overlayView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlayView.setVisibility(View.INVISIBLE);
		// The overlay is neither focusable nor touchable, so touches pass through to the list
		// underneath. PixelFormat.TRANSLUCENT lets it draw over the screen with transparency.
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Added directly to the window manager, so it outlives the layout; without the removeView
		// in onDestroy the window would leak.
		windowManager.addView(overlayView, wlp);
		// The first adapter shows allContacts, which is empty until the query task fills it.
		adapter = new ContactAdapter(this, this, allContacts);
		listView.setAdapter(adapter);
		searchEdit.addTextChangedListener(new ContactSearchWatcher(this));
		listView.setOnItemClickListener(new ContactItemClickListener(this));
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载数据...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();
		loadTask = new ContactQueryTask(this);
		loadTask.execute(new String[0]);
	}

	public void onFinish(View v) {
		if (v.getId() == R.id.save) {
			Intent intent = new Intent(this, NewPartyActivity.class);
			// selectedContacts is current only as of the last updateInviteCount call; it travels
			// as a Serializable ArrayList extra.
			intent.putExtra("CONTACT", selectedContacts);
			setResult(1, intent);
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addView in onCreate; onDestroy assumes onCreate got far enough to add the
		// overlay.
		windowManager.removeView(overlayView);
		// cancel(false) asks the task to stop without interrupting a running background step.
		if (loadTask != null) {
			loadTask.cancel(false);
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		ActivityTracker.onResume(this);
		
		Log.d(tag, "onResume");
	}

}
