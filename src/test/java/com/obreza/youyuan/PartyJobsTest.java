/*
 * Tests the party list tab, the party screen and a user's party list, each reached from sign-in,
 * with data first prepared by posting straight to the backend. The static next counter makes names
 * and party ids unique across the run, and area gives each test instance its own latitude 0.5
 * degrees apart, so one test's parties stay out of another's nearby list. Helpers register, create
 * and join over post(), then signIn, tab and open drive the UI to a screen whose fields the test
 * reads. Server data must exist before signIn, since the tests expect the lists to hold it on
 * first showing.
 */
package com.obreza.youyuan;

import static com.obreza.youyuan.HostRunner.current;
import static com.obreza.youyuan.HostRunner.post;
import static com.obreza.youyuan.HostRunner.register;
import static com.obreza.youyuan.HostRunner.resId;
import static com.obreza.youyuan.HostRunner.settle;
import static com.obreza.youyuan.HostRunner.texts;
import static com.obreza.youyuan.HostRunner.withText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.maps.MapView;
import com.obreza.youyuan.utility.AppInstallChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The party list tab, the party screen and a user's parties, each from the app's start. */
@RunWith(HostRunner.class)
public class PartyJobsTest {
    /** Ids and names of this run; each test also works at its own remote place. */
    static long next = System.nanoTime() % 1000000000L;
    /**
     * JUnit builds one instance per test, so each test moves lat on by 0.5: 20.5, 21.0, 21.5 and
     * so on.
     */
    static int area;
    String name = "p7u" + (++next);
    double lat = 20 + (++area) * 0.5, lng = 100.5;

    // ---- set-up through the backend, as other devices would leave it

