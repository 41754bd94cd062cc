/*
 * Shows a user's profile: either the own profile or the one for the organizer id in the launch
 * intent. onCreate picks the User, shows a progress dialog and starts UserProfileQueryTask with
 * that user's id. parseUser fills the User from a JSON results array, and refreshProfile puts its
 * fields on screen and either starts a portrait download or sets a default image by gender. When
 * the own profile has no portrait but a nonzero weiboId, parseUser fetches a picture through
 * WeiboSession, and uploadPortrait sends it to the server, saves it locally and stores the path in
 * the youyuan_config preferences. editProfile and showActivity hand off to MainActivity and queue
 * a copy of the launch intent under TAG in pendingTabs.
 */
package com.obreza.youyuan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.analytics.agent.ActivityTracker;
import com.obreza.youyuan.model.User;
import com.obreza.youyuan.net.HttpHelper;
import com.obreza.youyuan.utility.AppConstants;
import com.obreza.youyuan.utility.AppInstallChecker;
import com.obreza.youyuan.utility.BaseActivity;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends BaseActivity {
	
	final String TAG = UserActivity.class.getSimpleName();

	UserProfileQueryTask  loadTask;
	
	User user;
	
	TextView usernameView;
	TextView nicknameView;
	TextView signatureView;
	ImageView genderView;
	TextView editProfileButton;
	ProgressDialog progressDialog;
	
	ImageView portraitView;
	Bitmap portraitBitmap;
	UserPortraitDownloadTask portraitTask;
	/**
	 * -1 when the intent has no organizer_id extra; onCreate treats that as the own profile.
	 */
	long organizerId;
	
	/**
	 * Suffix of the cached portrait file; e.g. user 42 gets regCachePath + "/42.jpg".
	 */
	final String jpgSuffix = ".jpg";

	/**
	 * Sends the user id, the target path and the encoded bitmap, blocking the calling thread.
	 * Returns true only for result code 10000, after the file is written, the user's portrait is
	 * set to its path and the path is saved under portrait; 10001, any other code, and any
	 * exception give false.
	 */
	private Boolean uploadPortrait(Bitmap picToUpload, String filePath) {

		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("userId", user.getUserId().toString()));
		params.add(new BasicNameValuePair("portrait", filePath));
		
		//the photo is encoded to a string and sent to the server with the other params
		params.add(new BasicNameValuePair("bitmap",AppInstallChecker.encodeBitmap(picToUpload))); 
		JSONObject json = null;
		try {
			json = HttpHelper.postForm("http://server.example/updateUser.php",
					params);
			int status = json.getInt("user_update_result");

			if (10000 == status) {
				File fuPortrait = new File(filePath);
				//the server accepted it, keep a local copy
				AppInstallChecker.saveBitmap(picToUpload, fuPortrait);
				user.setPortrait(fuPortrait.getPath());
				SharedPreferences settings = getSharedPreferences("youyuan_config", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("portrait", filePath);
				// commit writes synchronously, so the path is stored before true is returned.
				editor.commit();
				Log.d(TAG, "Update succeed");
				return true;
			} else if (10001 == status) {
				Log.d(TAG, "Update FAILED");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Looks the views up again on every call and sets only non-null fields, so a null field leaves
	 * whatever text the view already shows.
	 */
	final public void refreshProfile() {

		usernameView = (TextView) findViewById(R.id.tvUsername);
		nicknameView = (TextView) findViewById(R.id.tvNickname_content);
		signatureView = (TextView) findViewById(R.id.tvSignature_content);

		if (user.getUsername() != null)
			usernameView.setText(user.getUsername());
		if (user.getNickname() != null)
			nicknameView.setText(user.getNickname());
		if (user.getSignature() != null)
			signatureView.setText(user.getSignature());
		genderView = (ImageView) findViewById(R.id.ivGental);

		// Only gender 1 changes the gender icon; any other value keeps the layout's drawable.
		if (user.getGender() != null && user.getGender() == 1) {

			genderView.setImageResource(R.drawable.icon_female);
		}
		Log.d(TAG, "GetProfileImageUrl :" + user.getPortrait());
		// The text "null" counts as no portrait, the same as a Java null.
		if (user.getPortrait() != null && !user.getPortrait().equals("null")) {
			File file = new File(user.getPortrait());

			// A new download task is created on each call, given the portrait path and the server
			// image type.
			portraitTask = new UserPortraitDownloadTask(this);
			portraitTask.execute(new String[] { user.getPortrait(), AppConstants.SERVER_IMAGE_TYPE });
		} else {
			Log.d(TAG, "enter default portraite ");
			
		// Gender 0 gets the default portrait and gender 1 the female one; other values leave
		// portraitView as the layout set it.
		if(user.getGender()==0){
				Log.d(TAG, "male portraite");
				portraitView.setImageResource(R.drawable.portrait);
		}else if(user.getGender()==1){
				Log.d(TAG, "female  portraite");
				portraitView.setImageResource(R.drawable.ic_female_portrait);
		}
		
		}
	}
	
	/**
	 * Reads only the first results entry; with more than one entry it just logs and leaves user
	 * unchanged. A missing results key or an empty array throws JSONException, which is printed,
	 * so user stays as it was.
	 */
	final public void  parseUser(JSONObject jsonResult) {
		JSONArray results = null;
		try {
			Log.d(TAG, "parseJson result is OK");
			Log.d(TAG, "jsonResult : "+ jsonResult);
			results = jsonResult.getJSONArray("results");
			JSONObject jsonUser = (JSONObject) results.get(0);
			if (results.length() > 1) {
				Log.d(TAG, "multi user found!");
			} else {
				// optLong gives 0 when weiboId is absent or not a number, and 0 skips the fetch
				// branch below.
				user.setWeiboId(Long.valueOf(jsonUser.optLong("weiboId")));
				if (jsonUser.get("portrait")!=JSONObject.NULL ){
					Log.d(TAG, "Portrait  is Not null ");
					user.setPortrait(jsonUser.getString("portrait"));
				}else if(user.getWeiboId().longValue()!=0 && user == app.getUserProfile()){
					// The session is created once and reused on later calls.
					if (null == weiboSession) {
						weiboSession = new WeiboSession(app.getApplicationContext());
					}
					if (weiboSession.loadCredentials()) {
						String[] userInfo = weiboSession.fetchUserInfo();
						// Index 2 of fetchUserInfo's result is used as the picture URL; loading
						// and uploading both run on the thread that called parseUser.
						String picUrl = userInfo[2];
						Bitmap picBitmap = app.loadBitmap(picUrl, AppConstants.WEIBO_IMAGE_TYPE);
						
						String filePath = app.regCachePath+"/"+user.getUserId() + jpgSuffix;
						uploadPortrait(picBitmap, filePath);
					}
				}
		
				// getInt throws on a missing gender, which also skips username, nickname and
				// signature.
				user.setGender(Integer.valueOf(jsonUser.getInt("gender")));
				if (jsonUser.get("username") != JSONObject.NULL) {
					user.setUsername(jsonUser.getString("username"));
				}
				if (jsonUser.get("nickname") != JSONObject.NULL) {
					user.setNickname(jsonUser.getString("nickname"));
				}
				if (jsonUser.get("signature") != JSONObject.NULL) {
					user.setSignature(jsonUser.getString("signature"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void editProfile(final View view) {
		// Acts only for the edit button: it opens EditUserinfoActivity through MainActivity,
		// removes this screen under TAG, then queues the saved launchIntent under TAG.
		if (view.getId() == R.id.btnEditProfile) {

			Intent intent = new Intent(this, EditUserinfoActivity.class);

			MainActivity activity = app.getMainActivity();
			activity.showActivity(MainActivity.SUB_EDIT_USERINFO, intent);
			activity.removeActivity(TAG);			
			app.mainActivity.pendingTabs.add(new NamedIntent(TAG,launchIntent));			
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user);
		portraitView = (ImageView) findViewById(R.id.ivPortrait);
		editProfileButton = (TextView) findViewById(R.id.btnEditProfile);
			
		Intent intent = getIntent();
		// The copy is what editProfile and showActivity queue in pendingTabs.
		launchIntent = new Intent(intent);
		organizerId = intent.getLongExtra("organizer_id", -1);
		
		Log.d(TAG, "organizerId = " + organizerId);
	    // Visitors always get a bare User with only organizerId set, even -1. Otherwise, e.g. with
	    // own id 7, organizer_id 9 gives a bare User for 9 with editing hidden, while 7 or a
	    // missing extra gives the shared own profile with editing shown.
	    if(app.getUserType().equals("visitor")){
	    	user = new User();
			user.setUserId(Long.valueOf(organizerId));
			editProfileButton.setVisibility(View.GONE);
		}else if(app.getUserProfile().getUserId() != organizerId && organizerId!= -1){
			user = new User();
			user.setUserId(Long.valueOf(organizerId));
			editProfileButton.setVisibility(View.GONE);
		}
	    else if(app.getUserProfile().getUserId()== organizerId && organizerId!= -1){
	    	user = app.getUserProfile();
	    	editProfileButton.setVisibility(View.VISIBLE);
	    }
		else if(app.getUserProfile().getUserId() != organizerId && organizerId==-1){
			user = app.getUserProfile();
			editProfileButton.setVisibility(View.VISIBLE);
			Log.d(TAG, "app.getUser().getId() :"+app.getUserProfile().getUserId());
		}

		// The dialog is built on the parent activity, so this screen must be started inside a
		// parent activity.
		progressDialog = new ProgressDialog(getParent());
		progressDialog.setMessage("正在加载数据...");
		progressDialog.setIndeterminate(true);		
		progressDialog.setCancelable(true);
		progressDialog.show();

		loadTask = new UserProfileQueryTask(this, (byte) 0);
		// With a visitor and no organizer_id extra, the id passed is -1.
		loadTask.execute(new Long[] { user.getUserId() });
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

	/**
	 * Opens the party list of the user shown, the own one when the profile came without an organizer.
	 */
	public void showActivity(View view) {
			
		Intent intent = new Intent(this, UserPartyListActivity.class);
		intent.putExtra("com.obreza.youyuan.userid", user.getUserId());
		// The fixed name "Ta" becomes the start of UserPartyListActivity's title.
		intent.putExtra("com.obreza.youyuan.username", "Ta");
		MainActivity activity = app.getMainActivity();
		activity.showActivity(MainActivity.SUB_USER_PARTY_LIST, intent);
		
		activity.removeActivity(TAG);
		app.mainActivity.pendingTabs.add(new NamedIntent(TAG,launchIntent));
	}
}
