/*
 * Logs a LoginActivity user in off the UI thread. The password is SHA-1 hashed and posted with the
 * username to the login endpoint, and the reply's login_result becomes an integer code that
 * onPostExecute acts on. On 10000 the task sets a User on the application and saves username,
 * hash, userId and portrait in the private youyuan_config preferences. Any exception yields 9999.
 */
package com.obreza.youyuan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.obreza.youyuan.model.User;
import com.obreza.youyuan.net.HttpHelper;
import com.obreza.youyuan.utility.EncryptionException;
import com.obreza.youyuan.utility.Sha1Hasher;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class LoginTask extends AsyncTask {
	private LoginTask(LoginActivity loginactivity) {
		super();
		activity = loginactivity;
	}

	/**
	 * The byte argument is ignored; this constructor only forwards to the private one.
	 */
	LoginTask(LoginActivity loginactivity, byte byte0) {
		this(loginactivity);
	}

	private Integer login(String username, String password, String accountType) {
		String passwordHash = "";
		Integer result;

		try {
			passwordHash = Sha1Hasher.getInstance().hashSha1(password);
		} catch (EncryptionException e) {
			e.printStackTrace();
		}
		Log.d("LoginActivity", (new StringBuilder())
				.append("account_type = ").append(accountType).toString());
		Log.d("LoginActivity", (new StringBuilder())
				.append("username = ").append(username).toString());
		ArrayList nameValuePairs = new ArrayList();
		// accountType is used as the form field name for the username, so the caller's third
		// argument decides which key the server sees.
		nameValuePairs.add(new BasicNameValuePair(accountType, username));
		nameValuePairs.add(new BasicNameValuePair("password", passwordHash));

		// Execute HTTP Post Request
		try {
			String url2 = "http://server.example/login.php";
			JSONObject jsonobj = HttpHelper.postForm(
					url2, nameValuePairs);
			// A missing login_result or a non-numeric value throws, and the catch below turns that
			// into 9999.
			result = Integer.parseInt(jsonobj.get("login_result").toString());
			Log.d("LoginActivity", (new StringBuilder())
					.append("response = ").append(jsonobj).toString());
			if (result.intValue() == 10000) {
				Log.d("LoginActivity", "Correct Username and  Password");
				User user = new User();
				user.setUsername(username);
				user.setUserId(Long.valueOf(jsonobj.getLong("userId")));
				// The portrait is copied only when the key holds a real value; org.json represents
				// JSON null by the JSONObject.NULL instance, hence the identity check.
				if (jsonobj.get("portrait") != org.json.JSONObject.NULL) {
					String portrait = jsonobj.getString("portrait");
					user.setPortrait(portrait);
				}
				activity.app.setUserType("regUser");
				activity.app.setUserProfile(user);
				android.content.SharedPreferences.Editor editor = activity
						.getSharedPreferences("youyuan_config", Context.MODE_PRIVATE).edit();
				editor.putString("username", username);
				editor.putString("password", passwordHash);
				// This cast needs userId to arrive as a JSON string; any other type throws, and
				// the catch reports 9999.
				editor.putString("userId", (String) jsonobj.get("userId"));
				activity.app.setUserType("regUser");
				if (jsonobj.get("portrait") == org.json.JSONObject.NULL)
					Log.d("LoginActivity", "portrait is NULL");
				else
					editor.putString("portrait", jsonobj.getString("portrait"));
				editor.commit();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			result = Integer.valueOf(9999);
		}
		return result;
	}

	/**
	 * The params array must be a String[] at runtime, holding username, password and accountType
	 * in that order, or the cast throws.
	 */
	public final Object doInBackground(Object params[]) {

		String args[] = (String[]) params;
		return login(args[0], args[1], args[2]);
	}

	public final void onPostExecute(Object result) {
		Integer integer = (Integer) result;
		Log.d("LoginActivity", (new StringBuilder()).append("onPostExecute")
				.append(integer).toString());
		// The dialog is cancelled before the cancellation check, so it closes even when the task
		// was cancelled.
		if (activity.progressDialog != null)
			activity.progressDialog.cancel();
		if (isCancelled())
			return;
		// Any other code, such as the local 9999, only reaches the log above and leaves the screen
		// unchanged.
		if (integer.intValue() == 10000) {
			activity.app.setUserType("regUser");
			android.content.Intent intents[] = new android.content.Intent[1];
			intents[0] = new Intent(activity, MainActivity.class);
			activity.startActivity(intents[0]);
			activity.finish();
		} else if (integer.intValue() == 10002) {
			Log.d("LoginActivity", "Correct Username, but wrong Password");
			activity.passwordField.setText("");
			Toast.makeText(activity.getApplicationContext(), "\u5BC6\u7801\u9519\u8BEF\uFF0C\u8BF7\u91CD\u65B0\u8F93\u5165",
							Toast.LENGTH_LONG).show();
		} else if (integer.intValue() == 10001) {
			Log.d("LoginActivity", "wrong username");
			activity.usernameField.setText("");
			activity.passwordField.setText("");
			Toast.makeText(activity.getApplicationContext(), "\u7528\u6237\u540D\u9519\u8BEF\uFF0C\u8BF7\u91CD\u65B0\u8F93\u5165",
					Toast.LENGTH_LONG).show();
		}
	}

	final LoginActivity activity;
}
