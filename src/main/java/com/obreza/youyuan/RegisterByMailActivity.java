/*
 * Registers a new account by email. The click handler reads and trims the three fields and
 * replaces the password with its SHA-1 hash. It then checks the address and, if it passes, shows a
 * cancellable progress dialog and starts a RegisterByMailTask with username, hashed password and
 * email. registerByMail posts those three values as a form and returns the server's
 * register_result code; on code 10000 it stores the user in the application object and in the
 * youyuan_config preferences.
 */
package com.obreza.youyuan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.obreza.youyuan.model.User;
import com.obreza.youyuan.net.HttpHelper;
import com.obreza.youyuan.utility.AppInstallChecker;
import com.obreza.youyuan.utility.EncryptionException;
import com.obreza.youyuan.utility.Sha1Hasher;
import com.obreza.youyuan.utility.YouYuanApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegisterByMailActivity extends Activity {
	EditText emailEdit, nameEdit, passwordEdit;
	ProgressDialog progressDialog;

	RegisterByMailTask registerTask;
	Resources resources;
	YouYuanApplication app;

	final String tag = RegisterByMailActivity.class.getSimpleName();

	/**
	 * Calls hide once per field's window token, so the keyboard closes whichever of the three
	 * fields opened it.
	 */
	public void OnCloseSoftKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
	}

	public void OnRegisterViaEmail(View v) {
		String username = nameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		try {
			// If hashing throws, the password becomes the empty string and registration still goes
			// ahead with it.
			password = Sha1Hasher.getInstance().hashSha1(password);
		} catch (EncryptionException e) {
			e.printStackTrace();
			password = "";
		}
		String email = emailEdit.getText().toString().trim();
		// Only the email is checked; an empty username or password is passed to the task
		// unchanged.
		if (!AppInstallChecker.isValidEmail(email)) {
			Toast.makeText(this, "请填写正确的邮箱", Toast.LENGTH_SHORT).show();
		} else {
			// instantiate and start AsyncTask
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(resources.getString(R.string.connecting));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.show();
			registerTask = new RegisterByMailTask(this, (byte) 0);
			registerTask.execute(new String[] { username, password, email });
		}
	}

	/**
	 * Returns the server's register_result. Example: a reply with register_result 10000 and userId
	 * 42 saves user 42 and returns 10000. A reply without register_result makes get throw, so the
	 * method returns 9999.
	 */
	final int registerByMail(String username, String password, String email) {
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("username", username));
		param.add(new BasicNameValuePair("password", password));
		param.add(new BasicNameValuePair("email", email));
		int ResultCode = 9999;
		// The password is masked in the log; only username and email are written.
		Log.d(tag, "input: " + username + " : *** :  : " + email);
		try {
			JSONObject result = HttpHelper.postForm(
					"http://api.example/register.php",
					param);
			// Parses the string form, so the field may arrive either as a JSON number or as a
			// numeric string.
			ResultCode = Integer.parseInt(result.get("register_result")
					.toString());
			Log.d(tag, "ResultCode = " + ResultCode);

			if (ResultCode == 10000) {
				//save to preferences, update to application
				Log.d(tag, "register successfully");
				User user = new User();
				user.setUsername(username);
				// A success reply must carry userId; if getLong throws, nothing is saved and 9999
				// is returned despite the server's success code.
				user.setUserId(Long.valueOf(result.getLong("userId")));
				app.setUserProfile(user);
				
				SharedPreferences sp = getSharedPreferences(
						"youyuan_config", Context.MODE_PRIVATE);
				SharedPreferences.Editor spe = sp.edit();
				spe.putString("username",
						username);
				// Stores the password argument exactly as received by this method.
				spe.putString("password",
						password);
				// The id is kept as a string in preferences, while the User object holds it as a
				// Long.
				spe.putString("userId",
						result.get("userId").toString());
				spe.commit();
				
				app.setUserType("regUser");
			}
		} catch (Exception e1) {
			Log.d(tag, "Register by mail fails." + e1.getMessage());
			// Every failure, whether network, parsing or storage, collapses into the same 9999
			// code.
			ResultCode = 9999;
		}
		return ResultCode;
	}

	public void onBackButton(View v) {
		this.onBackPressed();
		this.overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (YouYuanApplication) getApplication();
		resources = getResources();
		setContentView(R.layout.register_via_email);
		passwordEdit = (EditText) this.findViewById(R.id.password_tv);
		emailEdit = (EditText) this.findViewById(R.id.email);
		nameEdit = (EditText) this.findViewById(R.id.reg_by_mail_name_tv);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The task is null when the register button was never pressed.
		if (registerTask != null) {
			registerTask.cancel(false);
		}
	}
}
