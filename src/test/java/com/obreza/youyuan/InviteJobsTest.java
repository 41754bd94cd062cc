/*
 * Runs the three invitation pickers of the new-party wizard end to end: phone contacts from a
 * content provider, Weibo friends after linking, and nearby members registered on the backend.
 * Each test logs in, drafts a party with the NewPartyJobsTest helpers, opens a picker from its row
 * and selects entries. It then hands the picker's result back to NewPartyActivity with giveResult,
 * creates the party and checks the side effect: the SMS sent, the status posted, or the
 * notification stored on the backend. smsService and Contacts supply the device services that the
 * contact picker needs.
 */
package com.obreza.youyuan;

import static com.obreza.youyuan.HostRunner.post;
import static com.obreza.youyuan.HostRunner.settle;
import static com.obreza.youyuan.NewPartyJobsTest.clickRow;
import static com.obreza.youyuan.NewPartyJobsTest.create;
import static com.obreza.youyuan.NewPartyJobsTest.draft;
import static com.obreza.youyuan.NewPartyJobsTest.finished;
import static com.obreza.youyuan.NewPartyJobsTest.giveResult;
import static com.obreza.youyuan.NewPartyJobsTest.login;
import static com.obreza.youyuan.NewPartyJobsTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.IInterface;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

/** Inviting phone contacts, Weibo friends and YouYuan users to a new party. */
@RunWith(HostRunner.class)
public class InviteJobsTest {

    /** The device's SMS service ("isms"), which SmsManager asks for the subscription to send with. */
    static void smsService() throws Exception {
        Class<?> sms = Class.forName("com.android.internal.telephony.ISms");
        Binder binder = new Binder();
        // A dynamic proxy for the hidden ISms interface: asBinder returns the binder it is
        // attached to, methods returning int or boolean answer 0 or false, and all others answer
        // null.
        Object service = Proxy.newProxyInstance(sms.getClassLoader(), new Class<?>[] { sms }, (p, m, a) ->
                m.getName().equals("asBinder") ? binder : m.getReturnType() == int.class ? 0
                : m.getReturnType() == boolean.class ? false : null);
        // attachInterface makes the binder's local lookup hand back the proxy itself, so code
        // asking for isms gets this object without IPC.
        binder.attachInterface((IInterface) service, sms.getName());
        ShadowServiceManager.addBinderService("isms", (Class<? extends IInterface>) sms, (IInterface) service);
    }

