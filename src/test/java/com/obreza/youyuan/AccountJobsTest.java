/*
 * Robolectric tests that drive the app from its first screen against the running BackendServer,
 * using HostRunner's helpers for starting, opening and waiting on activities. Each test builds its
 * own accounts under distinct names and presses views by their text or id. It then checks the
 * started intents, the application's user and the youyuan_config preferences. The small helpers
 * here wrap steps the tests repeat: pressing by text, skipping the first-run help screen, opening
 * the More tab, confirming a dialog and answering a Weibo sign-in.
 */
package com.obreza.youyuan;

import static com.obreza.youyuan.HostRunner.app;
import static com.obreza.youyuan.HostRunner.current;
import static com.obreza.youyuan.HostRunner.post;
import static com.obreza.youyuan.HostRunner.register;
import static com.obreza.youyuan.HostRunner.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.obreza.youyuan.model.User;
import com.obreza.youyuan.service.CheckNotificationService;
import com.obreza.youyuan.utility.YouYuanApplication;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Start-up, accounts and the More tab, each job from the app's start. */
@RunWith(HostRunner.class)
public class AccountJobsTest {

    static void click(Activity a, String text) {
        // Finds the view by its text anywhere in the window and presses it, then runs
        // HostRunner.settle before the caller checks anything.
        withText(a.getWindow().getDecorView(), text).performClick();
        HostRunner.settle();
    }

    /** The next started activity that is not the first-run help. */
    static Intent next() {
        Intent i = HostRunner.waitForStart(10000);
        // The help screen appears on a version's first run, so one help start is skipped and the
        // start after it is returned. A second help start in a row would be returned as is.
        return i.getComponent() != null && i.getComponent().getClassName().endsWith("HelpActivity")
                ? HostRunner.waitForStart(10000) : i;
    }

    static MoreActivity moreTab(MainActivity main) {
        main.findViewById(R.id.tab_more).performClick();
        HostRunner.settle();
        // Casts whatever screen main shows after the press, so any other screen fails with
        // ClassCastException.
        return (MoreActivity) current(main);
    }

    static void confirm() {
        // Presses the positive button of the most recent dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HostRunner.settle();
    }

