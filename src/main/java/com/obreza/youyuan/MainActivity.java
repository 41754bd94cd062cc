package com.obreza.youyuan;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.ActivityTracker;
import com.obreza.youyuan.service.CheckNotificationService;
import com.obreza.youyuan.utility.NetworkState;
import com.obreza.youyuan.utility.YouYuanApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainActivity extends ActivityGroup {
	final String tag = MainActivity.class.getSimpleName();

	boolean hasLoaded = false;

	TextView titleView;
	LinearLayout progressLayout;

	Resources resources;
	ViewGroup tabImageGroup;
	ViewGroup tabRadioGroup;
	int selectedTabIndex = -1;
	static final String TAB_YOUYUAN = YouYuanActivity.class.getSimpleName();
	public static final String TAB_PARTY = PartyActivity.class.getSimpleName();
	public static final String TAB_NEW_PARTY = NewPartyActivity.class.getSimpleName();
	public static final String TAB_FRIEND = FriendActivity.class.getSimpleName();
	public static final String TAB_MORE = MoreActivity.class.getSimpleName();

	// 子界面
	public static final String SUB_YOUYUAN = YouYuanActivity.class.getSimpleName();
	public static final String SUB_WEIBO_ACCOUNT = WeiboAccountActivity.class.getSimpleName();
	public static final String SUB_USER = UserActivity.class.getSimpleName();
	public static final String SUB_EDIT_USERINFO = EditUserinfoActivity.class.getSimpleName();
	public static final String SUB_PARTY_DETAIL = PartyDetailActivity.class.getSimpleName();
	public static final String SUB_ATTENDEE = AttendeeActivity.class.getSimpleName();
	public static final String SUB_MAIN = MainActivity.class.getSimpleName();
	public static final String SUB_FRIEND_DETAIL = FriendDetailActivity.class.getSimpleName();
	public static final String SUB_USER_PARTY_LIST = UserPartyListActivity.class.getSimpleName();

	YouYuanApplication application;
	ViewGroup contentContainer;
	LocalActivityManager localActivityManager;

	int[] selectedIcons = { R.drawable.ic_activity_hovered, R.drawable.ic_create_hovered, R.drawable.ic_friends_hovered, R.drawable.ic_more_hovered };
	int[] normalIcons = { R.drawable.ic_activity, R.drawable.ic_create, R.drawable.ic_friends, R.drawable.ic_more };
	public final ArrayList pendingTabs = new ArrayList<>();

	/**
	 * Returns the ids of queued tabs whose visible flag is false, then the current child id last.
	 * The last entry may be null if no child has been started yet.
	 */
	final List collectActivityIds() {
		ArrayList localArrayList = new ArrayList();
		Iterator localIterator = this.pendingTabs.iterator();
		while (true) {
			if (!localIterator.hasNext()) {
				String str = getLocalActivityManager().getCurrentId();
				localArrayList.add(str);
				return localArrayList;
			}
			NamedIntent localNamedIntent = (NamedIntent) localIterator.next();
			if (localNamedIntent.visible)
				continue;
			localArrayList.add(localNamedIntent.name);
		}
	}

	/**
	 * 销毁指定的子Activity，并从LocalActivityManager的内部记录中移除
	 */
	public final void removeActivity(String paramString) {
		// LocalActivityManager keeps destroyed entries in its private mActivities map and
		// mActivityArray list. They are dropped by reflection so the same id can later start a
		// fresh activity.
		getLocalActivityManager().destroyActivity(paramString, true);
		try {
			Field localField1 = getLocalActivityManager().getClass().getDeclaredField("mActivities");
			localField1.setAccessible(true);
			Map localMap = (Map) localField1.get(getLocalActivityManager());
			Object localRecord = localMap.remove(paramString);
			Field localField2 = getLocalActivityManager().getClass().getDeclaredField("mActivityArray");
			localField2.setAccessible(true);
			((ArrayList) localField2.get(getLocalActivityManager())).remove(localRecord);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * pendingTabs is cleared even when a removal inside the loop failed and was only logged.
	 */
	final void removeActivities(List paramList) {
		Iterator localIterator = paramList.iterator();
		while (true) {
			if (!localIterator.hasNext()) {
				this.pendingTabs.clear();
				return;
			}
			String str = (String) localIterator.next();
			removeActivity(str);
		}
	}

	/**
	 * Back goes only to the current child. super is not called, so back does nothing here when no
	 * child is running.
	 */
	@Override
	public void onBackPressed() {
		//调用子Activty的处理方法
		Activity activity = getLocalActivityManager().getCurrentActivity();
		if (activity != null)
			activity.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		/* 去掉标题栏 */
		super.onCreate(savedInstanceState);
		// This must run before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.d(tag, "MainActivity onCreate");
		setProgressBarVisibility(true);
		setContentView(R.layout.main);
		ActivityTracker.updateConfig(this);
		resources = getResources();
		application = (YouYuanApplication) getApplication();
		final Intent intent = getIntent();
		// Children reach this group through the application, so it is registered before any child
		// is started.
		application.setMainActivity(this);//保存全局中以便以后访问
		localActivityManager = getLocalActivityManager();
		
		progressLayout = (LinearLayout) findViewById(R.id.progressCache);
		titleView = (TextView) findViewById(R.id.titleProgress);
		titleView.setText(this.getResources().getString(R.string.Loading));

		tabImageGroup = (ViewGroup) findViewById(R.id.tabImages);

		ImageView localImageView = (ImageView) findViewById(R.id.close);
		localImageView.setOnClickListener(new CloseButtonListener(this));
		contentContainer = (ViewGroup) findViewById(R.id.mainGroupLayout);
		tabRadioGroup = (ViewGroup) findViewById(R.id.main_radio);

		// Each child of main_radio must be a TextView. Its index is the tab index used by
		// selectTab.
		for (int i = 0; i < this.tabRadioGroup.getChildCount(); i++) {
			TextView tv = (TextView) this.tabRadioGroup.getChildAt(i);
			tv.setOnClickListener(tabClickListener);
		}

		//如果网络没有连接时
		if (application.getCurrentNetworkState() == NetworkState.OFFLINE) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(resources.getString(R.string.KindReminder));
			builder.setMessage(resources.getString(R.string.NoNetwork));
			builder.setPositiveButton(resources.getString(R.string.setNetwork), new WirelessSettingsListener(this));
			builder.setNegativeButton(resources.getString(R.string.offlineView), new OfflineModeListener(this));
			builder.create().show();
		}
		//启动后台通知服务
		startService(new Intent(this, CheckNotificationService.class));
		// With a turnto extra, the first tab is never clicked. A value matching neither class name
		// leaves the content area empty.
		if(intent.hasExtra("com.obreza.youyuan.turnto")){//根据传入的turnto参数跳转到相应的界面
			String turnto = intent.getStringExtra("com.obreza.youyuan.turnto");
			if(turnto.equalsIgnoreCase(PartyDetailActivity.class.getSimpleName())){
				// A missing id arrives as 0. It is forwarded as a String, for example 42L becomes
				// "42".
				Long partyId = intent.getLongExtra("com.obreza.youyuan.party_id", 0L);
				Intent logoutIntent = new Intent(this, PartyDetailActivity.class); 
				logoutIntent.putExtra("com.obreza.youyuan.party_id", String.valueOf(partyId));
				showActivity(PartyDetailActivity.class.getSimpleName(), logoutIntent);
			}else if(turnto.equalsIgnoreCase(EditUserinfoActivity.class.getSimpleName())){
				Toast.makeText(MainActivity.this, "建议您尽快完善个人资料和头像，以便周围的好友认识你", Toast.LENGTH_LONG).show();

				Intent logoutIntent = new Intent(this, EditUserinfoActivity.class);
				showActivity(EditUserinfoActivity.class.getSimpleName(), logoutIntent);
			}
		}else{
			//选择默认的
			((TextView) this.tabRadioGroup.getChildAt(0)).performClick();
		}
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		PackageManager packageManager = getPackageManager();
		try {
			SharedPreferences settings = getSharedPreferences("config", Context.MODE_PRIVATE);
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			// The key includes versionName, for example "first_login_flag1.2", so the help screen
			// shows once per installed version. It is not shown on every resume.
			if (Boolean.valueOf(settings.getBoolean("first_login_flag" + packageInfo.versionName, true))) {
				Intent logoutIntent = new Intent(this, HelpActivity.class); 
				startActivity(logoutIntent);
				overridePendingTransition(R.anim.slide_left_out, R.anim.slide_right_in);
				SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
				editor.putBoolean("first_login_flag" + packageInfo.versionName, false);
				editor.commit();
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击每个TAB的监听器
	 */
	View.OnClickListener tabClickListener = new TabClickListener(this);

	/**
	 * The index must be valid for tabRadioGroup, tabImageGroup and both four-entry icon arrays. A
	 * fifth tab would overrun the arrays.
	 */
	public final void selectTab(int paramInt) {
		for (int i = 0; i < this.tabRadioGroup.getChildCount(); i++) {
			TextView localTextView = (TextView) this.tabRadioGroup.getChildAt(i);
			if (i == paramInt) {
				//先改按钮的颜色
				localTextView.setTextColor(0xFFFFFFFF);
				this.selectedTabIndex = i;
				//改图标为选中后的图标
				ImageView localImageView2 = (ImageView) this.tabImageGroup.getChildAt(i);
				localImageView2.setImageResource(this.selectedIcons[i]);
				continue;
			}
			// Only unselected tabs get the gray background. The selected tab keeps whatever
			// background it already had.
			localTextView.setBackgroundResource(R.drawable.home_btn_bg_gray);
			localTextView.setTextColor(0xFFAAAAAA);
			ImageView localImageView1 = (ImageView) this.tabImageGroup.getChildAt(i);
			localImageView1.setImageResource(this.normalIcons[i]);
		}
	}

	public final void showActivity(String paramString, Intent paramIntent) {
		// Starting an id that is already running may reuse that activity rather than create a new
		// one.
		Window localWindow = getLocalActivityManager().startActivity(paramString, paramIntent);
		View localView = null;
		if (localWindow != null)
			//得到该窗口的顶层视图
			localView = localWindow.getDecorView();
		int i = this.contentContainer.getChildCount();
		if (i > 0) {
			// The outgoing view starts its slide-out animation and is then removed at once by
			// removeAllViews.
			View localView2 = this.contentContainer.getChildAt(-1 + this.contentContainer.getChildCount());
			Animation localAnimation = this.application.slideLeftOutAnim;
			//设置将老的布局向左自动消失的动画
			localView2.startAnimation(localAnimation);
		}
		/*－－－－－－－－以下操作是将新的内容视图显示出来－－－－－－－－*/
		//移除所有子元素
		this.contentContainer.removeAllViews();
		// -1 is MATCH_PARENT for both width and height.
		ViewGroup.LayoutParams localLayoutParams = new ViewGroup.LayoutParams(-1, -1);
		//重新加载新父容器的的子布局
		this.contentContainer.addView(localView, localLayoutParams);
		if (localView != null) {
			//重新设置显示
			localView.setVisibility(0);
			//设置view视图的显示动画
			localView.startAnimation(application.slideRightInAnim);
			//设置view的获得焦点的类型
			localView.setFocusableInTouchMode(true);
			//设置子视图在获得焦点的布局类型
			((ViewGroup) localView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}
	}

}