    /** The device's contacts, as its contacts provider gives the phone numbers. */
    public static class Contacts extends ContentProvider {
        /**
         * MatrixCursor.addRow needs exactly one value per column, so any query must ask for four
         * columns in this order; the first number carries a country prefix that the test expects
         * the picker to drop.
         */
        static final String[][] rows = { { "1", "Alice", "+8613800000001", "Alice" },
                { "2", "Amy", "13800000002", "Amy" }, { "3", "Bob", "13800000003", "Bob" } };
        static Cursor last;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // last keeps the most recent cursor so the test can check that the picker closed it;
            // selection, arguments and order are ignored, so every query returns all three rows.
            last = cursor;
            for (String[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // Phone contacts with letter headers, index and search; each chosen one gets the SMS
    @Test
    public void invitesPhoneContactsBySms() throws Exception {
        // Registers the provider under the contacts authority, so the picker's contact queries
        // reach Contacts.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        smsService();
        MainActivity main = login("inv4_");
        NewPartyActivity np = draft(main, "Contacts party");
        Intent[] request = new Intent[1];
        SelectContactActivity picker = (SelectContactActivity) pick(np, R.id.rlContactFriends, request);
        HostRunner.waitFor(() -> picker.listView.getAdapter().getCount() == 3, 20000);
        // Leaving and coming back: no loading dialog left spinning, and leaving again does not crash
        Instrumentation host = ShadowInstrumentation.getInstrumentation();
        // Settling between the first pause and resume lets the work queued by the pause finish;
        // the second pause and resume run without settling.
        host.callActivityOnPause(picker);
        settle();
        host.callActivityOnResume(picker);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        host.callActivityOnPause(picker);
        host.callActivityOnResume(picker);
        // The first contact's number has lost its leading country prefix.
        assertEquals("13800000001", ((HashMap) picker.allContacts.get(0)).get("number"));
        assertTrue(Contacts.last.isClosed());
        List<String> headers = new ArrayList<>();
        // Only the first row of each initial letter shows its alpha header, so two A names and one
        // B name give A, blank and B.
        for (int i = 0; i < 3; i++) {
            TextView alpha = (TextView) picker.listView.getAdapter().getView(i, null, picker.listView)
                    .findViewById(R.id.alpha);
            headers.add(alpha.getVisibility() == View.VISIBLE ? alpha.getText().toString() : "");
        }
        assertEquals(List.of("A", "", "B"), headers);

        View index = picker.letterListView;
        long t = SystemClock.uptimeMillis();
        // A touch at height × 2.5/27 falls in the middle of the third of 27 equal bands; the
        // assertions expect that band to be B, so the list selects position 2 and the overlay
        // shows B.
        index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5,
                index.getHeight() * 2.5f / 27, 0));
        assertEquals(2, picker.listView.getSelectedItemPosition());
        assertEquals("B", picker.overlayView.getText().toString());

        // A search hides the letter index and leaves the two names matching A; row 0 picks the
        // first of them.
        picker.searchEdit.setText("A");
        assertEquals(View.GONE, picker.letterListView.getVisibility());
        assertEquals(2, picker.listView.getAdapter().getCount());
        clickRow(picker.listView, 0);
        // Clearing the search restores the full list and the index; row 2 is then the third
        // contact, so two are chosen and the label ends in (2).
        picker.searchEdit.setText("");
        assertEquals(View.VISIBLE, picker.letterListView.getVisibility());
        clickRow(picker.listView, 2);
        picker.findViewById(R.id.save).performClick();
        giveResult(np, request[0], picker);
        assertTrue(((TextView) np.findViewById(R.id.tvContactFriends)).getText().toString().endsWith("(2)"));

        create(main, np);
        // The shadow keeps only the latest multipart send, so this checks the last invitation,
        // addressed to the third contact and carrying the party name.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault())
                .getLastSentMultipartTextMessageParams();
        assertEquals("13800000003", sms.getDestinationAddress());
        assertTrue(String.join("", sms.getParts()).contains("Contacts party"));
    }

    // The Weibo OAuth flow from the wizard, the friends with portraits and search, one status
    @Test
    public void invitesWeiboFriendsAfterLinking() throws Exception {
        MainActivity main = login("inv5_");
        NewPartyActivity np = draft(main, "Weibo party");
        // With no linked Weibo account the row first starts the OAuth screen; once authorized, the
        // wizard starts the friend picker, picked up by the next waitForStart.
        np.findViewById(R.id.rlWeiboFriends).performClick();
        Intent oauth = HostRunner.waitForStart(15000);
        AccountJobsTest.authorize(oauth);
        // Result code 0 is RESULT_CANCELED, the same value the sign-in in AccountRulesTest gets
        // back.
        shadowOf(np).receiveResult(oauth, 0, null);
        settle();

        Intent request = HostRunner.waitForStart(15000);
        SelectWeiboActivity picker = (SelectWeiboActivity) HostRunner.open(request);
        // Waits until the picker's loading task has finished before the list is read.
        finished(() -> picker.pendingTask);
        assertEquals(4, picker.allContacts.size()); // linxiao's friends, in two pages of three
        assertTrue(((HashMap) picker.allContacts.get(0)).get("portrait") instanceof Bitmap);
        // Two searches each narrow the list and one row is clicked in each, giving two chosen
        // friends.
        picker.searchEdit.setText("a");
        clickRow(picker.listView, 0);
        picker.searchEdit.setText("zhao");
        assertEquals(1, picker.listView.getAdapter().getCount());
        clickRow(picker.listView, 0);
        picker.findViewById(R.id.save).performClick();
        giveResult(np, request, picker);
        assertTrue(((TextView) np.findViewById(R.id.tvWeiboFriends)).getText().toString().endsWith("(2)"));
        // Clicking the row again goes straight to the picker, since the account is now linked and
        // no OAuth screen comes first.
        np.findViewById(R.id.rlWeiboFriends).performClick();
        assertEquals(SelectWeiboActivity.class.getName(),
                HostRunner.waitForStart(15000).getComponent().getClassName());

        // Comparing the size of WeiboClient.statuses before and after keeps the check independent
        // of earlier tests in the same run; the new status must end with the two chosen friends'
        // mentions.
        int before = weibo.WeiboClient.statuses.size();
        create(main, np);
        assertEquals(before + 1, weibo.WeiboClient.statuses.size());
        String status = weibo.WeiboClient.statuses.get(before);
        assertTrue(status, status.contains("Weibo party") && status.endsWith("@wangfang@zhaolei"));
    }

