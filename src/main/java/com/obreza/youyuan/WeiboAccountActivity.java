package com.obreza.youyuan;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import weibo.WeiboClient;
import weibo.WeiboException;
import weibo.oauth.OAuthRequestToken;
import com.analytics.agent.ActivityTracker;
import com.obreza.youyuan.utility.BaseActivity;
import com.obreza.youyuan.utility.YouYuanApplication;

public class WeiboAccountActivity extends BaseActivity {
	final String tag = WeiboAccountActivity.class.getSimpleName();
	ViewGroup rootLayout;
	TextView weiboTextView;
	TextView statusTextView;
	View.OnClickListener clickListener = new WeiboAccountClickListener(this);

	/**
	 * Builds the unbind confirmation. The positive button runs UnbindConfirmListener. Cancel has a
	 * null listener, so it only dismisses the dialog.
	 */
	final AlertDialog createUnbindDialog() {
		// Assigns the inherited resources and app fields before the builder below reads resources.
		resources = this.getResources();
		app = (YouYuanApplication)getApplication();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(resources.getString(R.string.AccountManagement));
		builder.setIcon(R.drawable.ic_menu_help);
		builder.setMessage(resources.getString(R.string.unbindAccount));
		builder.setPositiveButton(resources.getString(android.R.string.yes),
				new UnbindConfirmListener(this));
		builder.setNegativeButton(resources.getString(android.R.string.cancel),
				null);
		AlertDialog dialog = builder.create();
		return dialog;
	}

	/** Makes the screen ready to bind again: the session forgets the removed credentials. */
	final void forgetCredentials() {
		weiboSession.loggedIn = false;
	}

	/**
	 * Starts the OAuth flow. It sets the consumer key and secret as system properties before
	 * WeiboClient is constructed, fetches a request token, and opens the authorization page. If
	 * WeiboException is thrown, it is printed, a network message shows and no screen opens.
	 */
	final void bindWeibo() {
		System.setProperty("weibo4j.oauth.consumerKey", WeiboClient.consumerKey);
		System.setProperty("weibo4j.oauth.consumerSecret", WeiboClient.consumerSecret);
		WeiboClient weiboclient = new WeiboClient();

		try {
			// WeiboActivity.onNewIntent reads oauth_verifier from the URI that comes back from
			// this callback.
			String callbackURL= "youyuan://WeiboActivity";
			OAuthRequestToken requestToken = weiboclient.getRequestToken(callbackURL);

			// This must be stored before the page opens, because WeiboActivity.onNewIntent calls
			// getRequestToken().getAccessToken on this same token.
			WeiboManager.getInstance().setRequestToken(requestToken);
			Uri uri = Uri.parse(requestToken.getAuthorizationUrl()
					+ "&display=mobile");
			Intent i = new Intent(this, WeiboActivity.class);
			i.putExtra("URL", uri.toString());
			i.putExtra("shareMessage", "shareMess");
			startActivityForResult(i, 4200);
		} catch (WeiboException e1) {
			e1.printStackTrace();
			Toast.makeText(this, resources.getString(R.string.CheckNetwork), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent intent2){
		super.onActivityResult(requestCode, resultCode, intent2);
		weiboSession.loadCredentials();
		if (weiboSession.loggedIn) {
			statusTextView.setText(resources.getString(R.string.unbindAccount));
		} else {
			statusTextView.setText(resources.getString(R.string.bindNewAccount));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weiboaccount);
		rootLayout = (ViewGroup) this.findViewById(R.id.rootLayout);
		weiboTextView = (TextView) findViewById(R.id.sinaWeiboTv);
		weiboTextView.setOnClickListener(clickListener);
		statusTextView = (TextView) findViewById(R.id.sinaWeiboStatusTv);
		// weiboSession is created only if the base class has not already set it.
		if (weiboSession == null)
			weiboSession = new WeiboSession(app.getApplicationContext());
		try {
			weiboSession.loadCredentials();
			if (weiboSession.loggedIn) {
				statusTextView.setText(resources.getString(R.string.unbindAccount));
			} else {
				statusTextView.setText(resources.getString(R.string.bindNewAccount));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseViews(rootLayout);
		// Releases the view tree under rootLayout before asking for a garbage collection.
		System.gc();
	}	
	
	@Override
    protected void onPause() 
    {
        super.onPause();
        ActivityTracker.onPause(this);
    }
	
	@Override
    public void onResume() 
    {
        super.onResume();

        ActivityTracker.onResume(this);
    }    
}
