/*
 * Drives the new-party wizard end to end under Robolectric. Helper methods sign in, open the
 * wizard tab, search a place, advance one step per confirm click, set dates and times through the
 * latest dialog, and hand picker activities' results back to the wizard under their original
 * request. The tests chain these in the order the wizard needs (place, times, title, invitations)
 * and read the activity's fields to check each step. DeviceGeocoder's static found list answers
 * every Geocoder lookup for the whole class, so a test sets it before any lookup it relies on.
 * Server failure is provoked by pointing the youyuan.server property at a closed local port,
 * restored in a finally block.
 */
package com.obreza.youyuan;

import static com.obreza.youyuan.HostRunner.settle;
import static com.obreza.youyuan.HostRunner.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.Supplier;

import com.google.android.maps.GeoPoint;
import com.obreza.youyuan.model.PlaceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The new-party wizard, its place by name or on the map, and its invitations. */
@RunWith(HostRunner.class)
@Config(shadows = NewPartyJobsTest.DeviceGeocoder.class)
public class NewPartyJobsTest {

    /** The host's geocoding service: answers every lookup with the addresses a test sets (null: fails). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Shared by all tests and kept at whatever was last set; null makes every lookup throw.
         */
        static List<Address> found;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
            // The IOException is how createsPartyAtPlacePickedOnMap reaches the address-not-found
            // text on the map screen.
            if (found == null) {
                throw new IOException("geocoder unavailable");
            }
            return found;
        }
    }

    /**
     * The prefix plus nanoTime gives a fresh account name on every call, so tests and repeated
     * runs never share a user.
     */
    static MainActivity login(String prefix) throws Exception {
        return login(prefix, 39.904, 116.398);
    }

    static MainActivity login(String prefix, double lat, double lng) throws Exception {
        MainActivity main = HostRunner.signIn(prefix + System.nanoTime(), "secret1");
        HostRunner.giveLocation(lat, lng);
        return main;
    }

    /**
     * Tab 1 of tabRadioGroup is the wizard; the result of current(main) is returned as
     * NewPartyActivity, so a different screen on top fails with a ClassCastException.
     */
    static NewPartyActivity newParty(MainActivity main) {
        main.tabRadioGroup.getChildAt(1).performClick();
        settle();
        return HostRunner.current(main);
    }

    /** Waits until the task that the field holds has run its onPostExecute. */
    static void finished(Supplier<AsyncTask> task) {
        // The supplier is read again on each poll because the field may still be null, or hold a
        // newer task, when waiting starts; it gives up after 20000 ms.
        HostRunner.waitFor(() -> task.get() != null && task.get().getStatus() == AsyncTask.Status.FINISHED, 20000);
    }

    /**
     * The search button is taken as the second child of the edit box's parent, so this depends on
     * that layout order; the wait is on refreshTask, the task a search sets.
     */
    static void search(NewPartyActivity np, String name) {
        np.poiSearchEdit.setText(name);
        ((ViewGroup) np.poiSearchEdit.getParent()).getChildAt(1).performClick();
        finished(() -> np.refreshTask);
    }

    static void clickRow(ListView list, int i) {
        // Builds the row view from the adapter and passes the position as both position and id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        settle();
    }

    /**
     * Each click advances one step; at the confirm step the same click sends the party, which
     * create relies on.
     */
    static void next(NewPartyActivity np) {
        np.confirmView.performClick();
        settle();
    }

    /** Place by name, the default times, a title: the wizard at its invitation step. */
    static NewPartyActivity draft(MainActivity main, String title) {
        NewPartyActivity np = newParty(main);
        search(np, "天安门");
        // Picking the first result moves the wizard to the date step by itself, so the next click
        // keeps the default times.
        clickRow(np.poiListView, 0);
        next(np);
        np.titleView.setText(title);
        next(np);
        assertEquals(NewPartyActivity.STEP_CONFIRM, np.currentStep);
        return np;
    }

    /** Opens the picker that the wizard started and returns it with its request. */
    static Activity pick(NewPartyActivity np, int viewId, Intent[] request) {
        // The click only starts the picker; the started intent is kept in request[0] so giveResult
        // can deliver the result under that same request.
        np.findViewById(viewId).performClick();
        request[0] = waitForStart(15000);
        return HostRunner.open(request[0]);
    }

    /** Hands the picker's result back to the screen that asked for it, as the platform does. */
    static void giveResult(Activity caller, Intent request, Activity picker) {
        // Takes the code and intent the picker set and delivers them to the caller, as
        // onActivityResult would receive them.
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        settle();
    }

    static List<String> texts(Activity a) {
        return HostRunner.texts(a.getWindow().getDecorView());
    }

    /** Creates the party and returns the party screen that opens. */
    static PartyDetailActivity create(MainActivity main, NewPartyActivity np) {
        // At the confirm step this click sends the party, and the party screen must be current
        // once sendTask has finished.
        next(np);
        finished(() -> np.sendTask);
        Activity shown = HostRunner.current(main);
        assertTrue(String.valueOf(shown), shown instanceof PartyDetailActivity);
        finished(() -> ((PartyDetailActivity) shown).loadPartyTask);
        // After creating, the last pending tab entry must be the wizard again under TAB_NEW_PARTY.
        NamedIntent back = (NamedIntent) main.pendingTabs.get(main.pendingTabs.size() - 1);
        assertEquals(MainActivity.TAB_NEW_PARTY, back.name);
        assertEquals(NewPartyActivity.class.getName(), back.intent.getComponent().getClassName());
        return (PartyDetailActivity) shown;
    }

    static void pickDate(TextView view, int year, int month, int day) {
        view.performClick();
        // The click opens a DatePickerDialog; months are zero-based, so (2030, 4, 1) becomes
        // 2030-05-01 in the draft.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    static void pickTime(TextView view, int hour, int minute) {
        view.performClick();
        // pickTime(view, 9, 5) ends in the draft as 9:5:00, without zero padding.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    static void tap(Activity a, int action, float x, float y) {
        // Down time and event time are both the current uptime; x and y are window coordinates.
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    // Place by name, the four pickers, title, create_party.php, the party screen
    @Test
    public void createsPartyAtSearchedPlace() throws Exception {
        MainActivity main = login("np1_");
        assertTrue(PartyJobsTest.tab(main, 1).pages[1].parties.isEmpty()); // the own parties, loaded
        NewPartyActivity np = newParty(main);
        // A name with no match only toasts and leaves the wizard on the place step.
        search(np, "no such place");
        assertEquals(np.getString(R.string.avenue_not_found), ShadowToast.getTextOfLatestToast());
        search(np, "天安门");
        assertEquals("天安门广场(中国北京市东城区东长安街)", ((Map) np.poiList.get(0)).get("name"));
        clickRow(np.poiListView, 0);
        assertEquals(NewPartyActivity.STEP_DATE, np.currentStep);
        assertEquals("天安门广场(中国北京市东城区东长安街)", np.partyDraft.getAvenue());

        // Months 4 and 9 are May and October, matching the strings asserted after the step.
        pickDate(np.dateView, 2030, 4, 1);
        pickTime(np.timeView, 9, 5);
        pickDate(np.endDateView, 2030, 9, 12);
        pickTime(np.endTimeView, 18, 30);
        next(np);
        assertEquals("2030-05-01 9:5:00", np.partyDraft.getBeginTime());
        assertEquals("2030-10-12 18:30:00", np.partyDraft.getEndTime());

        // Without a title the wizard refuses to leave the description step.
        next(np);
        assertEquals("请输入活动标题", ShadowToast.getTextOfLatestToast());
        assertEquals(NewPartyActivity.STEP_DESC, np.currentStep);
        np.titleView.setText("Kite day");
        np.descView.setText("Bring a kite");
        next(np);
        // At the last step the confirm button carries the create label.
        assertEquals(np.getString(R.string.create_party), np.confirmView.getText().toString());

        PartyDetailActivity detail = create(main, np);
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.contains("Kite day"));
        assertTrue(shown.toString(), shown.toString().contains("天安门广场"));
        // Leaving and coming back to tab 1 lists the new party among the user's own.
        main.tabRadioGroup.getChildAt(0).performClick();
        settle();
        assertEquals(1, PartyJobsTest.tab(main, 1).pages[1].parties.size()); // and now listed there
    }

    // The default end one hour on, also past midnight; a wizard without times, or whose server
    // can't be reached, creates nothing (the latter says so)
    @Test
    public void refusesPartyWithoutTime() throws Exception {
        MainActivity main = login("np2_");
        TimeZone zone = TimeZone.getDefault(); // a zone where it is now about 23:30: the end is 0:xx of the next day
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Minutes to add to UTC to make local time 23:30; at 14:10 UTC this is 1410 - 850 = 560,
        // an offset of 9 h 20 min, and it is negative when UTC is already past 23:30.
        int late = 23 * 60 + 30 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE);
        TimeZone.setDefault(new SimpleTimeZone(late * 60000, "late"));
        NewPartyActivity np;
        // Built in the shifted zone and keeping it after the restore, so adding an hour crosses
        // midnight exactly as the wizard's default end does.
        Calendar end = Calendar.getInstance();
        try {
            np = newParty(main);
        } finally {
            TimeZone.setDefault(zone);
        }
        end.add(Calendar.HOUR_OF_DAY, 1);
        assertEquals(String.format("%tF", end), np.endDateView.getText().toString());
        assertTrue(np.endTimeView.getText().toString(), np.endTimeView.getText().toString().startsWith("0"));
        // Jumping straight to the description step skips the time step, and then the create click
        // is refused for lack of times.
        np.findViewById(R.id.rbStepDesc).performClick();
        np.titleView.setText("No time");
        next(np);
        next(np);
        assertEquals(np.getString(R.string.no_party_time), ShadowToast.getTextOfLatestToast());
        assertTrue(HostRunner.current(main) instanceof NewPartyActivity);

        np.findViewById(R.id.rbStepTime).performClick(); // with times, but the server can't be reached
        next(np);
        next(np);
        String server = System.getProperty("youyuan.server");
        int closed;
        // Port 0 binds a free port that is closed again when the try ends, so connecting to it is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Only the trailing port of the server address is swapped; the finally restores it even
        // when an assertion fails.
        System.setProperty("youyuan.server", server.replaceFirst(":\\d+$", ":" + closed));
        try {
            next(np);
            assertEquals(np.getString(R.string.CheckNetwork), ShadowToast.getTextOfLatestToast());
            // Cleared so the second assertion can only pass on a new toast.
            ShadowToast.reset();
            np.partyDraft.getPlace().setPoiId("1"); // a place saved from the map: create_party2.php
            next(np);
            assertEquals(np.getString(R.string.CheckNetwork), ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("youyuan.server", server);
        }
        assertTrue(HostRunner.current(main) instanceof NewPartyActivity);
    }

    // The map picks the place (pin, geocoder, addPOI.php), create_party2.php names it
    @Test
    public void createsPartyAtPlacePickedOnMap() throws Exception {
        MainActivity main = login("np3_");
        NewPartyActivity np = newParty(main);
        Intent[] request = new Intent[1];
        YouYuanMapActivity map = (YouYuanMapActivity) pick(np, R.id.btnMapPoi, request);
        assertNull(request[0].getExtras());
        // With no pin set, save starts no lookup.
        map.saveButton.performClick();
        assertNull(map.retrieveTask);

        // Null makes the first lookup fail through the shadow's IOException.
        DeviceGeocoder.found = null;
        tap(map, MotionEvent.ACTION_DOWN, 160, 300);
        tap(map, MotionEvent.ACTION_UP, 160, 300);
        int[] at = new int[2];
        map.mapView.getLocationInWindow(at);
        // Subtracting the map's window offset turns the tap into map pixels, which the projection
        // maps to the point expected under the finger.
        GeoPoint under = map.mapView.getProjection().fromPixels(160 - at[0], 300 - at[1]);
        assertEquals(under.getLatitudeE6(), map.selectedPoint.getLatitudeE6()); // under the finger
        assertEquals(under.getLongitudeE6(), map.selectedPoint.getLongitudeE6());
        GeoPoint picked = map.selectedPoint;
        map.saveButton.getLocationInWindow(at); // a finger on 获取地址 looks it up, the pin stays
        tap(map, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
        tap(map, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5);
        assertSame(picked, map.selectedPoint);
        finished(() -> map.retrieveTask);
        assertEquals(map.getString(R.string.address_not_found), map.poiAddressEditText.getText().toString());

        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市东城区");
        address.setAddressLine(1, "南池子大街1号");
        // One address of two lines, which the map screen joins without a separator.
        DeviceGeocoder.found = Collections.singletonList(address);
        map.saveButton.performClick();
        finished(() -> map.retrieveTask);
        assertEquals("北京市东城区南池子大街1号", map.poiAddressEditText.getText().toString());
        // Once an address is found the button switches from lookup to save, so the next click
        // saves.
        assertEquals(map.getString(R.string.save_poi), map.saveButton.getText().toString());
        map.saveButton.performClick();
        finished(() -> map.saveTask);
        assertTrue(map.isFinishing());
        // The saved place comes back as a serializable extra carrying the id given on saving.
        PlaceInfo place = (PlaceInfo) shadowOf(map).getResultIntent().getSerializableExtra("com.obreza.youyuan.poi");
        assertEquals("北京市东城区南池子大街1号", place.name);
        String poiId = place.getPoiId(); // the id that addPOI gave the place
        assertNotNull(poiId);

        // The wizard shows the returned place's name and copies it into the draft.
        giveResult(np, request[0], map);
        assertEquals("北京市东城区南池子大街1号", np.poiNameView.getText().toString());
        assertEquals("北京市东城区南池子大街1号", np.partyDraft.getAvenue());
        // Default times, then the title, to reach the confirm step.
        next(np);
        next(np);
        np.titleView.setText("Map party");
        next(np);
        Robolectric.setupContentProvider(InviteJobsTest.Contacts.class, "com.android.contacts");
        InviteJobsTest.smsService();
        SelectContactActivity contacts = (SelectContactActivity) pick(np, R.id.rlContactFriends, request);
        // The contacts provider and SMS service set up from InviteJobsTest give the picker three
        // rows.
        HostRunner.waitFor(() -> contacts.listView.getAdapter().getCount() == 3, 20000);
        clickRow(contacts.listView, 0);
        // Saving ends the picker with the chosen contact as its result, which giveResult hands to
        // the wizard.
        contacts.findViewById(R.id.save).performClick();
        giveResult(np, request[0], contacts);
        PartyDetailActivity detail = create(main, np);
        assertTrue(texts(detail).toString(), texts(detail).contains("北京市东城区南池子大街1号"));
        // only create_party2's branch invites with this text and takes the place id from its answer
        String sms = String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
        assertTrue(sms, sms.contains("http://www.party-app.example"));
        assertEquals(poiId, np.partyDraft.getPlace().getPoiId());
    }
}