    /** The Weibo page answers at once: the callback reaches the singleTop WeiboActivity as the OS delivers it. */
    static void authorize(Intent weibo) {
        org.robolectric.android.controller.ActivityController<WeiboActivity> c =
                Robolectric.buildActivity(WeiboActivity.class, weibo).setup();
        // The "URL" extra given to WeiboActivity comes back as the data of a VIEW intent, and the
        // activity must finish on receiving it.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(weibo.getStringExtra("URL"))));
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void startLandsOnLoginOrMainWithTheSavedUser() {
        // A fresh install lands on login as a visitor, with both cache folders created.
        assertTrue(HostRunner.start() instanceof LoginActivity);
        YouYuanApplication app = app();
        assertEquals("visitor", app.getUserType());
        assertTrue(new File(app.weiboCachePath).isDirectory() && new File(app.regCachePath).isDirectory());
        // A saved name and id are all a registered login needs at start; the text "77" is read
        // back as the number 77.
        app.getSharedPreferences("youyuan_config", 0).edit().putString("username", "saved")
                .putString("userId", "77").commit();
        app.onCreate(); // the process starts again with the saved config
        assertEquals("regUser", app.getUserType());
        assertTrue(HostRunner.start() instanceof MainActivity);
        assertEquals(77L, app.getUserProfile().getUserId().longValue());
        // a saved Weibo user whose token is gone starts as a visitor, and a location fix is taken
        app.getSharedPreferences("youyuan_config", 0).edit().putString("weiboId", "1001").commit();
        app.onCreate();
        assertEquals("visitor", app.getUserType());
        HostRunner.giveLocation(38.5, 106.2);
    }

    // back on the splash and on the login screen leaves the app
    @Test
    public void backOnTheStartScreensLeavesTheApp() {
        LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Back on the splash finishes it. After waiting past its delay nothing has been started,
        // so the pending move to login was dropped.
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        HostRunner.sleep(2500);
        HostRunner.settle();
        assertNull(shadowOf(app()).getNextStartedActivity());
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Left alone, a second splash starts login and finishes itself.
        LoginActivity login = (LoginActivity) HostRunner.open(HostRunner.waitForStart(15000));
        assertTrue(again.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void logInByMail() throws Exception {
        long id = register("mailer6", "pw");
        LoginActivity login = (LoginActivity) HostRunner.start();
        // The login field gets the address form of the registered name. Success is judged by
        // landing on MainActivity with the same user id.
        login.usernameField.setText("mailer6@example.com");
        login.passwordField.setText("pw");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(id, app().getUserProfile().getUserId().longValue());
        assertEquals("regUser", app().getUserType());
        // login.php answers "portrait": null for an account without one: nothing is saved
        assertNull(app().getSharedPreferences("youyuan_config", 0).getString("portrait", null));
    }

    @Test
    public void registerByMailOpensTheProfileEditor() {
        click(HostRunner.start(), "注册");
        // Each step waits for the next screen's start and opens it explicitly, since Robolectric
        // only records started activities.
        Activity register = HostRunner.open(HostRunner.waitForStart(15000));
        click(register, "邮箱注册");
        RegisterByMailActivity mail = (RegisterByMailActivity) HostRunner.open(HostRunner.waitForStart(15000));
        mail.nameEdit.setText("newmail6");
        mail.emailEdit.setText("newmail6@example.com");
        mail.passwordEdit.setText("pw");
        click(mail, "注册");
        // Registration ends on MainActivity with the profile editor shown inside it.
        MainActivity main = (MainActivity) HostRunner.open(next());
        assertTrue(current(main) instanceof EditUserinfoActivity);
        assertEquals("newmail6", app().getUserProfile().getUsername());
    }

    @Test
    public void registerByMobileThenLogInByNumber() {
        click(HostRunner.start(), "注册");
        click(HostRunner.open(HostRunner.waitForStart(15000)), "手机注册");
        RegisterByMobileActivity mobile = (RegisterByMobileActivity) HostRunner.open(HostRunner.waitForStart(15000));
        mobile.nameEdit.setText("mobile6");
        // An 11-digit number starting with 1, so isTelephone lets it through.
        mobile.phoneEdit.setText("13900000006");
        mobile.passwordEdit.setText("pw");
        mobile.findViewById(R.id.register_via_mobile).performClick();
        MainActivity main = (MainActivity) HostRunner.open(next());
        assertTrue(current(main) instanceof EditUserinfoActivity);
        long id = app().getUserProfile().getUserId();
        // The same account is then reached by logging in with the number instead of the name.
        LoginActivity login = (LoginActivity) HostRunner.open(new Intent(app(), LoginActivity.class));
        login.usernameField.setText("13900000006");
        login.passwordField.setText("pw");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(id, app().getUserProfile().getUserId().longValue());
    }

    @Test
    public void logInWithWeiboRegistersTheAccount() {
        LoginActivity login = (LoginActivity) HostRunner.start();
        login.findViewById(R.id.weiboBtn).performClick();
        Intent weibo = HostRunner.waitForStart(15000);
        authorize(weibo);
        // The Weibo screen's result arrives as RESULT_CANCELED, and login must still go ahead, so
        // the result code does not decide it.
        shadowOf(login).receiveResult(weibo, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("weiboUser", app().getUserType());
        assertEquals(1001L, app().getUserProfile().getWeiboId().longValue());
        // A Weibo login also receives a backend user id.
        assertTrue(app().getUserProfile().getUserId() != User.UNSET_ID);
    }

    @Test
    public void visitorsSeePartiesAndAreSentToLogIn() {
        click(HostRunner.start(), "先随便看看");
        MainActivity main = (MainActivity) HostRunner.open(next());
        assertTrue(current(main) instanceof PartyActivity);
        main.findViewById(R.id.tab_new_party).performClick();
        // A visitor pressing the new-party tab is sent to login, yet MainActivity keeps tab 0 and
        // the party screen.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(current(main) instanceof PartyActivity); // the tab and screen stay
        assertEquals(0, main.selectedTabIndex);
        click(moreTab(main), "个人资料");
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    // a visitor who has seen both lists logs in and sees the account's own
    @Test
    public void signingInShowsTheAccountsLists() throws Exception {
        // Two accounts at the same point, so each is near the other, and a party created with the
        // first as its user.
        long me = register("lists17", "pw"), near = register("near17", "pw");
        post("updateUser.php", "userId", "" + me, "latitude", "38.5", "longitude", "106.2");
        post("updateUser.php", "userId", "" + near, "latitude", "38.5", "longitude", "106.2");
        String party = PartyJobsTest.party(me, "Own17", 38.5, 106.2);
        HostRunner.giveLocation(38.5, 106.2);
        click(HostRunner.start(), "先随便看看");
        MainActivity visitor = (MainActivity) HostRunner.open(next());
        // As a visitor, the party tab at index 1 and the friend tab are loaded before logging in,
        // so both lists first exist for the visitor.
        PartyJobsTest.tab(visitor, 1);
        visitor.findViewById(R.id.tab_friend).performClick();
        HostRunner.settle();
        visitor.findViewById(R.id.tab_new_party).performClick();
        LoginActivity login = (LoginActivity) HostRunner.open(next());
        login.usernameField.setText("lists17");
        login.passwordField.setText("pw");
        login.findViewById(R.id.loginButton).performClick();
        MainActivity main = (MainActivity) HostRunner.open(next());
        // Tab 1 is the "my" category; after login it must hold the account's own party.
        assertTrue(PartyJobsTest.tab(main, 1).pages[1].parties.stream()
                .anyMatch(p -> party.equals(((Map) p).get("party_id"))));
        main.findViewById(R.id.tab_friend).performClick();
        HostRunner.settle();
        List<Object> shown = new ArrayList<>();
        for (Object f : ((FriendActivity) current(main)).friends) shown.add(((Map) f).get("friend_id"));
        // The friend list now belongs to the account: the nearby user is listed and the account
        // itself is not.
        assertTrue(shown.contains("" + near) && !shown.contains("" + me));
    }

    @Test
    public void tabsShowTheirScreensAndBackReturns() throws Exception {
        MainActivity main = HostRunner.signIn("tabs6", "pw");
        // Tab ids and their screens in the same order, checked pairwise.
        int[] tabs = { R.id.tab_party, R.id.tab_new_party, R.id.tab_friend, R.id.tab_more };
        Class<?>[] screens = { PartyActivity.class, NewPartyActivity.class, FriendActivity.class, MoreActivity.class };
        for (int i = 0; i < 4; i++) {
            main.findViewById(tabs[i]).performClick();
            HostRunner.settle();
            assertEquals(screens[i], current(main).getClass());
        }
        click(current(main), "个人资料");
        assertTrue(current(main) instanceof UserActivity);
        main.onBackPressed();
        HostRunner.settle();
        assertTrue(current(main) instanceof MoreActivity);
        // A second back from the More tab asks for confirmation. Confirming finishes MainActivity
        // and kills the process.
        main.onBackPressed();
        confirm();
        assertTrue(main.isFinishing());
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void helpShowsOncePerVersionAndSwipesPageByPage() throws Exception {
        HostRunner.signIn("help6", "pw");
        Intent help = HostRunner.waitForStart(15000);
        HelpActivity page = (HelpActivity) HostRunner.open(help);
        for (int i = 1; i <= 3; i++) {
            long t = SystemClock.uptimeMillis();
            // Each swipe moves 200 pixels left over 40 time units. The page index goes 1, then 2,
            // then stays 2 on the last page, where the third swipe finishes the screen.
            page.viewSwitcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
            page.viewSwitcher.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
            page.viewSwitcher.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
            assertEquals(Math.min(i, 2), page.currentPage);
        }
        assertTrue(page.isFinishing());
        HostRunner.open(new Intent(app(), MainActivity.class));
        // Opening MainActivity again starts nothing, so help is not shown twice for one version.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void moreTabEntries() throws Exception {
        MainActivity main = HostRunner.signIn("more6", "pw");
        MoreActivity more = moreTab(main);
        click(more, "意见反馈");
        assertTrue(ShadowLog.getLogsForTag("Feedback").stream()
                .anyMatch(l -> l.msg.equals("feedback screen requested by MoreActivity")));
        click(more, "官方微博");
        Intent web = next();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertNotNull(web.getStringExtra("URL"));
        // With the Weibo client installed, the share dialog offers it first of two items. Item 1
        // opens an SMS with an empty address.
        shadowOf(app().getPackageManager()).installPackage(new android.content.pm.PackageInfo() {
            { packageName = "com.sina.weibo"; }
        });
        click(more, "推荐给朋友");
        ShadowAlertDialog share = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("新浪微博", share.getItems()[0].toString());
        assertEquals(2, share.getItems().length);
        share.clickOnItem(1);
        Intent sms = next();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:", sms.getDataString());
        click(more, "关于有缘");
        assertEquals("1.0", ((AboutActivity) current(main)).versionView.getText().toString());
    }

    @Test
    public void logOutLeavesAVisitor() throws Exception {
        MainActivity main = HostRunner.signIn("logout6", "pw");
        main.findViewById(R.id.tab_friend).performClick(); // the people and party lists are loaded
        HostRunner.settle();
        // Visiting the friend tab fills the application's item and tab caches, which logout must
        // clear.
        assertNotNull(app().getItems());
        assertNotNull(app().getTab(0));
        click(moreTab(main), "注销");
        confirm();
        assertNull(app().getItems()); // the next account starts with none of them
        assertNull(app().getTab(0));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("visitor", app().getUserType());
        assertEquals(User.UNSET_ID, app().getUserProfile().getUserId());
        // The saved id is removed, so the next start lands on login again.
        assertNull(app().getSharedPreferences("youyuan_config", 0).getString("userId", null));
        main.findViewById(R.id.tab_new_party).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        shadowOf(app()).clearNextStartedActivities();
        assertTrue(HostRunner.start() instanceof LoginActivity);
    }

    @Test
    public void linkAndUnlinkWeiboForAMember() throws Exception {
        MainActivity main = HostRunner.signIn("link6", "pw");
        click(moreTab(main), "帐号管理");
        WeiboAccountActivity account = (WeiboAccountActivity) current(main);
        assertEquals("绑定新帐号", account.statusTextView.getText().toString());
        account.weiboTextView.performClick();
        Intent weibo = next();
        authorize(weibo);
        // Delivered with request code 4200 and RESULT_CANCELED, the result must still switch the
        // status to linked.
        account.onActivityResult(4200, Activity.RESULT_CANCELED, null);
        assertEquals("解除绑定", account.statusTextView.getText().toString());
        account.weiboTextView.performClick();
        confirm();
        assertEquals("绑定新帐号", account.statusTextView.getText().toString());
        assertEquals("已解除绑定", ShadowToast.getTextOfLatestToast());
        // Unlinking drops the saved token but keeps the member's name, and the same screen can
        // then link again.
        assertNull(app().getSharedPreferences("youyuan_config", 0).getString("Token", null));
        assertEquals("link6", app().getSharedPreferences("youyuan_config", 0).getString("username", null));
        account.weiboTextView.performClick(); // links again
        authorize(next());
        account.onActivityResult(4200, Activity.RESULT_CANCELED, null);
        assertEquals("解除绑定", account.statusTextView.getText().toString());
        main.onBackPressed();
        HostRunner.settle();
        assertTrue(current(main) instanceof MoreActivity);
    }

    @Test
    public void invitationNotificationOpensTheParty() throws Exception {
        long organizer = register("host6", "pw");
        HostRunner.signIn("guest6", "pw");
        // Signing in starts the notification service; its intent is reused to run the service
        // explicitly.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(CheckNotificationService.class.getName(), started.getComponent().getClassName());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (String id : new String[] { "6006", "6007" }) { // a newer invitation opens its own party
            post("create_party.php", "id", id, "title", "Picnic", "userId", String.valueOf(organizer),
                    "begin_time", "2030-05-01 9:5:0", "end_time", "2030-05-01 18:30:0",
                    "youyuanUsers", String.valueOf(app().getUserProfile().getUserId()), "poi_name", "Park",
                    "address", "Road 1", "latitude", "39.9", "longitude", "116.4", "gId", "g" + id);
            // The notification is compared by reference, so the wait ends only when a new
            // notification object has been posted under the same id.
            Notification before = shadowOf(nm).getNotification(40000);
            ServiceController<CheckNotificationService> service =
                    Robolectric.buildService(CheckNotificationService.class, started).create().startCommand(0, 1);
            HostRunner.waitFor(() -> shadowOf(nm).getNotification(40000) != before, 20000);
            service.destroy();
            Notification n = shadowOf(nm).getNotification(40000);
            assertEquals("1个活动邀请", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            MainActivity party = (MainActivity) HostRunner.open(tap);
            assertTrue(current(party) instanceof PartyDetailActivity);
            // The tap opens MainActivity with the party detail on top, for exactly this round's
            // party id.
            assertEquals(id, current(party).getIntent().getStringExtra("com.obreza.youyuan.party_id"));
        }
    }

    @Test
    public void locationFixIsUploaded() throws Exception {
        HostRunner.signIn("where6", "pw");
        String me = String.valueOf(app().getUserProfile().getUserId());
        HostRunner.giveLocation(31.23, 121.47);
        // Asked from the same point with userId 0, the backend lists this user first at distance
        // 0, which shows the location reached it.
        JSONArray near = post("queryOnlineUser.php", "userId", "0", "latitude", "31.23", "longitude", "121.47")
                .getJSONArray("results");
        JSONObject first = near.getJSONObject(0);
        assertEquals(me, first.getString("userId"));
        assertEquals(0, first.getInt("distance"));
    }

    @Test
    public void handledExceptionReachesTheBackend() {
        HostRunner.start();
        // Reports are counted first, so the report at index before is the one sent by this test.
        int before = BackendServer.running.crashReports.size();
        ACRA.getErrorReporter().handleException(new IllegalStateException("crash6"));
        HostRunner.waitFor(() -> BackendServer.running.crashReports.size() > before, 20000);
        Map<String, String> report = BackendServer.running.crashReports.get(before);
        // Its STACK_TRACE field carries the thrown exception's message.
        assertTrue(report.get("STACK_TRACE").contains("crash6"));
    }
}
