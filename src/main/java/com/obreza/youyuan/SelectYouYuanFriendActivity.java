/*
 * Lets the user pick online users to invite and returns the picks to the caller. onCreate blocks
 * on queryOnlineUsers, which posts the user's id and location and, on a success code, parses each
 * result into a HashMap row in friends. The list then shows friends through YouYuanFriendAdapter,
 * and a portrait load task runs over rows 0 to size-1. A FriendSearchWatcher is attached to the
 * search bar; filterFriends rebuilds searchResults and swaps in a new adapter. Rows carry an
 * isChecked flag: updateSelection copies checked rows into selectedFriends and updates the count
 * label, and onFinish returns selectedFriends under "CONTACT".
 */
package com.obreza.youyuan;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.ActivityTracker;
import com.obreza.youyuan.model.User;
import com.obreza.youyuan.net.HttpHelper;
import com.obreza.youyuan.utility.YouYuanApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectYouYuanFriendActivity extends Activity {
	final String TAG = "SelectWeiboActivity";
	
	EditText searchBar;
	ListView listView;
	TextView inviteText;
	YouYuanApplication app;
	/**
	 * Rows parsed from the server, one HashMap per user; filterFriends and updateSelection both
	 * walk this list.
	 */
	ArrayList friends = new ArrayList();
	ArrayList allFriends = new ArrayList();
	/**
	 * Subset of friends matching the keyword, cleared and refilled by each filterFriends call; it
	 * holds the same map objects, so an isChecked change made through a filtered row is seen by
	 * updateSelection.
	 */
	ArrayList searchResults = new ArrayList();
	/**
	 * Reduced copies of checked rows with nickname, friend_id and friend_weiboId, rebuilt from
	 * scratch by updateSelection and returned by onFinish.
	 */
	ArrayList selectedFriends = new ArrayList();
	YouYuanFriendAdapter friendAdapter;
	Resources resources;

	/**
	 * friendKeys and friendViewIds are parallel: the row value under friendKeys[k] goes to the
	 * view with id friendViewIds[k], so both must keep the same length and order.
	 */
	final String[] friendKeys = { "friend_portrait","nickname"};
	final int[] friendViewIds = {  R.id.iv_user_Portrait,R.id.tv_user_nickname};
	/**
	 * Appends one row per results entry to friends without clearing it first, so a second call
	 * adds duplicates. A JSONException on any entry ends the loop, keeping earlier rows and
	 * dropping that entry and all later ones.
	 */
	private void parseFriends(JSONObject jsonResult) {
		JSONArray jsonPartys;
		try {
			jsonPartys = jsonResult.getJSONArray("results");
			for (int i = 0; i < jsonPartys.length(); i++) {
				JSONObject jsonParty = (JSONObject) jsonPartys.get(i);
				HashMap party = new HashMap();
				// A JSON null portrait is stored as Java null, so readers of friend_portrait can
				// test it with a plain null check.
				if(jsonParty.get("portrait")!=JSONObject.NULL ){
					party.put("friend_portrait",jsonParty.get("portrait"));				
				}else{
					party.put("friend_portrait",null);							 
				}
				party.put("nickname", jsonParty.getString("nickname"));
				party.put("friend_signature", jsonParty.getString("signature"));		
				party.put("friend_id", jsonParty.getString("userId"));
				String distance="";
				// Distance is rounded to whole meters; above 1000, it is rounded up to
				// kilometers, e.g. 2600.4 becomes 2600 and then "3千米之内". Exactly 1000 stays
				// "1000米".
				if(Math.round(jsonParty.getDouble("distance")) > 1000)
					distance = (Math.round(jsonParty.getDouble("distance")) + 999) / 1000 + "千米之内";
				else
					distance = Math.round(jsonParty.getDouble("distance")) + "米";
				
				party.put("friend_distance", distance);	
				party.put("friendship", jsonParty.getBoolean("friendship"));	
				if(jsonParty.getBoolean("friendship")){
					party.put("friend_ship", getResources().getText(R.string.friendship));	
				}else{
					party.put("friend_ship", "");	

				}
				// userTag holds the weiboId string; updateSelection copies it out as
				// friend_weiboId.
				party.put("userTag", jsonParty.getString("weiboId"));	
	
				
				User friend = new User();
				// getLong throws when userId or weiboId is missing or not numeric, which ends the
				// loop through the catch below.
				friend.setUserId(Long.valueOf(jsonParty.getLong("userId")));
				friend.setPortrait(jsonParty.getString("portrait"));				
				friend.setUsername(jsonParty.getString("nickname"));
				friend.setSignature(jsonParty.getString("signature"));
				friend.setWeiboId(Long.valueOf(jsonParty.getLong("weiboId")));
				
				party.put("frienduser", friend);	
				party.put("gender", Integer.valueOf(jsonParty.getString("gender")));
				
				Log.d(TAG, "distance=" + jsonParty.getDouble("distance"));
				// Every row starts unchecked; updateSelection casts this flag to Boolean, so each
				// row must keep it.
				party.put("isChecked", false);
				friends.add(party);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Shows only the friends whose nickname contains the text of the search bar. */
	boolean filterFriends() {
		// Matching is a case-sensitive substring test on nickname; an empty keyword matches every
		// row.
		searchResults.clear();
		String keyword = searchBar.getText().toString();
		for (int i = 0; i < friends.size(); i++) {
			HashMap friend = (HashMap) friends.get(i);
			if (((String) ((HashMap) friends.get(i)).get("nickname")).contains(keyword)) {
				searchResults.add(friend);
			}
		}
		for (int i = 0; i < searchResults.size(); i++) {
			Log.d(TAG, "TAG=" + ((HashMap) searchResults.get(i)).get("portrait"));
		}
		Log.d(TAG, "contains " + searchResults.size());
		// A new adapter is built over searchResults on every call, and the friendAdapter field
		// then points at it instead of the one over friends.
		friendAdapter = new YouYuanFriendAdapter(this, this, searchResults, friendKeys, friendViewIds);
		friendAdapter.notifyDataSetChanged();
		listView.setAdapter(friendAdapter);
		return true;
	}

	/**
	 * Posts on the calling thread, which from onCreate is the UI thread, with start 0 and
	 * pagecount 50, and returns the response, or null when postForm throws.
	 */
	private JSONObject queryOnlineUsers() {
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("userId", app.getUserProfile().getUserId().toString()));
		params.add(new BasicNameValuePair("latitude", Double.toString(app.getUserProfile().getLatitude())));
		params.add(new BasicNameValuePair("longitude", Double.toString(app.getUserProfile().getLongitude())));
		params.add(new BasicNameValuePair("start", "0"));
		params.add(new BasicNameValuePair("pagecount", "50"));		
		JSONObject json = null;
		try {
			json = HttpHelper.postForm("http://server.example/queryOnlineUser.php",
					params);
			// Only result code 10000 fills friends; 10001 just logs and other codes are ignored. A
			// missing key or any thrown exception lands in the catch, which shows the network
			// toast.
			int  result= json.getInt("user_query_result");
			if (10000 == result){
				parseFriends(json);
			}
			else if (10001 == result)
				Log.d(TAG, "QUERY RESULT FAILED");
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.CheckNetwork, Toast.LENGTH_SHORT).show();
		}
		return json;

	}
	
	/**
	 * Walks all of friends, not searchResults, so checked rows hidden by the current filter still
	 * count; e.g. three checked rows give the invite text followed by "(3)".
	 */
	public final void updateSelection() {	
		int count = 0;
		selectedFriends.clear();
		
		for (int i = 0; i < friends.size(); i++) {
			if( (Boolean) ((HashMap) friends.get(i)).get("isChecked")){
				count ++ ;
				HashMap checkedFriend = new HashMap();
				checkedFriend.put("nickname", ((HashMap) friends.get(i)).get("nickname"));
				checkedFriend.put("friend_id", ((HashMap) friends.get(i)).get("friend_id"));
				checkedFriend.put("friend_weiboId", ((HashMap) friends.get(i)).get("userTag"));

				selectedFriends.add(checkedFriend);
			}
		}	
		inviteText.setText(getResources().getText(R.string.invite_friend) +"("+ count  +")");
	}
	/** Back key pressed. */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/** Cancel button pressed. */
	public void onCancel(final View view) {
		finish();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		resources = getResources();
		
		app = (YouYuanApplication) getApplication();
		setContentView(R.layout.select_youyuan_friend);
		listView = (ListView) findViewById(R.id.lvUserList);
		searchBar = (EditText) findViewById(R.id.et_search_bar);
		inviteText = (TextView) findViewById(R.id.tv_invite_friend);
		queryOnlineUsers();		

		friendAdapter = new YouYuanFriendAdapter(this, SelectYouYuanFriendActivity.this, friends,
				friendKeys, friendViewIds);
		listView.setAdapter(friendAdapter);
		
		// The range includes both ends; with no rows it passes 0 and -1.
		new  YouYuanFriendPortraitLoadTask(this, (byte) 0).execute(new Integer[] { 0, friends.size()-1 });
		
		searchBar.addTextChangedListener(new FriendSearchWatcher(this));
		
		listView.setOnItemClickListener(new YouYuanFriendItemClickListener(this));

	}

	/**
	 * Finish button pressed.
	 * 
	 * @param view The button that was pressed.
	 */
	public void onFinish(final View view) {
		
			// Only the view with id save returns a result, with result code 1 and selectedFriends
			// as the last updateSelection call left it.
			if (view.getId() == R.id.save) {	
				Intent intent = new Intent(this , NewPartyActivity.class);
				intent.putExtra("CONTACT", selectedFriends);
				this.setResult(1, intent); 
				finish();
			}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Each lifecycle change is forwarded to ActivityTracker after the framework call.
		ActivityTracker.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}
}