    /** A YouYuan member somewhere near, registered and placed on the backend as their own app would. */
    static String member(String name, double lat, double lng, boolean portrait) throws Exception {
        // Every member gets the password x; the returned id is the backend's user id as a string,
        // or 0 if the name was already taken.
        String id = String.valueOf(HostRunner.register(name, "x"));
        post("updateUser.php", "userId", id, "latitude", String.valueOf(lat), "longitude", String.valueOf(lng));
        if (portrait) {
            // The portrait is sent as Base64 of a PNG read from the working directory, under a
            // path built from the app's regCachePath and the id.
            post("updateUser.php", "userId", id, "portrait", HostRunner.app().regCachePath + id + ".jpg", "bitmap",
                    Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs/www/weibo/1002.png"))));
        }
        return id;
    }

    // Nearby YouYuan users with portraits and search; the chosen ones are invited and notified
    @Test
    public void invitesNearbyYouYuanUsers() throws Exception {
        // The nanoTime tag makes both names unique per run, and searching for it leaves only these
        // two members in the list.
        String tag = "yy" + System.nanoTime();
        String painter = member(tag + "painter", 39.951, 116.30, true);
        String poet = member(tag + "poet", 39.95, 116.33, false);
        // The user stands at the painter's longitude and at the poet's latitude.
        MainActivity main = login("inv6_", 39.95, 116.30);
        NewPartyActivity np = draft(main, "YouYuan party");
        Intent[] request = new Intent[1];
        SelectYouYuanFriendActivity picker = (SelectYouYuanFriendActivity) pick(np, R.id.rlYouYuanFriends, request);
        picker.searchBar.setText(tag);
        assertEquals(2, picker.listView.getAdapter().getCount());
        HashMap near = (HashMap) picker.listView.getAdapter().getItem(0);
        HashMap far = (HashMap) picker.listView.getAdapter().getItem(1);
        assertEquals(painter, near.get("friend_id"));
        HostRunner.waitFor(() -> near.get("friend_portrait") instanceof Bitmap, 20000);
        // The painter is 0.001° of latitude north, about 111 m, shown in metres; the poet is 0.03°
        // of longitude east at 39.95°N, about 0.03 × 111.3 km × cos 39.95° ≈ 2.56 km, which falls
        // in the within-3-km band.
        assertEquals("111米", near.get("friend_distance"));
        assertEquals("3千米之内", far.get("friend_distance")); // about 2.6 km
        ImageView portrait = (ImageView) picker.listView.getAdapter().getView(1, null, picker.listView)
                .findViewById(R.id.iv_user_Portrait);
        // A member without a portrait gets the default portrait drawable.
        assertEquals(R.drawable.portrait, HostRunner.resId(portrait));
        // A row that showed the painter's picture, reused for a friend whose portrait is still its URL
        far.put("friend_portrait", "portrait.jpg");
        View reused = picker.listView.getAdapter().getView(0, null, picker.listView);
        // Reusing the painter's row for the poet must reset the picture to the default; otherwise
        // the painter's bitmap would stay on the poet's row.
        picker.listView.getAdapter().getView(1, reused, picker.listView);
        assertEquals(R.drawable.portrait, HostRunner.resId((ImageView) reused.findViewById(R.id.iv_user_Portrait)));

        clickRow(picker.listView, 0);
        clickRow(picker.listView, 1);
        picker.findViewById(R.id.save).performClick();
        giveResult(np, request[0], picker);
        // The chosen ids are kept in the draft's name, joined by | in list order.
        assertEquals(painter + "|" + poet, np.partyDraft.getName());
        assertTrue(((TextView) np.findViewById(R.id.tvYouYuanFriends)).getText().toString().endsWith("(2)"));
        create(main, np);

        // The poet's notifications on the backend must list the new party first, so the invitation
        // reached the backend.
        JSONObject news = post("check_notification.php", "userId", poet);
        assertEquals("YouYuan party", news.getJSONArray("results").getJSONObject(0).getString("title"));
    }
}
