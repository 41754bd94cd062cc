/*
 * Handles password login and Weibo login. onLogin checks both fields, sorts the username into
 * email, telephone or plain, and runs LoginTask. Weibo login obtains an OAuth request token and
 * opens WeiboActivity for a result. When authorization succeeds, stored credentials make
 * onActivityResult start RegisterTask. registerUser posts the Weibo profile to the server and
 * saves the returned user id in preferences and in the application's profile. onPause cancels both
 * tasks.
 */
package com.obreza.youyuan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import weibo.WeiboClient;
import weibo.WeiboException;
import weibo.oauth.OAuthRequestToken;
import com.analytics.agent.ActivityTracker;
import com.obreza.youyuan.model.User;
import com.obreza.youyuan.net.HttpHelper;
import com.obreza.youyuan.service.CheckNotificationService;
import com.obreza.youyuan.utility.AppInstallChecker;
import com.obreza.youyuan.utility.YouYuanApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * This activity allows the user to input his/her user information, e.g., username
 * and password. It provides options in order to let the user register
 * as a new user, log in with a Weibo account, and visit the app instead of logging in.
 */
public class LoginActivity extends Activity {

	EditText usernameField, passwordField;
	YouYuanApplication app;
	LoginTask loginTask;
	RegisterTask registerTask;
	ProgressDialog progressDialog;
	/**
	 * Created in onCreate; onActivityResult and onWeiboLogin create it again if it is null.
	 */
	protected WeiboSession weiboSession;
	Resources resources;
	private final String TAG = "LoginActivity";

