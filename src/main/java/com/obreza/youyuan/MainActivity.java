/*
 * Hosts the app's screens as child activities inside one window. Each child is started by a string
 * id through the LocalActivityManager, and showActivity swaps its decor view into the content
 * container with slide animations. The bottom tabs are text views whose clicks all go to one
 * shared listener, while selectTab only repaints the tab text and icons. Child screens that
 * replace themselves with a sub-screen record their id and launch intent in pendingTabs.
 * collectActivityIds and removeActivities later destroy those children plus the current one and
 * empty the list.
 */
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
	/**
	 * Index of the highlighted tab; stays -1 until selectTab runs with an index inside the tab
	 * count.
	 */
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

	/**
	 * Both icon arrays are indexed by tab position, so the tab bar may hold at most four tabs;
	 * selectTab reads one entry per child, and a fifth child would go past the end.
	 */
	int[] selectedIcons = { R.drawable.ic_activity_hovered, R.drawable.ic_create_hovered, R.drawable.ic_friends_hovered, R.drawable.ic_more_hovered };
	int[] normalIcons = { R.drawable.ic_activity, R.drawable.ic_create, R.drawable.ic_friends, R.drawable.ic_more };
	/**
	 * Raw list of NamedIntent entries. A child adds one for itself after removing its own
	 * activity, so its id and a copy of its launch intent outlive the destroyed activity.
	 */
	public final ArrayList pendingTabs = new ArrayList<>();

	/**
	 * Gathers the ids to tear down: the names of entries whose visible flag is false, then always
	 * the current child's id last. For example, one hidden MoreActivity entry while the profile
	 * screen is shown gives [MoreActivity's id, the SUB_USER id].
	 */
	final List collectActivityIds() {
		ArrayList ids = new ArrayList();
		Iterator iterator = this.pendingTabs.iterator();
		while (true) {
			if (!iterator.hasNext()) {
				ids.add(getLocalActivityManager().getCurrentId());
				return ids;
			}
			NamedIntent namedIntent = (NamedIntent) iterator.next();
			if (namedIntent.visible)
				continue;
			ids.add(namedIntent.name);
		}
	}

	/**
	 * 销毁指定的子Activity，并从LocalActivityManager的内部记录中移除
	 */
	public final void removeActivity(String id) {
		getLocalActivityManager().destroyActivity(id, true);
		try {
			// After destroyActivity, the record is also dropped from the manager's private
			// mActivities map and mActivityArray list through reflection, so neither keeps an
			// entry under this id when it is started again.
			Field activitiesField = getLocalActivityManager().getClass().getDeclaredField("mActivities");
			activitiesField.setAccessible(true);
			Map activities = (Map) activitiesField.get(getLocalActivityManager());
			Object record = activities.remove(id);
			Field activityArrayField = getLocalActivityManager().getClass().getDeclaredField("mActivityArray");
			activityArrayField.setAccessible(true);
			((ArrayList) activityArrayField.get(getLocalActivityManager())).remove(record);
		} catch (Exception e) {
			// Any reflection failure is only printed; the activity has already been destroyed by
			// the call above.
			e.printStackTrace();
		}
	}

	/**
	 * Destroys every id in the list, such as the list from collectActivityIds, then empties
	 * pendingTabs even for ids that had no entry there; an empty list only clears it.
	 */
	final void removeActivities(List ids) {
		Iterator iterator = ids.iterator();
		while (true) {
			if (!iterator.hasNext()) {
				this.pendingTabs.clear();
				return;
			}
			removeActivity((String) iterator.next());
		}
	}

	@Override
	public void onBackPressed() {
		//调用子Activty的处理方法
		Activity activity = getLocalActivityManager().getCurrentActivity();
		// With no current child the press is dropped, so the group itself does not finish.
		if (activity != null)
			activity.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		/* 去掉标题栏 */
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which this call order keeps;
		// requesting afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.d(tag, "MainActivity onCreate");
		setProgressBarVisibility(true);
		setContentView(R.layout.main);
		ActivityTracker.updateConfig(this);
		resources = getResources();
		application = (YouYuanApplication) getApplication();
		final Intent intent = getIntent();
		// Registered before any child is started, because children fetch this instance from the
		// application to navigate.
		application.setMainActivity(this);//保存全局中以便以后访问
		localActivityManager = getLocalActivityManager();
		
		progressLayout = (LinearLayout) findViewById(R.id.progressCache);
		titleView = (TextView) findViewById(R.id.titleProgress);
		titleView.setText(this.getResources().getString(R.string.Loading));

		tabImageGroup = (ViewGroup) findViewById(R.id.tabImages);

		ImageView closeButton = (ImageView) findViewById(R.id.close);
		closeButton.setOnClickListener(new CloseButtonListener(this));
		contentContainer = (ViewGroup) findViewById(R.id.mainGroupLayout);
		tabRadioGroup = (ViewGroup) findViewById(R.id.main_radio);

		// Every child of the tab bar is cast to TextView, so another view type there would fail
		// the cast.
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
		// A turnto extra opens a sub-screen directly and no tab is clicked, so a value matching
		// neither name leaves the container empty; without the extra the first tab is clicked to
		// load the default screen.
		if(intent.hasExtra("com.obreza.youyuan.turnto")){//根据传入的turnto参数跳转到相应的界面
			String turnto = intent.getStringExtra("com.obreza.youyuan.turnto");
			if(turnto.equalsIgnoreCase(PartyDetailActivity.class.getSimpleName())){
				// A missing party id defaults to 0; it is passed on as a string, so 42 becomes
				// "42".
				Long partyId = intent.getLongExtra("com.obreza.youyuan.party_id", 0L);
				Intent partyIntent = new Intent(this, PartyDetailActivity.class); 
				partyIntent.putExtra("com.obreza.youyuan.party_id", String.valueOf(partyId));
				showActivity(PartyDetailActivity.class.getSimpleName(), partyIntent);
			}else if(turnto.equalsIgnoreCase(EditUserinfoActivity.class.getSimpleName())){
				Toast.makeText(MainActivity.this, "建议您尽快完善个人资料和头像，以便周围的好友认识你", Toast.LENGTH_LONG).show();

				Intent editIntent = new Intent(this, EditUserinfoActivity.class);
				showActivity(EditUserinfoActivity.class.getSimpleName(), editIntent);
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
			// The flag key carries the version name, so the help screen shows on the first resume
			// after each install or version change; the default true covers a key never written.
			// Since onPostResume runs on every resume, the flag is written false right after the
			// help screen starts, so it does not show again.
			if (Boolean.valueOf(settings.getBoolean("first_login_flag" + packageInfo.versionName, true))) {
				Intent helpIntent = new Intent(this, HelpActivity.class); 
				startActivity(helpIntent);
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
	 * Only restyles: the selected text turns white with its hovered icon, and every other tab gets
	 * the gray background, gray text and normal icon. It starts no activity, and an out-of-range
	 * index marks every tab unselected and leaves selectedTabIndex as it was.
	 */
	public final void selectTab(int index) {
		for (int i = 0; i < this.tabRadioGroup.getChildCount(); i++) {
			TextView tabText = (TextView) this.tabRadioGroup.getChildAt(i);
			if (i == index) {
				//先改按钮的颜色
				tabText.setTextColor(0xFFFFFFFF);
				this.selectedTabIndex = i;
				//改图标为选中后的图标
				ImageView tabImage = (ImageView) this.tabImageGroup.getChildAt(i);
				tabImage.setImageResource(this.selectedIcons[i]);
				continue;
			}
			tabText.setBackgroundResource(R.drawable.home_btn_bg_gray);
			tabText.setTextColor(0xFFAAAAAA);
			ImageView tabImage = (ImageView) this.tabImageGroup.getChildAt(i);
			tabImage.setImageResource(this.normalIcons[i]);
		}
	}

	public final void showActivity(String id, Intent intent) {
		// Starts or resumes the child registered under this id; a null window gives no view.
		Window window = getLocalActivityManager().startActivity(id, intent);
		View view = null;
		if (window != null)
			//得到该窗口的顶层视图
			view = window.getDecorView();
		int count = this.contentContainer.getChildCount();
		// The previous view gets its slide-out animation before the container is emptied.
		if (count > 0) {
			View oldView = this.contentContainer.getChildAt(count - 1);
			//设置将老的布局向左自动消失的动画
			oldView.startAnimation(this.application.slideLeftOutAnim);
		}
		/*－－－－－－－－以下操作是将新的内容视图显示出来－－－－－－－－*/
		//移除所有子元素
		this.contentContainer.removeAllViews();
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		//重新加载新父容器的的子布局
		this.contentContainer.addView(view, layoutParams);
		// These focus settings let the new content take touch focus, while its own descendants
		// still get focus first.
		if (view != null) {
			//重新设置显示
			view.setVisibility(View.VISIBLE);
			//设置view视图的显示动画
			view.startAnimation(application.slideRightInAnim);
			//设置view的获得焦点的类型
			view.setFocusableInTouchMode(true);
			//设置子视图在获得焦点的布局类型
			((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}
	}

}