    /** Gives the user a portrait on the server, as the profile editor uploads it. */
    static void portrait(long userId) throws Exception {
        // The portrait is an 8 by 8 blank bitmap, encoded and sent with a per-user path in the
        // app's cache.
        String path = RuntimeEnvironment.getApplication().getCacheDir() + "/srv/" + userId + ".jpg";
        post("updateUser.php", "userId", "" + userId, "portrait", path, "bitmap",
                AppInstallChecker.encodeBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    /** Creates a party with the fields NewPartyActivity sends; returns its id. */
    static String party(long userId, String title, double lat, double lng) throws Exception {
        // Drawn from the same counter as names, so no two parties of the run share an id.
        String id = String.valueOf(++next);
        // The create must answer 10000, or the test stops here before any screen opens; every
        // party has the same times and the place fields the party screen shows as Road Hall.
        assertEquals(10000, post("create_party.php", "id", id, "title", title, "userId", "" + userId,
                "create_time", "2030-05-01 08:00:00", "category", "0", "begin_time", "2030-05-01 09:05:00",
                "end_time", "2030-05-01 18:30:00", "gId", "", "detail", "About " + title, "latitude", "" + lat,
                "longitude", "" + lng, "poi_name", "Hall", "address", "Road").getInt("party_create_result"));
        return id;
    }

    static void join(String partyId, long userId) throws Exception {
        // Joins on the server alone, with no device involved.
        post("modify_party_attendee.php", "partyId", partyId, "userId", "" + userId, "modifyFlag", "1");
    }

    // ---- the device

    /** Signs the account in on a device at (lat, lng); returns the main screen, tab 0 shown. */
    MainActivity signIn(String account, double dLat, double dLng) throws Exception {
        HostRunner.giveLocation(dLat, dLng);
        MainActivity main = HostRunner.signIn(account, "pw");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // first-run help
        return main;
    }

    static void click(View v) {
        v.performClick();
        settle();
    }

    static PartyActivity tab(MainActivity main, int index) {
        // The radio button is clicked only when another tab is current.
        PartyActivity list = (PartyActivity) current(main);
        if (list.currentTab != index) click(((RadioGroup) list.findViewById(R.id.party_radio)).getChildAt(index));
        return list;
    }

    /** Opens a party from a tab of the list, as a tap on its row does. */
    static PartyDetailActivity open(MainActivity main, int tabIndex, String partyId) {
        PartyActivity list = tab(main, tabIndex);
        // Rows are HashMaps keyed by party_id; the row's index is what performItemClick receives.
        List rows = list.pages[tabIndex].parties;
        for (int i = 0; i < rows.size(); i++) {
            if (partyId.equals(((HashMap) rows.get(i)).get("party_id"))) {
                list.listView.performItemClick(null, i, 0);
                settle();
                return (PartyDetailActivity) current(main);
            }
        }
        // Only rows already loaded into the tab's page are searched, so a party beyond the first
        // page of ten is not found.
        throw new AssertionError("party not listed: " + partyId);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- the jobs

    @Test
    public void partyListTabsShowMoreAndComingBack() throws Exception {
        long me = register(name, "pw");
        List<String> ids = new ArrayList<>();
        // Twelve parties about 111 m apart at this test's place: more than the first page of ten.
        for (int i = 0; i < 12; i++) ids.add(party(me, "Mine" + i, lat + i * 0.001, lng));
        MainActivity main = signIn(name, lat, lng);
        PartyActivity list = tab(main, 1);
        assertEquals(10, list.pages[1].parties.size());
        assertEquals(11, list.listView.getCount()); // and the footer
        assertEquals("查看更多", list.footerText.getText().toString());
        // The footer at position 10 loads the rest; with all twelve shown it reads as complete.
        list.listView.performItemClick(list.footerView, 10, 0);
        settle();
        assertEquals(12, list.listView.getCount() - 1);
        assertEquals("已显示全部", list.footerText.getText().toString());
        // Kept to prove that a click on the complete footer starts no new fetch.
        PartyDownloadTask last = list.fetchTask;
        list.listView.performItemClick(list.footerView, 12, 0);
        settle();
        assertSame(last, list.fetchTask); // all shown: the footer asks the server nothing more
        assertEquals(12, list.listView.getCount() - 1);
        // the other tabs load on switching; coming back to tab 1 uses the app's copy
        click(((RadioGroup) list.findViewById(R.id.party_radio)).getChildAt(2));
        assertEquals(2, list.currentTab);
        list = tab(main, 1);
        assertEquals(12, list.listView.getCount() - 1);
        // Row 7 becomes first visible, a position that must survive the trip to the party screen
        // and back.
        list.listView.setSelection(7);
        settle();
        // Row 8 holds the ninth party created, ids.get(8).
        list.listView.performItemClick(null, 8, 0);
        settle();
        PartyDetailActivity detail = (PartyDetailActivity) current(main);
        assertEquals(ids.get(8), detail.partyId);
        assertEquals("Mine8", detail.titleView.getText().toString());
        // Back returns to tab 1, checked, with all twelve rows and the same first visible row.
        detail.onBackPressed();
        settle();
        PartyActivity back = (PartyActivity) current(main);
        assertEquals(1, back.currentTab);
        assertTrue(((RadioButton) ((RadioGroup) back.findViewById(R.id.party_radio)).getChildAt(1)).isChecked());
        assertEquals(12, back.listView.getCount() - 1);
        assertEquals(7, back.listView.getFirstVisiblePosition());
    }

    @Test
    public void partyScreenShowsTheParty() throws Exception {
        // Organizer plus three joiners: four people, of whom the screen lists three.
        long org = register(name + "o", "pw"), a = register(name + "a", "pw");
        long b = register(name + "b", "pw"), c = register(name + "c", "pw");
        // Only the organizer has a portrait; b alone is set to gender 1.
        portrait(org);
        post("updateUser.php", "userId", "" + b, "gender", "1");
        String pid = party(org, "Picnic", lat, lng);
        join(pid, a);
        join(pid, b);
        join(pid, c);
        // The viewer stands 0.005 degrees of longitude east and is none of the four.
        PartyDetailActivity d = open(signIn(name, lat, lng + 0.005), 0, pid);
        assertEquals("Picnic", d.titleView.getText().toString());
        assertEquals("About Picnic", d.detailView.getText().toString());
        // Begin and end on the same day show as one date with two times.
        assertEquals("2030-05-01 09:05 - 18:30", d.timeView.getText().toString());
        assertEquals("Road Hall", d.avenueView.getText().toString());
        assertEquals("签到 ( 0 )", d.checkinView.getText().toString());
        assertEquals("(4人)", d.attendeeCountView.getText().toString());
        assertEquals(List.of(name + "o", name + "a", name + "b"), texts(d.attendeeProfileLayout));
        ImageView[] portraits = new ImageView[3];
        for (int i = 0; i < 3; i++)
            portraits[i] = d.attendeeProfileLayout.getChildAt(i).findViewById(R.id.attendee_portrait);
        // Portraits: the organizer's uploaded bitmap, a's default picture and b's gender-1
        // picture.
        assertNotNull(((BitmapDrawable) portraits[0].getDrawable()).getBitmap());
        assertEquals(R.drawable.portrait, resId(portraits[1]));
        assertEquals(R.drawable.ic_female_portrait, resId(portraits[2]));
        assertEquals(View.VISIBLE, d.attendeeMoreButton.getVisibility());
        assertEquals("暂无评论", d.commentCountView.getText().toString());
    }

    @Test
    public void joinAndQuit() throws Exception {
        long org = register(name + "o", "pw");
        String pid = party(org, "Run", lat, lng);
        PartyDetailActivity d = open(signIn(name, lat, lng), 0, pid);
        assertEquals("(1人)", d.attendeeCountView.getText().toString());
        // The same button joins and quits, swapping its label each time.
        click(d.joinButton);
        assertEquals("(2人)", d.attendeeCountView.getText().toString());
        assertEquals("退出活动", d.joinButton.getText().toString());
        assertEquals(List.of(name + "o", name), texts(d.attendeeProfileLayout));
        // The server's attendeeArray leaves out the organizer, so the joiner is its first entry,
        // and after quitting it is empty.
        assertEquals(name, post("get_party.php", "partyId", pid).getJSONArray("results").getJSONObject(0)
                .getJSONArray("attendeeArray").getJSONObject(0).getString("username"));
        click(d.joinButton);
        assertEquals("(1人)", d.attendeeCountView.getText().toString());
        assertEquals("参加活动", d.joinButton.getText().toString());
        assertEquals(0, post("get_party.php", "partyId", pid).getJSONArray("results").getJSONObject(0)
                .getJSONArray("attendeeArray").length());
    }

    @Test
    public void checkInOnceWithinRange() throws Exception {
        String pid = party(register(name + "o", "pw"), "Tea", lat, lng);
        PartyDetailActivity d = open(signIn(name, lat, lng + 0.005), 0, pid);
        // Three digits and m: 0.005 degrees of longitude near latitude 20 to 21 is a few hundred
        // metres.
        assertTrue(d.distance, d.distance.matches("\\d{3}m"));
        click(d.checkinView);
        assertEquals("签到成功", toast());
        assertEquals("签到 ( 1 )", d.checkinView.getText().toString());
        click(d.joinButton); // redraws the screen from the party
        assertEquals("签到 ( 1 )", d.checkinView.getText().toString());
        click(d.checkinView);
        assertEquals("你已经签到过了", toast());
        // Two taps leave exactly one check-in on the server.
        assertEquals(1, post("get_party.php", "partyId", pid).getJSONArray("results").getJSONObject(0)
                .getInt("CHECKIN"));
    }

    @Test
    public void commentsPostFoldAndUnfold() throws Exception {
        String pid = party(register(name + "o", "pw"), "Chat", lat, lng);
        PartyDetailActivity d = open(signIn(name, lat, lng), 0, pid);
        d.commentEdit.setText("Nice one");
        // A new comment shows the list unfolded with the fold hint in the count.
        click(d.findViewById(R.id.btnAddComment));
        assertEquals("共1条评论，点击收起", d.commentCountView.getText().toString());
        List<String> row = texts(d.lvCommentLayout);
        assertEquals(name, row.get(0));
        // A row reads name, a timestamp to the minute, then the text.
        assertTrue(row.get(1), row.get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("Nice one", row.get(2));
        assertEquals(R.drawable.portrait,
                resId(d.lvCommentLayout.getChildAt(0).findViewById(R.id.attendee_portrait)));
        // The count view toggles the list between GONE and VISIBLE and swaps its hint.
        click(d.commentCountView);
        assertEquals(View.GONE, d.lvCommentLayout.getVisibility());
        assertEquals("共1条评论，点击展开", d.commentCountView.getText().toString());
        click(d.commentCountView);
        assertEquals(View.VISIBLE, d.lvCommentLayout.getVisibility());
        assertEquals(row, texts(d.lvCommentLayout));
    }

    @Test
    public void allAttendeesAndTheirProfiles() throws Exception {
        long org = register(name + "o", "pw"), a = register(name + "a", "pw");
        long b = register(name + "b", "pw"), c = register(name + "c", "pw");
        String pid = party(org, "Dance", lat, lng);
        join(pid, a);
        join(pid, b);
        join(pid, c);
        for (int i = 0; i < 16; i++) { // women, the last of them below the grid's first screen
            long f = register(name + "f" + i, "pw");
            post("updateUser.php", "userId", "" + f, "gender", "1");
            join(pid, f);
        }
        MainActivity main = signIn(name, lat, lng);
        PartyDetailActivity d = open(main, 0, pid);
        click(d.attendeeMoreButton);
        AttendeeActivity all = (AttendeeActivity) current(main);
        // Organizer, three and sixteen joiners: twenty entries.
        assertEquals(20, all.adapter.data.size());
        all.portraitsGrid.scrollListBy(3000); // the cells scrolled in reuse those scrolled out
        settle();
        View cell = all.portraitsGrid.getChildAt(all.portraitsGrid.getChildCount() - 1);
        assertEquals(R.drawable.ic_female_portrait, resId(cell.findViewById(R.id.attendee_portrait)));
        // Position 3 is c: the grid lists the organizer first, then the joiners in join order.
        all.portraitsGrid.performItemClick(null, 3, 0);
        settle();
        UserActivity user = (UserActivity) current(main);
        assertEquals(c, user.organizerId);
        assertTrue(texts(user.getWindow().getDecorView()).contains(name + "c"));
        // Back goes one screen at a time: profile, then grid, then the party.
        user.onBackPressed();
        settle();
        assertSame(AttendeeActivity.class, current(main).getClass());
        current(main).onBackPressed();
        settle();
        d = (PartyDetailActivity) current(main);
        assertEquals(pid, d.partyId);
    }

    @Test
    public void venueOnTheMap() throws Exception {
        String pid = party(register(name + "o", "pw"), "Swim", lat, lng);
        PartyDetailActivity d = open(signIn(name, lat, lng), 0, pid);
        d.findViewById(R.id.avenue_layout).performClick();
        YouYuanMapActivity map = (YouYuanMapActivity) HostRunner.open(HostRunner.waitForStart(15000));
        // Showing a venue hides the edit bar that placing a new pin uses.
        assertEquals(View.GONE, map.findViewById(R.id.editLayout).getVisibility());
        MapView view = map.mapView;
        // A touch just above the map centre, where the party's pin lies, opens a dialog with the
        // venue text.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() / 2f,
                view.getHeight() / 2f - 4, 0));
        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Road Hall", shadowOf(pin).getMessage().toString());
    }

    @Test
    public void shareBySms() throws Exception {
        String pid = party(register(name + "o", "pw"), "Sing", lat, lng);
        MainActivity main = signIn(name, lat, lng);
        PartyDetailActivity d = open(main, 0, pid);
        withText(d.getWindow().getDecorView(), "分享").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, dialog.getListView().getCount()); // no Weibo, Tencent or Renren app here
        shadowOf(dialog).clickOnItem(0);
        Intent sms = HostRunner.waitForStart(15000);
        // The SMS choice starts ACTION_SENDTO on sms: with the title, organizer and place in
        // sms_body.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.contains("Sing") && body.contains(name + "o") && body.contains("Road Hall"));
        // a device without a messaging app: a toast, here and from the More tab's recommendation
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities(true), starting an intent nothing handles fails, and the app
        // answers with a toast.
        withText(d.getWindow().getDecorView(), "分享").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("没有找到可以分享的应用", toast());
        click(main.findViewById(R.id.tab_more));
        // Cleared so the next assertion needs a new toast from the More tab.
        ShadowToast.reset();
        withText(current(main).getWindow().getDecorView(), "推荐给朋友").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("没有找到可以分享的应用", toast());
    }

    @Test
    public void deletePartyShowsTheListAndBackDoesNotReopenIt() throws Exception {
        // The viewer organizes this party, so it is on tab 1 and delete is offered.
        String pid = party(register(name, "pw"), "Gone", lat, lng);
        MainActivity main = signIn(name, lat, lng);
        PartyDetailActivity d = open(main, 1, pid);
        withText(d.getWindow().getDecorView(), "删除活动").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // After deletion the server answers 10001 for this party.
        assertEquals(10001, post("get_party.php", "partyId", pid).getInt("party_query_result"));
        Activity list = current(main);
        // The party screen is gone and the list is the only content, so back cannot reach the
        // deleted party.
        assertSame(list, main.getLocalActivityManager().getActivity(MainActivity.TAB_PARTY));
        assertNull(main.getLocalActivityManager().getActivity(MainActivity.SUB_PARTY_DETAIL));
        assertEquals(1, main.contentContainer.getChildCount());
        list.onBackPressed();
        settle();
        assertSame(list, current(main));
        // Back on the list asks to quit the app instead.
        assertEquals("确定要退出有缘吗？",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(tab(main, 1).pages[1].parties.isEmpty()); // the tab that listed it no longer does
    }

    @Test
    public void aUsersParties() throws Exception {
        long org = register(name + "o", "pw");
        portrait(org);
        String near = party(org, "Near", lat, lng), far = party(org, "Far", lat + 0.02, lng);
        post("create_party.php", "id", String.valueOf(++next), "title", "Nest", "userId", "" + org, // a short place name
                "begin_time", "2030-05-01 09:05:00", "end_time", "2030-05-01 18:30:00",
                "latitude", "" + (lat + 0.04), "longitude", "" + lng, "poi_name", "鸟巢", "address", "北京");
        MainActivity main = signIn(name, lat, lng + 0.005);
        // The first profile in the attendee row is the organizer, whose screen leads to their
        // parties.
        click(open(main, 0, near).attendeeProfileLayout.getChildAt(0));
        click(withText(current(main).getWindow().getDecorView(), "Ta的活动"));
        UserPartyListActivity mine = (UserPartyListActivity) current(main);
        assertEquals(3, mine.listView.getCount());
        // party_avenue is address then place name, as Road Hall is on the party screen.
        assertEquals("北京 鸟巢", ((HashMap) mine.parties.get(2)).get("party_avenue"));
        assertTrue(((HashMap) mine.parties.get(1)).get("party_organizer_portrait") instanceof Bitmap);
        ImageView shown = mine.listView.getChildAt(1).findViewById(R.id.ivPortrait);
        assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
        mine.listView.performItemClick(null, 1, 0);
        settle();
        PartyDetailActivity d = (PartyDetailActivity) current(main);
        assertEquals(far, d.partyId);
        assertEquals("Far", d.titleView.getText().toString());
        // The party screen takes its distance from the row it was opened from.
        assertEquals(String.valueOf(((HashMap) mine.parties.get(1)).get("distance")), d.distance);
        d.onBackPressed();
        settle();
        assertSame(UserPartyListActivity.class, current(main).getClass());
    }

    // ---- the rules the jobs rest on

    @Test
    public void checkInRangeAndDuplicates() throws Exception {
        long org = register(name + "o", "pw");
        String far = party(org, "Far", lat + 0.02, lng), near = party(org, "Near", lat, lng);
        MainActivity main = signIn(name, lat, lng);
        // 0.02 degrees of latitude is about 2.2 km, out of check-in range, where a few hundred
        // metres was within it.
        PartyDetailActivity d = open(main, 0, far);
        click(d.checkinView);
        assertEquals("你离活动地点太远，无法签到", toast());
        assertEquals(0, post("get_party.php", "partyId", far).getJSONArray("results").getJSONObject(0)
                .getInt("CHECKIN"));
        d.onBackPressed();
        settle();
        // Uses the id of the user signed in on this device.
        post("checkin_party.php", "partyId", near, "userId", "" + HostRunner.app().getUserProfile().getUserId());
        d = open(main, 0, near); // checked in already (another device): the server refuses this one
        click(d.checkinView);
        assertEquals("你已经签到过了", toast());
        // The refusal still shows the server's count of one.
        assertEquals("签到 ( 1 )", d.checkinView.getText().toString());
    }

    @Test
    public void aPartyDeletedWhileListedStillOpens() throws Exception {
        String pid = party(register(name + "o", "pw"), "Gone", lat, lng);
        MainActivity main = signIn(name, lat, lng);
        post("delete_party.php", "partyId", pid); // by its organizer, while this list shows it
        // The list still holds the row, so the party screen opens with its id.
        assertEquals(pid, open(main, 0, pid).partyId);
    }

    @Test
    public void visitorsAreSentToLoginToJoinCheckInOrComment() throws Exception {
        String pid = party(register(name + "o", "pw"), "Open", lat, lng);
        HostRunner.giveLocation(lat, lng);
        // Visitor mode from the start screen, without signing in.
        HostRunner.start().findViewById(R.id.visitorModeBtn).performClick();
        MainActivity main = (MainActivity) HostRunner.open(HostRunner.waitForStart(15000));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        PartyDetailActivity d = open(main, 0, pid);
        d.commentEdit.setText("Hi");
        // Each of the three actions toasts and starts the login screen instead of acting.
        for (View v : new View[] { d.joinButton, d.checkinView, d.findViewById(R.id.btnAddComment) }) {
            click(v);
            assertEquals("亲，麻烦注册一下先！", toast());
            assertEquals(LoginActivity.class.getName(), HostRunner.waitForStart(15000).getComponent().getClassName());
        }
        // The server shows none of the three went through.
        JSONObject party = post("get_party.php", "partyId", pid).getJSONArray("results").getJSONObject(0);
        assertEquals(0, party.getJSONArray("attendeeArray").length());
        assertEquals(0, party.getInt("CHECKIN"));
        assertEquals(0, post("get_party_comment.php", "partyId", pid).getJSONArray("results").length());
    }
}