	public void OnCloseSoftKeyboard(View view) {
		if (view.getId() == R.id.loginLayout) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
			// Tapping the background layout hides the keyboard for both fields' windows.
			imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(usernameField.getWindowToken(), 0);
		}
	}
	
    final String passwordMask = "********";
	public final Boolean registerUser(){
		String weibo_id = null;
		// Used by index: 0 username, 1 Weibo id, 2 portrait URL, 3 gender text. A null result
		// leaves an empty User and a null weibo_id.
		String[] userInfo = weiboSession.fetchUserInfo();
		User user = new User();
		if(userInfo!= null)
		{
			weibo_id = userInfo[1];
			user.setPortrait(userInfo[2]);
			user.setUsername(userInfo[0]);
			user.setWeiboId(Long.parseLong(userInfo[1]));
			// "FEMALE" maps to 1 and "MALE" to 0, ignoring case; any other text leaves gender
			// unset.
			if (userInfo[3].equalsIgnoreCase("FEMALE")) {
				user.setGender(1);
			} else if (userInfo[3].equalsIgnoreCase("MALE")) {
				user.setGender(0);
			}
		}
		// record the user relevant information
		app.setUserProfile(user);
		Log.d(TAG, "weibo_id" + weibo_id);
		// send http request to server to register		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Reads the username back from the profile that was just stored.
		nameValuePairs.add(new BasicNameValuePair("username", app.getUserProfile()
				.getUsername()));
		nameValuePairs.add(new BasicNameValuePair("weibo_id", weibo_id));
		JSONObject response;
		try {
			 //parse the JSON from server, and read its result code
			response = HttpHelper.postForm("http://backend.example/register.php", nameValuePairs);
			// Converting through toString works whether register_result arrives as a number or a
			// string.
			int resultCode = Integer.parseInt(response.get("register_result").toString());
			Log.d(TAG, "ResultCode = " + resultCode);
			Log.d(TAG, "++++++++++++++++++++++++++ response = " + response);
			// Codes 10000 and 10002 both save the profile and return true; 10001 and any other
			// code return false.
			if (resultCode == 10000) {
				SharedPreferences.Editor editor = getSharedPreferences("youyuan_config", Context.MODE_PRIVATE).edit();
				editor.putString("username", app.getUserProfile().getUsername());
				String userId = "";			
				// userId may be a JSON string or number; for example 42 becomes "42". Any other
				// type leaves "", and Long.valueOf below then throws after the preferences are
				// committed, so the method returns false.
				if (response.get("userId") instanceof String) {
					userId = (String) response.get("userId");
				} else if (response.get("userId") instanceof Number) {
					userId = (String.valueOf(response.get("userId")));
				}
				
				editor.putString("userId", userId);
				Log.d(TAG, "USERID =" + userId);
				// With no Weibo id, for example when fetchUserInfo returned null, this throws and
				// the catch makes the method return false.
				editor.putString("weiboId", app.getUserProfile().getWeiboId().toString());
				editor.commit();
				app.getUserProfile().setUserId(Long.valueOf(userId));
				Log.d(TAG, "userId=" + response.get("userId"));
				Log.d(TAG, "register successfully");
				return true;
			}
			else if (resultCode == 10001) {
				Log.d(TAG, "failed to register");
				return false;
			}else if(resultCode == 10002){
				Log.d(TAG, "register response: " + response); 
				SharedPreferences.Editor editor = getSharedPreferences("youyuan_config", Context.MODE_PRIVATE).edit();
				editor.putString("username", app.getUserProfile().getUsername());
				String userId = String.valueOf(response.get("userId"));	
				editor.putString("userId", userId);
				editor.putString("weiboId", app.getUserProfile().getWeiboId().toString());
				editor.commit();
				app.getUserProfile().setUserId(Long.valueOf(userId));
				Log.d(TAG, "userId=" + response.get("userId"));
				return true;
			}
		} catch (Exception e) {
			// Any failure, whether network, JSON or number parsing, ends in the false return
			// below.
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult");
		// The session may be null if the activity was recreated while WeiboActivity was open.
		if (this.weiboSession == null) {
			this.weiboSession = new WeiboSession(this.app.getApplicationContext());
		}
		// WeiboActivity sets no result code: only stored credentials show that authorization succeeded
		if (this.weiboSession.loadCredentials()) {
			// With no stored credentials, the dialog opened by onWeiboLogin is closed instead.
			registerTask = (RegisterTask) new RegisterTask(this).execute();
		} else if (progressDialog != null) {
			progressDialog.cancel();
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.app = (YouYuanApplication) getApplication();
		resources = getResources();
		setContentView(R.layout.login);
		usernameField = (EditText) findViewById(R.id.username);
		passwordField = (EditText) findViewById(R.id.password);
		
		if (this.weiboSession == null) {
			this.weiboSession = new WeiboSession(this.app.getApplicationContext());
		}
		
		Intent i = new Intent(this, CheckNotificationService.class);
		// The notification service is stopped while the login screen is showing.
		stopService(i);
	}

	public void onLogin(View view) {

		if (view.getId() == R.id.loginButton) {

			// Both inputs are trimmed, so input of only spaces counts as empty and the field is
			// cleared.
			String username = usernameField.getText().toString().trim();
			String password = passwordField.getText().toString().trim();


			if(username.length() == 0){
				Toast.makeText(LoginActivity.this, R.string.login_username_hint, Toast.LENGTH_SHORT).show();
				usernameField.setText("");
			}else if(password.length() == 0){
				Toast.makeText(LoginActivity.this, R.string.login_password_hint, Toast.LENGTH_SHORT).show();
				passwordField.setText("");
			}else {
				//判断用户名的类型。
				//1，用户名为邮箱类型。
				//2，用户名为手机类型。
				//3，普通用户名。
				String userType = "username";
				// Email is checked before telephone; anything matching neither is sent as a plain
				// username.
				if(AppInstallChecker.isEmail(username)){
					userType = "email";
				}else if(AppInstallChecker.isTelephone(username)){
					userType = "telephone";
				}
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(resources.getString(R.string.connecting));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.show();
				// LoginTask receives username, password and type in that order.
				loginTask = (LoginTask) new LoginTask(this, (byte) 0).execute(new String[] { username, password, userType });
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (loginTask != null) {
			// cancel(false) keeps a running request going but suppresses its onPostExecute.
			loginTask.cancel(false);
		}

		if (registerTask != null) {
			registerTask.cancel(false);
		}
		ActivityTracker.onPause(this);
	}
	
	public void onRegister(View view) {

		if (view.getId() == R.id.register) {
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			// when entering RegisterActivity, there is slide_in_from_right 
			// animation.
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}



	@Override
	protected void onStop() {
		super.onStop();
		// Both fields are cleared whenever the screen is no longer visible, so typed credentials
		// do not remain.
		this.usernameField.setText("");
		this.passwordField.setText("");
	}

	public void onWeiboLogin(View v){
		if (v.getId() == R.id.weiboBtn) {
			
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(resources.getString(R.string.connecting));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.show();
			
			// The OAuth consumer key and secret are set as system properties before the
			// WeiboClient is created.
			System.setProperty("weibo4j.oauth.consumerKey", WeiboClient.consumerKey);
			System.setProperty("weibo4j.oauth.consumerSecret", WeiboClient.consumerSecret);
			if (this.weiboSession == null) {
				this.weiboSession = new WeiboSession(this.getApplicationContext());
			}
			// A session that is already logged in skips OAuth and goes straight to registration.
			if(!this.weiboSession.loggedIn){
				WeiboClient weibo = new WeiboClient();
				OAuthRequestToken requestToken;
				try {
					// The request token is stored in the WeiboManager singleton so it outlives
					// this method; the callback URI names WeiboActivity.
					requestToken = weibo.getRequestToken("youyuan://WeiboActivity");// 请求token
					WeiboManager.getInstance().setRequestToken(requestToken);
					// display=mobile is appended to the authorization URL before it is passed on.
					Uri uri = Uri.parse(requestToken.getAuthorizationUrl() + "&display=mobile");
					Intent intent = new Intent(this, WeiboActivity.class);
					intent.putExtra("URL", uri.toString());
					// onActivityResult does not check the request code 4200; it decides only by
					// the stored credentials.
					startActivityForResult(intent, 4200);	
					Log.d(TAG, "onWeiboLogin");
				} catch (WeiboException e) {
					e.printStackTrace();
					// On a token error the progress dialog is closed and a network hint is shown.
					progressDialog.cancel();
					Toast.makeText(this, resources.getString(R.string.CheckNetwork), Toast.LENGTH_SHORT).show();
				}
			}
			else{
				registerTask = (RegisterTask) new RegisterTask(this).execute();
			}
			
		}
	}
	
	public void visitParties(View v){
		if(v.getId()==R.id.visitorModeBtn){
	        // Visitor mode opens MainActivity without logging in, and this activity is not
	        // finished, so it stays in the back stack.
	        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
	        startActivity(intent);
		}		 
	}
}
