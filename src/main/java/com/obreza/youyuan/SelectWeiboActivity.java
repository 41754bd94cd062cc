/*
 * Lets the user pick weibo users to invite, in the same pattern as the contact screen. onCreate
 * makes sure weiboSession exists and starts WeiboUserLoadTask and a progress dialog. It then binds
 * allContacts to a WeiboUserAdapter that uses AvatarViewBinder. searchList filters into
 * filteredContacts and rebinds with WeiboPortraitBinder. updateInviteCount maps checked users to
 * weibo_name and weibo_id entries, and onFinish returns them with result code 1. Both tasks are
 * cancelled in onPause.
 */
package com.obreza.youyuan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.analytics.agent.ActivityTracker;
import com.obreza.youyuan.utility.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectWeiboActivity extends BaseActivity {
	ListView listView;
	EditText searchEdit;
	ProgressDialog progressDialog;
	TextView inviteText;
	WeiboUserAdapter adapter;
	WeiboUserLoadTask loadTask;
	WeiboPortraitLoadTask pendingTask;

	final String tag = "SelectWeiboActivity";

	ArrayList allContacts = new ArrayList();
	ArrayList cachedContacts = new ArrayList();
	ArrayList filteredContacts = new ArrayList();
	ArrayList selectedContacts = new ArrayList();

	// 控制ListView渲染
	final String[] bindKeys = new String[] { "portrait", "username" };
	final int[] bindViewIds = new int[] { R.id.iv_user_Portrait,
			R.id.tv_user_nickname };

	// Shows only the weibo users whose name contains the search text
	static boolean searchList(SelectWeiboActivity activity) {
		// i only drives the logging loop below.
		int i = 0;
		activity.filteredContacts.clear();
		String keyword = activity.searchEdit.getText().toString();
		for (int j = 0; j < activity.allContacts.size(); j++) {
			HashMap map = (HashMap) activity.allContacts.get(j);
			// Same rule as the contact search: case-sensitive contains, empty keyword keeps
			// everyone, and a null username throws.
			if (((String) map.get("username")).contains(keyword)) {
				activity.filteredContacts.add(map);
			}
		}
		for (; i < activity.filteredContacts.size(); i++) {
			Log.d(activity.tag, "TAG="
					+ ((HashMap) activity.filteredContacts.get(i)).get("portrait"));
		}
		Log.d(activity.tag, "contains " + activity.filteredContacts.size());
		// bindKeys and bindViewIds pair "portrait" with the avatar view and "username" with the
		// nickname view.
		activity.adapter = new WeiboUserAdapter(activity, activity,
				activity.filteredContacts, activity.bindKeys,
				activity.bindViewIds);
		activity.adapter.notifyDataSetChanged();
		activity.listView.setAdapter(activity.adapter);
		// The filtered list is bound with WeiboPortraitBinder, while the initial list uses
		// AvatarViewBinder.
		activity.adapter.setViewBinder(new WeiboPortraitBinder(activity));
		return true;
	}
	
	public final void updateInviteCount() {
		selectedContacts.clear();
		int count = 0;
		for (int i = 0; i < allContacts.size(); i++) {
			// Each entry must carry a Boolean isChecked; a missing flag fails on unboxing.
			if ((boolean) ((HashMap) allContacts.get(i)).get("isChecked")) {
				count++;
				HashMap map = new HashMap();
				// Keys are renamed from username and weiboId to weibo_name and weibo_id. The
				// contact screen instead keeps number and username.
				map.put("weibo_name", ((HashMap) allContacts.get(i))
						.get("username"));
				map.put("weibo_id", ((HashMap) allContacts.get(i)).get("weiboId"));
				selectedContacts.add(map);
			}
		}
		inviteText.setText(getResources().getText(R.string.invite_friend) + "("
				+ count + ")");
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
		setContentView(R.layout.select_weibo_friend);
		listView = (ListView) findViewById(R.id.lvUserList);
		searchEdit = (EditText) findViewById(R.id.et_search_bar);
		inviteText = (TextView) findViewById(R.id.tv_invite_friend);
		
		// A session is created only when none exists, and it is built from the application
		// context.
		if(weiboSession == null){
			weiboSession = new WeiboSession(getApplicationContext());
			Log.d(tag, "weiboHandler is null");
		}
		loadTask = new WeiboUserLoadTask(this, (byte) 0);
		loadTask.execute(new Integer[0]);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载数据...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();
		
		adapter = new WeiboUserAdapter(this, this, allContacts, bindKeys,
				bindViewIds);
		listView.setAdapter(adapter);
		adapter.setViewBinder(new AvatarViewBinder(this));
		searchEdit.addTextChangedListener(new WeiboSearchWatcher(this));
		listView.setOnItemClickListener(new WeiboUserItemClickListener(this));
	}

	public void onFinish(View v) {
		if (v.getId() == R.id.save) {
			Intent intent = new Intent(this, NewPartyActivity.class);
			// Uses the same CONTACT key and result code 1 as SelectContactActivity.
			intent.putExtra("CONTACT", selectedContacts);
			setResult(1, intent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
		// Loading is cancelled on every pause, and onResume does not restart it, so returning to
		// the screen does not reload.
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		// pendingTask is cancelled as well, whenever one has been assigned.
		if(pendingTask != null){
			pendingTask.cancel(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}
}
