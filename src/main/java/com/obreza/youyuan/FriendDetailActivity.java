/*
 * Shows another user's profile. onCreate reads a User and a friendship flag from the launching
 * intent, shows a progress dialog and starts QueryUserTask with the user's id. parseUser copies
 * server fields into that same User object. populateViews shows whatever fields the object holds
 * when it is called, so data from parseUser appears only if parseUser runs first. populateViews
 * also either sets a bundled portrait or starts DetailImageTask to download one. onPause cancels
 * both tasks, and showActivity switches the main activity to this user's party list while queueing
 * this screen's launch intent.
 */
package com.obreza.youyuan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.ActivityTracker;
import com.obreza.youyuan.model.User;
import com.obreza.youyuan.utility.AppConstants;
import com.obreza.youyuan.utility.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看另一用户的信息。
 */
public class FriendDetailActivity extends BaseActivity {

	/**
	 * Looked up once in onCreate rather than in populateViews, so it is already bound when
	 * populateViews picks a default portrait.
	 */
	ImageView portraitView;
	Bitmap portrait;
	/**
	 * Both task references are kept so onPause can cancel whichever one is still running.
	 */
	DetailImageTask portraitTask;
	QueryUserTask detailTask;
	TextView usernameView, nicknameView, signatureView, changeFriendView;

	ImageView genderView;
	User user;
	final String TAG = FriendDetailActivity.class.getSimpleName();
	ProgressDialog progressDialog;

	/**
	 * Taken from the FRIENDSHIP extra, and false when that extra is absent.
	 */
	boolean isFriend;
	final String addAction = "add", delAction = "del";

	public final void populateViews() {
		usernameView = (TextView) findViewById(R.id.tvUsername);
		nicknameView = (TextView) findViewById(R.id.tvNickname_content);
		signatureView = (TextView) findViewById(R.id.tvSignature_content);
		changeFriendView = (TextView) findViewById(R.id.tvChangeFriend);

		// Each text is set only when the field is non-null, so a missing field keeps the text from
		// the layout.
		if (user.getUsername() != null)
			usernameView.setText((user.getUsername()));
		if (user.getNickname() != null)
			nicknameView.setText(user.getNickname());
		if (user.getSignature() != null)
			signatureView.setText(user.getSignature());
		
		genderView = (ImageView) findViewById(R.id.ivGental);
		// Gender 1 switches to the female icon; any other value, or null, keeps the icon from the
		// layout.
		if (user.getGender() != null && user.getGender() == 1)
			genderView.setImageResource(R.drawable.icon_female);

		// Without a portrait URL, gender 1 gets the bundled female portrait and gender 0 keeps the
		// image from the layout.
		if (user.getPortrait() == null) {
			Log.d(TAG, "JSONOBJECT = null");
			if (user.getGender() == 0) {

			} else if (user.getGender() == 1)
				portraitView.setImageResource(R.drawable.ic_female_portrait);
		} else {
			// start to download the image...
			portraitTask = new DetailImageTask(this);
			// The task receives two strings, the portrait URL and the server image type.
			portraitTask.execute(new String[] { user.getPortrait(), AppConstants.SERVER_IMAGE_TYPE });
		}

	}

	// parse from JSONObject to User object
	public final void parseUser(JSONObject json) {
		try {
			Log.d(TAG, "parseJson result is OK");
			// Expects a "results" array and reads only its first element; with more than one
			// result nothing is copied and it is only logged.
			JSONArray jsonArray = json.getJSONArray("results");
			JSONObject singleJsonUser = (JSONObject) jsonArray.get(0);
			if (jsonArray.length() > 1) {
				// error
				Log.d(TAG, "multi user found!");
			} else {
				// optLong yields 0 when weiboId is missing instead of throwing.
				user.setWeiboId(singleJsonUser.optLong("weiboId"));
				// set user portrait
				if (singleJsonUser.get("portrait") == JSONObject.NULL) {

				} else {
					Log.d(TAG, "Portrait  is Not null ");
					user.setPortrait(singleJsonUser.getString("portrait"));
				}
				// getInt throws when gender is missing or not numeric, and the catch then skips
				// username, nickname and signature, although weiboId and portrait are already set.
				user.setGender(singleJsonUser.getInt("gender"));
				// other fields
				if (singleJsonUser.get("username") == JSONObject.NULL) {

				} else {
					user.setUsername(singleJsonUser.getString("username"));
				}
				// A field that is JSON null is skipped, so the value from the intent's User stays.
				// A key that is absent makes get() throw.
				if (singleJsonUser.get("nickname") == JSONObject.NULL) {

				} else {
					user.setNickname(singleJsonUser.getString("nickname"));
				}
				if (singleJsonUser.get("signature") == JSONObject.NULL) {

				} else {
					user.setSignature(singleJsonUser.getString("signature"));
				}
			}
		} catch (JSONException e) {
			// The error is only printed; any fields copied before the failure remain on user.
			e.printStackTrace();
		}
	}

	public void changeFriend(View view) {
		if (view.getId() == R.id.tvChangeFriend) {
			// A visitor is told to register and sent to LoginActivity; other user types get no
			// action here.
			if (app.getUserType().equals("visitor")) {
				Toast.makeText(this, "亲，麻烦注册一下先！", Toast.LENGTH_LONG).show();
				startActivity(new Intent(FriendDetailActivity.this, LoginActivity.class));
			}
		}
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.friend_detail);
		portraitView = (ImageView) findViewById(R.id.ivPortrait);

		Intent intent = this.getIntent();
		// A copy of the launching intent is kept so that showActivity can queue this screen again
		// later.
		this.launchIntent = new Intent(intent);

		isFriend = intent.getBooleanExtra("FRIENDSHIP", false);
		user = (User) intent.getSerializableExtra("com.obreza.youyuan.model.user");
		if (user.getUserId() == -1) {
			Log.d(TAG, "wrong user id");
		}

		// The dialog is built on getParent(), the activity this one is embedded in, so it shows in
		// that parent's window.
		progressDialog = new ProgressDialog(getParent());
		progressDialog.setMessage("正在加载数据...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();

		detailTask = new QueryUserTask(this, (byte) 0);
		detailTask.execute(new Long[] { user.getUserId() });
	}

	@Override
	protected void onPause() {
		super.onPause();
		// cancel(false) does not interrupt work already running, but the task's onPostExecute will
		// then not run.
		if (portraitTask != null)
			portraitTask.cancel(false);
		if (detailTask != null)
			detailTask.cancel(false);

		ActivityTracker.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}

	public void showActivity(View view) {
		if (user != null || user.getUserId() != null) {
			Intent intent = new Intent(this, UserPartyListActivity.class);
			intent.putExtra("com.obreza.youyuan.userid", user.getUserId());
			intent.putExtra("com.obreza.youyuan.username", user.getNickname());
			MainActivity mainActivity = app.getMainActivity();
			mainActivity.showActivity(MainActivity.SUB_USER_PARTY_LIST, intent);
			// This screen is removed from the main activity and re-added to pendingTabs under the
			// same TAG with its saved launch intent, so it can be reopened.
			mainActivity.removeActivity(TAG);
			app.mainActivity.pendingTabs.add(new NamedIntent(TAG, this.launchIntent));
		}
	}

}
