/*
 * Exercises the nearby-users list, user profiles and the profile editor end to end through
 * HostRunner, which drives the app's activities and posts directly to the server's PHP endpoints.
 * Each test first seeds the server with users (and sometimes parties) at its own latitude, then
 * signs in, switches tabs on MainActivity and reads the screens that follow. The shared helpers
 * register users, check which picture an ImageView shows, fake crop apps and a media store, and
 * answer activities started for a result. The counter n and prefix U keep every registered name
 * unique.
 */
package com.obreza.youyuan;

import static com.obreza.youyuan.HostRunner.app;
import static com.obreza.youyuan.HostRunner.current;
import static com.obreza.youyuan.HostRunner.post;
import static com.obreza.youyuan.HostRunner.resId;
import static com.obreza.youyuan.HostRunner.withText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obreza.youyuan.utility.AppInstallChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class PeopleJobsTest {
    /**
     * Base-36 nanoTime prefix, so user names registered on the persistent server differ between
     * runs and register.php sees no duplicate usernames.
     */
    static final String U = "pj" + Long.toString(System.nanoTime(), 36);
    /**
     * Incremented by every registration helper; a test reads the name it just made as U + (n - 1).
     */
    static int n;

    /**
     * A solid 20x20 bitmap, so the centre pixel sampled by assertShows is that one colour wherever
     * the picture ends up scaled.
     */
    static Bitmap picture(int color) {
        Bitmap bm = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        return bm;
    }

    /** Another user, registered and located as that user's app does; extra pairs go to updateUser. */
    static String user(double lat, double lng, String... profile) throws Exception {
        // The name takes the next value of n before the call, so the caller can rebuild it as U +
        // (n - 1) right after.
        String name = U + (n++);
        String id = post("register.php", "username", name, "password", "x", "email", name + "@e.x").getString("userId");
        // updateUser.php takes alternating key/value arguments; profile must therefore have an
        // even count, and its pairs follow the location pair in the same request.
        List<String> kv = new ArrayList<>(List.of("userId", id, "latitude", "" + lat, "longitude", "" + lng));
        kv.addAll(List.of(profile));
        post("updateUser.php", kv.toArray(new String[0]));
        return id;
    }

    /** The downloaded (not resource) picture that an image view shows. */
    static Bitmap shown(View view) {
        // Fails early if the view holds a resource drawable (resId other than -1), rather than in
        // the BitmapDrawable cast below.
        assertEquals(-1, resId((ImageView) view));
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    static void assertShows(int color, View view) {
        // Samples only the centre pixel; a scaled or re-encoded picture still keeps its colour
        // there.
        Bitmap bm = shown(view);
        int p = bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2);
        // Tolerates a summed channel drift under 40: a centre pixel of (250, 5, 3) against pure
        // red gives 5 + 5 + 3 = 13 and passes, while blue against red gives 510 and fails. The
        // failure message is the pixel in hex.
        assertTrue(Integer.toHexString(p), Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                + Math.abs(Color.blue(p) - Color.blue(color)) < 40);
    }

    /**
     * Inflates a fresh row from the adapter with no convert view, so it works for any index in the
     * data, even rows that are scrolled off screen.
     */
    static View row(FriendActivity fa, int i) {
        ListView list = fa.friendList;
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void nearbyUsersPageAndComeBack() throws Exception {
        // Ann sits exactly at the signed-in user's location, so her distance reads 0.00km and she
        // sorts first.
        user(45.70, 126.60, "gender", "1", "nickname", "Ann", "signature", "hi there",
                "portrait", app().regCachePath + U + "p.jpg", "bitmap", AppInstallChecker.encodeBitmap(picture(Color.RED)));
        String name = U + (n++);
        // A second user registered with a weibo_id and no password; 0.01 degree of latitude north,
        // about 1.11km, which is the distance asserted for row 1.
        String b = post("register.php", "username", name, "weibo_id", "" + (System.nanoTime() % 900000000L + 1)).getString("userId");
        post("updateUser.php", "userId", b, "latitude", "45.71", "longitude", "126.60");
        // Twenty more users 0.001 degree apart (about 111m each) from 45.72, all farther than Ann
        // and the Weibo user, giving 22 nearby users in all, two more than a first page of 20.
        for (int i = 0; i < 20; i++) user(45.72 + i * 0.001, 126.60);
        // The last of the twenty, at 45.739, is the farthest, so after paging it is expected at
        // index 21.
        String last = U + (n - 1);
        MainActivity main = HostRunner.signIn(U + "me1", "pw");
        HostRunner.giveLocation(45.70, 126.60);
        // Tab index 2 opens the nearby list that current(main) then returns as a FriendActivity.
        main.tabRadioGroup.getChildAt(2).performClick();
        HostRunner.settle();
        FriendActivity fa = current(main);
        assertEquals(20, fa.friends.size());
        // row 0: Ann, female, her portrait, no Weibo icon; row 1: the Weibo user, male default portrait
        View r0 = row(fa, 0), r1 = row(fa, 1);
        assertEquals("Ann", ((TextView) r0.findViewById(R.id.tv_friend_nickname)).getText().toString());
        assertEquals("hi there", ((TextView) r0.findViewById(R.id.tv_friend_signature)).getText().toString());
        assertEquals("0.00km", ((TextView) r0.findViewById(R.id.tv_friend_distance)).getText().toString());
        assertEquals("1.11km", ((TextView) r1.findViewById(R.id.tv_friend_distance)).getText().toString());
        assertEquals(R.drawable.icon_female, resId(r0.findViewById(R.id.iv_gender)));
        assertEquals(R.drawable.icon_male, resId(r1.findViewById(R.id.iv_gender)));
        assertShows(Color.RED, r0.findViewById(R.id.iv_friend_Portrait));
        assertEquals(R.drawable.portrait, resId(r1.findViewById(R.id.iv_friend_Portrait)));
        assertEquals(View.INVISIBLE, r0.findViewById(R.id.iv_weibouser).getVisibility());
        assertEquals(View.VISIBLE, r1.findViewById(R.id.iv_weibouser).getVisibility());
        // the footer loads the next page
        assertEquals(View.VISIBLE, fa.footerView.getVisibility());
        // The footer sits just after the 20 loaded rows, so it is clicked as position 20.
        fa.friendList.performItemClick(fa.footerView, 20, 0);
        HostRunner.settle();
        assertTrue(fa.friends.size() > 21);
        assertEquals(last, ((HashMap) fa.friends.get(21)).get("friend_nickname"));
        int size = fa.friends.size();
        // Scrolls so that position 5 is first; the size and position are recorded to check what is
        // restored after visiting a detail screen.
        fa.friendList.setSelection(5);
        HostRunner.settle();
        int pos = fa.friendList.getFirstVisiblePosition();
        assertEquals(5, pos);
        fa.friendList.performItemClick(row(fa, 6), 6, 0);
        HostRunner.settle();
        FriendDetailActivity detail = current(main);
        detail.onBackButton(null);
        HostRunner.settle();
        FriendActivity back = current(main);
        // Returning from the detail builds a new FriendActivity, yet it must show the same number
        // of rows and the same scroll position, so that state has to come back without reloading
        // page one alone.
        assertNotSame(fa, back);
        assertEquals(size, back.friends.size());
        assertEquals(pos, back.friendList.getFirstVisiblePosition());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void userDetailsFromARow() throws Exception {
        // Bea is the only user seeded at 46.70, so row 0 of the list opened at that location is
        // her.
        String a = user(46.70, 126.60, "gender", "1", "nickname", "Bea", "signature", "sunny",
                "portrait", app().regCachePath + U + "q.jpg", "bitmap", AppInstallChecker.encodeBitmap(picture(Color.BLUE)));
        String aName = U + (n - 1);
        MainActivity main = HostRunner.signIn(U + "me2", "pw");
        HostRunner.giveLocation(46.70, 126.60);
        main.tabRadioGroup.getChildAt(2).performClick();
        HostRunner.settle();
        FriendActivity fa = current(main);
        fa.friendList.performItemClick(row(fa, 0), 0, 0);
        HostRunner.settle();
        FriendDetailActivity detail = current(main);
        assertEquals(aName, text(detail, R.id.tvUsername));
        assertEquals("Bea", text(detail, R.id.tvNickname_content));
        assertEquals("sunny", text(detail, R.id.tvSignature_content));
        assertEquals(R.drawable.icon_female, resId(detail.findViewById(R.id.ivGental)));
        assertShows(Color.BLUE, detail.findViewById(R.id.ivPortrait));
        // a member asking to change the friendship stays here
        shadowOf(app()).clearNextStartedActivities();
        detail.findViewById(R.id.tvChangeFriend).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
        // The button labelled with this text opens UserPartyListActivity for the shown user; the
        // extra defaults to 0 so a missing id fails the comparison.
        withText(detail.getWindow().getDecorView(), "Ta的活动").performClick();
        HostRunner.settle();
        UserPartyListActivity parties = current(main);
        assertEquals(Long.parseLong(a), parties.getIntent().getLongExtra("com.obreza.youyuan.userid", 0));
        // Going back from the party list must land on the detail screen, not on the list.
        parties.onBackPressed();
        HostRunner.settle();
        assertTrue(current(main) instanceof FriendDetailActivity);
    }

    @Test
    public void visitorsPageNearbyUsersAsMembersDoAndAskingForFriendshipAreSentToLogin() throws Exception {
        // Cy plus 21 more users northwards, 22 in all, so a second page exists beyond the first
        // 20.
        user(47.70, 126.60, "nickname", "Cy");
        for (int i = 1; i <= 21; i++) user(47.70 + i * 0.001, 126.60);
        LoginActivity login = (LoginActivity) HostRunner.start();
        login.findViewById(R.id.visitorModeBtn).performClick();
        // Visitor mode reaches MainActivity without signing in; the wait allows up to 15 seconds
        // for that start.
        MainActivity main = (MainActivity) HostRunner.open(HostRunner.waitForStart(15000));
        HostRunner.giveLocation(47.70, 126.60);
        main.tabRadioGroup.getChildAt(2).performClick();
        HostRunner.settle();
        FriendActivity fa = current(main);
        // Clicks the footer at the position right after the loaded rows, whatever their number.
        fa.friendList.performItemClick(fa.footerView, fa.friends.size(), 0);
        HostRunner.settle();
        assertTrue(fa.friends.size() > 20);
        // Every row's friend_id is distinct, so the second page repeats no user already on the
        // first.
        assertEquals(fa.friends.size(), fa.friends.stream().map(f -> ((HashMap) f).get("friend_id")).distinct().count());
        fa.friendList.performItemClick(row(fa, 0), 0, 0);
        HostRunner.settle();
        FriendDetailActivity detail = current(main);
        assertEquals("Cy", text(detail, R.id.tvNickname_content));
        detail.findViewById(R.id.tvChangeFriend).performClick();
        // A visitor asking for friendship is sent to LoginActivity instead of staying on the
        // detail.
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownAndAnotherUsersProfile() throws Exception {
        // Dan has gender 0, which the screens show as male; gender 1 shows as female in the other
        // tests.
        String other = user(48.70, 126.60, "gender", "0", "nickname", "Dan", "signature", "yo",
                "portrait", app().regCachePath + U + "r.jpg", "bitmap", AppInstallChecker.encodeBitmap(picture(Color.GREEN)));
        String otherName = U + (n - 1);
        // A future party organized by Dan at the test's own location, so it shows in the party
        // list opened below.
        post("create_party.php", "id", "" + System.nanoTime() % 1000000000L, "title", "Meet", "userId", other,
                "create_time", "2030-05-01 08:00:00", "category", "0", "begin_time", "2030-05-01 09:05:00",
                "end_time", "2030-05-01 18:30:00", "gId", "", "detail", "d", "latitude", "48.70", "longitude", "126.60",
                "poi_name", "Hall", "address", "Road");
        HostRunner.giveLocation(48.70, 126.60);
        MainActivity main = HostRunner.signIn(U + "me3", "pw");
        String me = app().getUserProfile().getUserId().toString();
        // Sets the signed-in user's profile on the server after sign-in; the profile screen is
        // expected to show these values when opened.
        post("updateUser.php", "userId", me, "gender", "1", "nickname", "Eve", "signature", "mine");
        // the own profile: More, then profile
        main.tabRadioGroup.getChildAt(3).performClick();
        HostRunner.settle();
        withText(current(main).getWindow().getDecorView(), "个人资料").performClick();
        HostRunner.settle();
        UserActivity own = current(main);
        assertEquals(U + "me3", text(own, R.id.tvUsername));
        assertEquals("Eve", text(own, R.id.tvNickname_content));
        assertEquals("mine", text(own, R.id.tvSignature_content));
        assertEquals(R.drawable.icon_female, resId(own.findViewById(R.id.ivGental)));
        // With no portrait stored, a female user gets the female default picture rather than a
        // downloaded one.
        assertEquals(R.drawable.ic_female_portrait, resId(own.findViewById(R.id.ivPortrait)));
        // The edit button is visible on the own profile and, as asserted further on, gone on
        // another user's.
        assertEquals(View.VISIBLE, own.findViewById(R.id.btnEditProfile).getVisibility());
        withText(own.getWindow().getDecorView(), "Ta的活动").performClick();
        HostRunner.settle();
        Activity parties = current(main);
        assertEquals(Long.parseLong(me), parties.getIntent().getLongExtra("com.obreza.youyuan.userid", 0));
        // another user's: a party's organizer, from the party screen
        main.tabRadioGroup.getChildAt(0).performClick();
        HostRunner.settle();
        ListView list = current(main).findViewById(R.id.party_lv);
        // Opens the first party in the list, which at this location is Dan's.
        list.performItemClick(null, 0, 0);
        HostRunner.settle();
        // View id 30000 on the party screen leads to the organizer's profile.
        current(main).findViewById(30000).performClick();
        HostRunner.settle();
        UserActivity theirs = current(main);
        assertEquals(otherName, text(theirs, R.id.tvUsername));
        assertEquals("Dan", text(theirs, R.id.tvNickname_content));
        assertEquals("yo", text(theirs, R.id.tvSignature_content));
        assertEquals(R.drawable.icon_male, resId(theirs.findViewById(R.id.ivGental)));
        assertShows(Color.GREEN, theirs.findViewById(R.id.ivPortrait));
        assertEquals(View.GONE, theirs.findViewById(R.id.btnEditProfile).getVisibility());
        // a user without Weibo, whose weiboId the server may send as null, reads 0
        theirs.parseUser(new JSONObject("{results:[{weiboId:null,portrait:null,gender:0,username:x,nickname:null,signature:null}]}"));
        // parseUser maps a JSON null weiboId to 0, so getWeiboId() returns 0L instead of null.
        assertEquals(0L, theirs.user.getWeiboId().longValue());
    }

    @Test
    public void weiboUserWithoutPortraitGetsHisWeiboPicture() throws Exception {
        // the device holds Weibo credentials, as WeiboActivity leaves them after authorizing; no other
        // test signs in as 1005, so the server has no portrait for it yet in any order of tests
        app().getSharedPreferences("youyuan_config", 0).edit().putString("Token", "weibo-token-1005")
                .putString("Secret", "weibo-secret-1005").commit();
        String name = U + (n++); // another Weibo user without a portrait, organizer of a party nearby
        // This user has a weibo_id and no portrait and organizes the only party at 42.70.
        String other = post("register.php", "username", name, "weibo_id", "" + (System.nanoTime() % 900000000L + 1)).getString("userId");
        post("create_party.php", "id", "" + System.nanoTime() % 1000000000L, "title", "Tea", "userId", other,
                "begin_time", "2030-05-01 09:05:00", "end_time", "2030-05-01 18:30:00",
                "latitude", "42.70", "longitude", "126.60", "poi_name", "Hall", "address", "Road");
        HostRunner.giveLocation(42.70, 126.60);
        LoginActivity login = (LoginActivity) HostRunner.start();
        // Signing in with the stored Weibo credentials; up to 10 seconds are allowed for
        // MainActivity to start.
        login.findViewById(R.id.weiboBtn).performClick();
        MainActivity main = (MainActivity) HostRunner.open(HostRunner.waitForStart(10000));
        String me = app().getUserProfile().getUserId().toString();
        // Right after the Weibo sign-in the server still has no portrait, so it is storing the
        // picture later, not at login, that is checked below.
        assertEquals(JSONObject.NULL, post("queryUser.php", "userId", me).getJSONArray("results").getJSONObject(0).get("portrait"));
        main.tabRadioGroup.getChildAt(3).performClick();
        HostRunner.settle();
        withText(current(main).getWindow().getDecorView(), "个人资料").performClick();
        HostRunner.settle();
        UserActivity own = current(main);
        String path = app().regCachePath + "/" + me + ".jpg";
        // Opening the own profile stores the Weibo picture and saves its path, built as
        // regCachePath + "/" + id + ".jpg", on the server.
        assertEquals(path, post("queryUser.php", "userId", me).getJSONArray("results").getJSONObject(0).getString("portrait"));
        assertEquals(32, shown(own.findViewById(R.id.ivPortrait)).getWidth());   // stubs/www/weibo/1005.png
        main.tabRadioGroup.getChildAt(0).performClick(); // his profile, from his party
        HostRunner.settle();
        ((ListView) current(main).findViewById(R.id.party_lv)).performItemClick(null, 0, 0);
        HostRunner.settle();
        current(main).findViewById(30000).performClick();
        HostRunner.settle();
        assertEquals(name, text(current(main), R.id.tvUsername));
        // Viewing another Weibo user's profile stores no portrait for him; his stays null.
        assertEquals(JSONObject.NULL, post("queryUser.php", "userId", other).getJSONArray("results").getJSONObject(0).get("portrait"));
    }

    /**
     * The action that both the fake crop apps and the editor's crop request use; a crop app
     * answers it with the cropped bitmap in the "data" extra.
     */
    static final String CROP = "com.android.camera.action.CROP";

    /** A crop app installed on the device. */
    static void cropApp(String pkg) {
        // The activity name is pkg + ".Crop", which is the class name later asserted on the crop
        // intent; two calls with different packages give the editor a chooser of two.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Crop";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = pkg;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(CROP).setType("image/*"), info);
    }

    /** The host's media store, which knows one picture: the file. */
    static void gallery(File file) {
        ContentProvider media = new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                // The cursor has one value per row, so a query must project exactly one column;
                // MatrixCursor.addRow rejects a row whose length differs from the column count.
                // Every URI gets the same file path.
                MatrixCursor cursor = new MatrixCursor(columns);
                cursor.addRow(new Object[] { file.getPath() });
                return cursor;
            }
            public Bundle call(String method, String arg, Bundle extras) {   // MediaStore.scanFile
                // Returns a fixed media URI under EXTRA_STREAM for any call, whatever its method
                // or arguments.
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
                return out;
            }
            public String getType(Uri uri) { return "image/jpeg"; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        media.attachInfo(app(), info);
        ShadowContentResolver.registerProviderInternal("media", media);
    }

    /** Answers the activity that the editor started for a result, as the host's app would. */
    static Intent answer(Activity editor, Intent data) {
        // Takes the next pending start-for-result, so calls must match the editor's starts in
        // order; with none pending this throws a NullPointerException.
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, data);
        // Settles so any work the result starts, such as launching the crop, finishes before the
        // caller asserts.
        HostRunner.settle();
        return started;
    }

    static EditUserinfoActivity openEditor(MainActivity main) {
        // Tab 3, then the profile item, then the edit button; current(main) is then the
        // EditUserinfoActivity.
        main.tabRadioGroup.getChildAt(3).performClick();
        HostRunner.settle();
        withText(current(main).getWindow().getDecorView(), "个人资料").performClick();
        HostRunner.settle();
        current(main).findViewById(R.id.btnEditProfile).performClick();
        HostRunner.settle();
        return current(main);
    }

    @Test
    public void editOwnProfileWithGalleryPortrait() throws Exception {
        // One crop app only, so choosing a picture launches it directly with no chooser.
        cropApp("com.example.crop");
        MainActivity main = HostRunner.signIn(U + "me4", "pw");
        String me = app().getUserProfile().getUserId().toString();
        EditUserinfoActivity edit = openEditor(main);
        edit.nicknameEdit.setText("Fay");
        edit.signatureEdit.setText("new sig");
        edit.femaleButton.performClick();
        // portrait: the gallery, then the crop app
        shadowOf(app()).clearNextStartedActivities();
        edit.findViewById(R.id.llUploadPortrait).performClick();
        // Item 1 of the portrait dialog is the gallery (a pick); item 0, used below, is the
        // camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File jpeg = new File(app().getCacheDir(), "gallery.jpg");
        AppInstallChecker.saveBitmap(picture(Color.RED), jpeg);
        Uri media = Uri.parse("content://media/external/images/media/7");
        // The media provider maps the picked content URI to the JPEG, so the crop request gets the
        // file URI, not the content URI.
        gallery(jpeg);
        Intent pick = answer(edit, new Intent().setData(media));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The crop answer carries a magenta bitmap that differs from the red source, proving the
        // portrait comes from the crop result.
        Intent crop = answer(edit, new Intent().putExtra("data", picture(Color.MAGENTA)));
        assertEquals("com.example.crop.Crop", crop.getComponent().getClassName());
        assertEquals(Uri.fromFile(jpeg), crop.getData());
        assertShows(Color.MAGENTA, edit.portraitView);
        // the camera answers with no data: the crop app gets the file that it wrote
        edit.findViewById(R.id.llUploadPortrait).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // A camera answer with no data is accepted: the next start is a crop of edit.imageUri, the
        // file the camera was told to write. That crop is left unanswered, so the magenta portrait
        // stays.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(edit, null).getAction());
        assertEquals(edit.imageUri, shadowOf(edit).getNextStartedActivityForResult().intent.getData());
        edit.findViewById(R.id.save).performClick();
        HostRunner.settle();
        JSONObject saved = post("queryUser.php", "userId", me).getJSONArray("results").getJSONObject(0);
        // Here the portrait path is regCachePath + id + ".jpg" with no separator between them.
        String path = app().regCachePath + me + ".jpg";
        assertEquals("Fay", saved.getString("nickname"));
        assertEquals("new sig", saved.getString("signature"));
        assertEquals(1, saved.getInt("gender"));
        assertEquals(path, saved.getString("portrait"));
        // The saved path is also kept in the youyuan_config preferences under "portrait".
        assertEquals(path, app().getSharedPreferences("youyuan_config", 0).getString("portrait", null));
        // back on the profile, which shows what was saved
        UserActivity profile = current(main);
        assertEquals("Fay", text(profile, R.id.tvNickname_content));
        assertEquals("new sig", text(profile, R.id.tvSignature_content));
        assertEquals(R.drawable.icon_female, resId(profile.findViewById(R.id.ivGental)));
        assertShows(Color.MAGENTA, profile.findViewById(R.id.ivPortrait));
        // the group still destroys the screen that it shows
        main.getLocalActivityManager().dispatchDestroy(true);
        assertTrue(profile.isDestroyed());
    }

    @Test
    public void editorAfterRegistrationRules() throws Exception {
        // Two crop apps, so after the camera the editor shows a chooser between them.
        cropApp("com.example.crop");
        cropApp("com.example.crop2");
        LoginActivity login = (LoginActivity) HostRunner.start();
        login.findViewById(R.id.register).performClick();
        ((RegisterActivity) HostRunner.open(HostRunner.waitForStart(15000))).OnRegisterViaEmail(null);
        RegisterByMailActivity mail = (RegisterByMailActivity) HostRunner.open(HostRunner.waitForStart(15000));
        mail.nameEdit.setText(U + "reg");
        mail.emailEdit.setText(U + "reg@example.com");
        mail.passwordEdit.setText("pw");
        mail.OnRegisterViaEmail(null);
        MainActivity main = (MainActivity) HostRunner.open(HostRunner.waitForStart(15000));
        String me = app().getUserProfile().getUserId().toString();
        // After registration the first screen in MainActivity is the profile editor.
        EditUserinfoActivity edit = current(main);
        // an empty nickname is refused
        edit.nicknameEdit.setText(" ");
        edit.findViewById(R.id.save).performClick();
        HostRunner.settle();
        assertEquals(edit.getString(R.string.input_real_name), ShadowToast.getTextOfLatestToast());
        assertSame(edit, current(main));
        // Registers the media provider; the file is never written in this test.
        gallery(new File(app().getCacheDir(), "none.jpg"));
        // the camera, then a choice of two crop apps: cancelling forgets the photo, choosing starts that app
        shadowOf(app()).clearNextStartedActivities();
        edit.findViewById(R.id.llUploadPortrait).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = answer(edit, new Intent());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent carries an "output" extra, and imageUri holds where the photo goes.
        assertNotNull(camera.getParcelableExtra("output"));
        assertNotNull(edit.imageUri);
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        // Cancelling the crop chooser clears imageUri, so a later save does not use that photo.
        chooser.cancel();
        HostRunner.settle();
        assertNull(edit.imageUri);
        edit.findViewById(R.id.llUploadPortrait).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        answer(edit, new Intent());
        Uri photo = edit.imageUri;
        chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Choosing the second entry starts the second app, and its crop request gets the new
        // photo's URI.
        shadowOf(chooser).clickOnItem(1);
        Intent crop = answer(edit, new Intent().putExtra("data", picture(Color.CYAN)));
        assertEquals("com.example.crop2.Crop", crop.getComponent().getClassName());
        assertEquals(photo, crop.getData());
        edit.nicknameEdit.setText("Gus");
        edit.findViewById(R.id.save).performClick();
        HostRunner.settle();
        // nothing to go back to after registration: the first tab
        assertTrue(current(main) instanceof PartyActivity);
        String path = app().regCachePath + me + ".jpg";
        assertEquals(path, post("queryUser.php", "userId", me).getJSONArray("results").getJSONObject(0).getString("portrait"));
        // editing again without a new picture keeps the portrait
        edit = openEditor(main);
        edit.signatureEdit.setText("later");
        edit.findViewById(R.id.save).performClick();
        HostRunner.settle();
        JSONObject saved = post("queryUser.php", "userId", me).getJSONArray("results").getJSONObject(0);
        assertEquals("later", saved.getString("signature"));
        assertEquals(path, saved.getString("portrait"));
        assertShows(Color.CYAN, current(main).findViewById(R.id.ivPortrait));
    }

    @Test
    public void savedSignatureIsWhatOthersSee() throws Exception {
        String name = U + "sig";
        // HostRunner.register creates the user; the portrait and picture are then set straight on
        // the server.
        String a = String.valueOf(HostRunner.register(name, "pw"));
        String path = app().regCachePath + U + "s.jpg";
        post("updateUser.php", "userId", a, "portrait", path, "bitmap", AppInstallChecker.encodeBitmap(picture(Color.YELLOW)));
        MainActivity main = HostRunner.signIn(name, "pw");
        HostRunner.giveLocation(49.70, 126.60);
        EditUserinfoActivity edit = openEditor(main);
        edit.signatureEdit.setText("seen by all");
        edit.findViewById(R.id.save).performClick();
        HostRunner.settle();
        assertEquals("seen by all", text(current(main), R.id.tvSignature_content));
        // another user nearby sees it in the list and in the details, never the portrait path
        main.onBackPressed();
        HostRunner.settle();
        withText(current(main).getWindow().getDecorView(), "注销").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clears starts left by the sign-out so that sign-in begins with no pending activities.
        shadowOf(app()).clearNextStartedActivities();
        main = HostRunner.signIn(U + "viewer", "pw");
        // No new location is given here; the list is read after the giveLocation call made for the
        // first user, and row 0 is expected to be that user.
        main.tabRadioGroup.getChildAt(2).performClick();
        HostRunner.settle();
        FriendActivity fa = current(main);
        assertEquals("seen by all", ((TextView) row(fa, 0).findViewById(R.id.tv_friend_signature)).getText().toString());
        fa.friendList.performItemClick(row(fa, 0), 0, 0);
        HostRunner.settle();
        FriendDetailActivity detail = current(main);
        assertEquals("seen by all", text(detail, R.id.tvSignature_content));
    }
}
