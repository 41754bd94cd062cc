/*
 * Hosts the Weibo authorization page and finishes the OAuth exchange when an intent with callback
 * data reaches it through onNewIntent. The oauth_verifier query parameter is traded for an access
 * token through the request token held by WeiboManager, and the resulting token and secret are
 * saved in the youyuan_config preferences. The activity finishes after every new intent, and pause
 * and resume are reported to ActivityTracker.
 */
package com.obreza.youyuan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import weibo.WeiboException;
import weibo.oauth.OAuthAccessToken;
import com.analytics.agent.ActivityTracker;
import com.obreza.youyuan.utility.YouYuanApplication;

public class WeiboActivity extends WebActivity {
	public final String tag = WeiboActivity.class.getSimpleName();
	public boolean active = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "onCreate");
		getIntent();
		// Shown on every creation, before the user reaches the page.
		Toast.makeText(this, getResources().getString(R.string.WeibofirstTime),
				Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		OAuthAccessToken accessToken = null;
		// An intent without data saves nothing and only finishes the activity.
		if (uri != null) {
			try {
				// getRequestToken() returns the token stored with WeiboManager.setRequestToken.
				// The verifier comes from the callback query.
				accessToken = WeiboManager.getInstance().getRequestToken()
						.getAccessToken(uri.getQueryParameter("oauth_verifier"));// 获取token
				Log.d(tag, "accessToken received");
				WeiboManager.getInstance().setAccessToken(accessToken);
				String finalToken = WeiboManager.getInstance().getToken();
				String finalSecret = WeiboManager.getInstance().getTokenSecret();
				//保存accesstoken和secret
				YouYuanApplication app = (YouYuanApplication) getApplication();
				WeiboSession weiboSession = new WeiboSession(
						app.getApplicationContext());
				// These keys live in the same youyuan_config file that LogoutListener clears, so
				// logging out also drops the Weibo token.
				SharedPreferences.Editor editor = weiboSession.context
						.getSharedPreferences("youyuan_config", Context.MODE_PRIVATE).edit();
				editor.putString("Token", finalToken);
				editor.putString("Secret", finalSecret);
				// commit writes synchronously, so the token is stored before finish returns
				// control to the screen that opened this one.
				editor.commit();
			} catch (WeiboException e) {
				e.printStackTrace();
				// On failure nothing is saved, so the caller's credentials remain as they were.
				Toast.makeText(this, getResources().getString(R.string.CheckNetwork), Toast.LENGTH_SHORT).show();
			}
		}
		// Runs on success, failure and missing data alike; WeiboAccountActivity's onActivityResult
		// then reloads credentials and updates its status text.
		this.finish();
	}

	@Override
    protected void onPause() 
    {
        super.onPause();
        ActivityTracker.onPause(this);
    }
	
	@Override
    protected void onPostResume() {
        super.onPostResume();
    }	
	
	@Override
    public void onResume() 
    {
        super.onResume();

        ActivityTracker.onResume(this);
    }    
}
