/*
 * A menu tab screen whose button handlers either open a standalone activity or show a sub-screen
 * inside the main group. The in-group handlers all follow one order: show the sub-screen, destroy
 * this tab's own activity, then add its tag and the launch intent copied in onCreate to the
 * group's pendingTabs. Logout and sharing go through confirmation and choice dialogs whose
 * listeners receive this activity.
 */
package com.obreza.youyuan;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.analytics.agent.ActivityTracker;
import com.obreza.youyuan.model.User;
import com.obreza.youyuan.utility.AppInstallChecker;
import com.obreza.youyuan.utility.BaseActivity;

import java.util.HashMap;

public class MoreActivity extends BaseActivity {

	final String tag = MoreActivity.class.getSimpleName();

	/** Leaves the application as a fresh install has it: a visitor. */
	final void clearLoginState() {
		app.setUserProfile(new User());
		app.setUserType("visitor");
	}

	public void OnAbout(View paramView) {
		Intent localIntent = new Intent(this, AboutActivity.class);
		MainActivity localMainActivity = this.app.getMainActivity();
		// The about screen runs under the SUB_YOUYUAN id.
		localMainActivity.showActivity(MainActivity.SUB_YOUYUAN, localIntent);
		// The new screen is already in the container when this activity is destroyed, and the
		// pending entry keeps its launch intent so the screen can be built again.
		localMainActivity.removeActivity(this.tag);
		app.mainActivity.pendingTabs.add(new NamedIntent(this.tag, this.launchIntent));
	}
	
	/**
	 * 意见反馈
	 */
	public void unmengFeedback(View paramView) {
		com.feedback.FeedbackService.openFeedback(this);
	}

	public void logout(View paramView) {
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
		localBuilder.setTitle(resources.getString(R.string.KindReminder));
		localBuilder.setIcon(R.drawable.ic_menu_help);
		localBuilder.setMessage(resources.getString(R.string.confirmUnrigster));
		localBuilder.setPositiveButton(resources.getString(R.string.Confirm), new LogoutListener(this));
		// Cancel passes no listener, so it only dismisses the dialog.
		localBuilder.setNegativeButton(resources.getString(android.R.string.cancel), null);
		localBuilder.create().show();
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.more);
		// A copy of the launch intent is kept so the navigation handlers can hand it to
		// pendingTabs after this activity is destroyed.
		this.launchIntent = new Intent(getIntent());
	}
	
	public void onOfficialWeibo(View paramView) {
		Intent intent = new Intent(this,WebActivity.class);
		// WebActivity starts as an ordinary activity outside the group, with the page address
		// under the "URL" extra.
		intent.putExtra("URL", "http://weibo.com/exampleapp");
		this.startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}

	/**
	 * 根据已安装的客户端列出分享方式
	 */
	public void onSNSShare(View paramView) {
		try {
			HashMap<String, String> shot_cut_str = new HashMap<String, String>();
			// Each installed client adds its label and a comma, and SMS always comes last, so the
			// split gives one to four items. With only the first client installed, the list has
			// two items: that client, then SMS.
			String list = "";
			list += (AppInstallChecker.isAppInstalled(this, "com.sina.weibo") ? "新浪微博,"
					: "");
			list += (AppInstallChecker.isAppInstalled(this, "com.tencent.WBlog") ? "腾讯微博,"
					: "");
			list += (AppInstallChecker.isAppInstalled(this, "com.renren.mobile.android") ? "人人,"
					: "");
			list += "短信";
			// The listener gets the same array the dialog shows, so a clicked position maps to its
			// label.
			final String[] actions = list.split(",");
			//显示媒体
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(this)
					.setTitle("选择分享方式").setItems(actions, new ShareTargetListener(this,actions));
			localBuilder.show();
		} catch (Exception e) {
			// Any failure while checking clients or building the dialog is printed, and no dialog
			// is shown.
			e.printStackTrace();
		}
	}

	public void showProfile(View paramView) {
		// Visitors are sent to LoginActivity as a standalone activity. Signed-in users get the
		// profile inside the group, following the same show, remove and record order as the other
		// in-group handlers.
		if (this.app.getUserType().equals("visitor")) {
			Toast.makeText(this, "亲，麻烦注册一下先！",Toast.LENGTH_LONG).show();
			Intent localIntent1 = new Intent(this, LoginActivity.class);
			startActivity(localIntent1);
		} else {
			Intent localIntent2 = new Intent(this, UserActivity.class);
			MainActivity localMainActivity = this.app.getMainActivity();
			localMainActivity.showActivity(MainActivity.SUB_USER, localIntent2);
			localMainActivity.removeActivity(this.tag);
			app.mainActivity.pendingTabs.add(new NamedIntent(this.tag,this.launchIntent));
		}
	}

	/** The Weibo account screen, shown inside the group as showProfile shows the profile. */
	public void showWeiboAccount(View paramView) {
		MainActivity localMainActivity = this.app.getMainActivity();
		localMainActivity.showActivity(MainActivity.SUB_WEIBO_ACCOUNT, new Intent(this, WeiboAccountActivity.class));
		localMainActivity.removeActivity(this.tag);
		app.mainActivity.pendingTabs.add(new NamedIntent(this.tag, this.launchIntent));
	}
	
}
