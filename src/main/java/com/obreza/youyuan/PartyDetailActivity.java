/*
 * Shows one party's details, attendees and comments, and lets the user join, quit, check in,
 * comment, share or delete it. onCreate reads the party id and distance from the launch intent and
 * starts PartySubmitTask. The public helpers loadParty, loadAttendees, loadComments,
 * requestCheckin, modifyAttendance and deleteRemoteParty each post form data to the party service.
 * They fill the shared party, attendees and comments fields, which updateViews renders. Click
 * handlers show progressDialog and start the matching task objects, and onPause asks every started
 * task to cancel. In each reply's result field, 10000 is treated as success and 10001 is logged as
 * a failure.
 */
package com.obreza.youyuan;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.ActivityTracker;
import com.obreza.youyuan.model.UserProfile;
import com.obreza.youyuan.net.HttpHelper;
import com.obreza.youyuan.utility.AppInstallChecker;
import com.obreza.youyuan.utility.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyDetailActivity extends BaseActivity {
	/**
	 * Used as the log tag and as the name under which showMorePortraits removes and re-queues this
	 * screen in the main activity.
	 */
	final String logTag = PartyDetailActivity.class.getSimpleName();

	TextView titleView, detailView, timeView;
	TextView avenueView, checkinView;
	TextView attendeeCountView;
	ViewGroup attendeeProfileLayout;
	ImageView attendeeMoreButton;

	TextView commentCountView;
	EditText commentEdit;
	ViewGroup lvCommentLayout;
	ProgressDialog progressDialog;

	Button joinButton;

	/**
	 * Sent as modifyFlag through AttendeeRefreshTask: quitParty passes quitFlag (0) and
	 * attendParty passes attendFlag (1).
	 */
	int quitFlag = 0;
	int attendFlag = 1;

	String likeLabel = "like";
	final int notifyId = 1001;
	String shareContent;
	UserProfile party;
	String partyId;
	String distance;
	boolean joined;
	boolean checkedIn;

	/**
	 * Holds HashMaps with keys portrait, gender, username, userTag and userId. After
	 * parseAttendees, index 0 is always the organizer, followed by the attendeeArray entries in
	 * server order.
	 */
	ArrayList attendees = new ArrayList();
	/**
	 * updateViews caps the inline previews at this count and stores the actual number shown in
	 * shownAttendeeCount.
	 */
	final int maxPreviewAttendees = 3;
	int shownAttendeeCount;

	List listItems = new ArrayList();
	/**
	 * Holds one HashMap per comment, filled by parseComments. comment_user_id is kept as a String,
	 * while userTag is a long.
	 */
	ArrayList comments = new ArrayList();
	/**
	 * When true, the next unfoldCommentView call hides the comment list instead of reloading it.
	 */
	boolean commentsUnfolded = false;

	PartySubmitTask loadPartyTask;
	CommentsToggleTask loadCommentsTask;
	CommentPortraitTask commentPortraitTask;
	AttendeePortraitTask attendeePortraitTask;
	AttendeeRefreshTask attendTask;
	CheckinTask checkinTask;

	/**
	 * Hides the keyboard only when the tapped view is llDetailLayout, using commentEdit's window
	 * token.
	 */
	public void OnCloseSoftKeyboard(View v) {
		switch (v.getId()) {
		case R.id.llDetailLayout:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
			break;
		}
	}

	/**
	 * Returns the raw reply even when the result code is not 10000, or null if the post itself
	 * threw. A JSON error inside the success branch is printed and can leave party only partly
	 * filled.
	 */
	public final JSONObject loadParty(String partyId) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("partyId", partyId));
		JSONObject partyMto = null;
		try {
			partyMto = HttpHelper.postForm("http://party-service.example/get_party.php", pairs);
			int resultCode = partyMto.getInt("party_query_result");
			if (10000 == resultCode) {
				try {
					JSONArray mLists = partyMto.getJSONArray("results");
					Log.d(logTag, "result length = " + mLists.length());
					// Only the first result is used. An empty results array makes get(0) throw a
					// JSONException, which the inner catch prints.
					JSONObject obj = (JSONObject) mLists.get(0);
					Log.d(logTag, obj.getString("title"));
					// Both address parts lose a leading 中国 prefix (two characters, hence
					// substring(2)). They are joined with a space unless equal ignoring case.
					// Example: vicinity "中国Road 1" and name "Cafe" become "Road 1 Cafe", while
					// "中国Road 1" and "Road 1" collapse to "Road 1".
					String addressF = obj.getString("vicinity");
					if (addressF.startsWith("中国")) {
						addressF = addressF.substring(2);
					}
					String addressL = obj.getString("name");
					if (addressL.startsWith("中国")) {
						addressL = addressL.substring(2);
					}
					if (addressF.equalsIgnoreCase(addressL)) {
						Log.d(logTag, "+++++++++++++++++++ final address "
								+ addressF);
					} else {
						addressF = addressF + " " + addressL;
						Log.d(logTag, "+++++++++++++++++++ final address "
								+ addressF);
					}
					party.setAvenue(addressF);
					party.setTitle(obj.getString("title"));
					party.setLatitude(obj.getDouble("latitude"));
					party.setLongitude(obj.getDouble("longitude"));
					party.setDetail(obj.getString("detail"));
					party.setBeginTime(obj.getString("begin_time"));
					party.setEndTime(obj.getString("end_time"));
					party.setGender(obj.getString("create_time"));
					party.setOrganizerName(obj.getString("organizerName"));
					// A non-numeric organizerId throws NumberFormatException, which the
					// JSONException catch does not handle. It falls through to the outer catch, so
					// parseAttendees is skipped and attendees keeps its old contents.
					party.setUserId(Long.parseLong(obj
							.getString("organizerId")));
					party.setBirthday(obj.getString("attendee"));

					party.setCheckinCount(obj.getInt("CHECKIN"));
					parseAttendees(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (10001 == resultCode) {
				Log.d(logTag, "QUERY RESULT FAILED");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

		}
		return partyMto;

	}

	/**
	 * Rebuilds attendees from scratch with the organizer first, then each attendeeArray entry. A
	 * missing key throws JSONException, and a non-numeric id string throws NumberFormatException,
	 * in both cases leaving the list partly rebuilt.
	 */
	private void parseAttendees(JSONObject obj) throws JSONException {
		attendees.clear();
		HashMap map = new HashMap();
		// get throws if the key is absent. Comparing against JSONObject.NULL separates an explicit
		// JSON null, which is stored as a null map value.
		if (obj.get("organizerPortrait") == JSONObject.NULL) {
			Log.d(logTag,
					"++++++++++++++++Please use this kind of method to check the JSONObject exists or not.");
			map.put("portrait", null);
		} else {
			map.put("portrait", obj.get("organizerPortrait"));
		}
		map.put("gender", obj.getInt("organizerGender"));
		map.put("username", obj.getString("organizerName"));
		// Ids are stored as Long objects because attendParty casts userId to Long and updateViews
		// compares it with equals against the user's id.
		map.put("userTag", Long.parseLong(obj.getString("organizerWeiboId")));
		map.put("userId", Long.parseLong(obj.getString("organizerId")));
		attendees.add(map);
		// When attendeeArray is JSON null, the list holds only the organizer, so its size is never
		// below one.
		if (obj.get("attendeeArray") != JSONObject.NULL) {
			JSONArray arr = obj.getJSONArray("attendeeArray");
			for (int idx = 0; idx < arr.length(); idx++) {
				map = new HashMap();
				if (((JSONObject) arr.get(idx)).get("portrait") == JSONObject.NULL) {
					Log.d(logTag,
							"++++++++++++++++Please use this kind of method to check the JSONObject exists or not.");
					map.put("portrait", null);
				} else {
					map.put("portrait", ((JSONObject) arr.get(idx))
							.getString("portrait"));
				}
				map.put("gender", ((JSONObject) arr.get(idx)).getInt("gender"));
				map.put("username",
						((JSONObject) arr.get(idx)).getString("username"));
				map.put("userTag",
						Long.parseLong(((JSONObject) arr.get(idx))
								.getString("weiboId")));
				map.put("userId",
						Long.parseLong(((JSONObject) arr.get(idx))
								.getString("userId")));
				attendees.add(map);
			}
		}
	}

	/**
	 * Replaces comments with one map per element of results. On a JSONException, parsing stops,
	 * the error is logged, and the entries already added are kept.
	 */
	private void parseComments(JSONObject obj) {
		comments.clear();

		try {
			Log.d(logTag, "result is OK");
			// A missing results key makes get throw, which leaves comments empty after the clear
			// above.
			if (obj.get("results") != JSONObject.NULL) {
				JSONArray mLists = obj.getJSONArray("results");
				for (int i = 0; i < mLists.length(); i++) {
					HashMap map = new HashMap();
					map.put("comment_user_id",
							((JSONObject) mLists.get(i)).getString("userId"));
					map.put("userTag",
							((JSONObject) mLists.get(i)).getLong("weiboId"));
					if (((JSONObject) mLists.get(i)).get("portrait") == JSONObject.NULL) {
						map.put("comment_user_portrait", null);
					} else {
						map.put("comment_user_portrait",
								((JSONObject) mLists.get(i)).getString("portrait"));
					}

					map.put("gender", ((JSONObject) mLists.get(i)).getInt("gender"));
					map.put("comment_username",
							((JSONObject) mLists.get(i)).getString("username"));
					map.put("comment_time",
							((JSONObject) mLists.get(i)).getString("create_time"));
					map.put("comment_text",
							((JSONObject) mLists.get(i)).getString("text"));
					map.put("comment_id",
							((JSONObject) mLists.get(i)).getString("id"));
					comments.add(map);
				}
			}
		} catch (JSONException e) {
			Log.d(logTag, "JSONException" + e.toString());

		} finally {
		}

		return;
	}

	/**
	 * Returns true only when the delete reply carries 10000. Any other code, a missing field or an
	 * exception returns false.
	 */
	public final boolean deleteRemoteParty() {
		boolean res = false;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("partyId", partyId));
		try {
			JSONObject deletePartyMto = HttpHelper.postForm(
					"http://party-service.example/delete_party.php", pairs);
			int resultCode = deletePartyMto.getInt("party_delete_result");
			if (10000 == resultCode) {
				res = true;
			} else if (10001 == resultCode) {
				Log.d(logTag, "DELETE RESULT FAILED");
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		} finally {
		}
		return res;
	}

	/**
	 * Sends the party id, the current user's id and the flag (0 to quit, 1 to attend, per quitFlag
	 * and attendFlag). Returns true only on result code 10000.
	 */
	public final boolean modifyAttendance(Integer flag) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("partyId", partyId));
		pairs.add(new BasicNameValuePair("userId", app.getUserProfile()
				.getUserId().toString()));
		pairs.add(new BasicNameValuePair("modifyFlag", String.valueOf(flag)));
		try {
			JSONObject attendMto = HttpHelper.postForm(
					"http://party-service.example/modify_party_attendee.php", pairs);
			int resultCode = attendMto.getInt("party_attend_result");
			if (10000 == resultCode) {
				return true;
			} else if (10001 == resultCode) {
				Log.d(logTag, "failed to " + flag + " the party");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}

		return false;
	}

	/**
	 * Visitors are sent to LoginActivity. Other users post the comment in this handler, then
	 * reload comments with CommentsToggleTask.
	 */
	public void addNewComment(View v) {

		switch (v.getId()) {
		case R.id.btnAddComment: {

			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在更新数据...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.show();

			// add comment with the party id into server
			if (app.getUserType().equals("visitor")) {
				progressDialog.cancel();
				Toast.makeText(this, "亲，麻烦注册一下先！", Toast.LENGTH_LONG)
						.show();
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			} else {

				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("partyId", partyId));
				pairs.add(new BasicNameValuePair("userId", app.getUserProfile()
						.getUserId().toString()));
				pairs.add(new BasicNameValuePair("comment", commentEdit
						.getText().toString()));
				// The box is cleared before the request, so the typed text is gone whatever the
				// outcome.
				commentEdit.setText("");
				try {
					JSONObject json = HttpHelper.postForm(
							"http://party-service.example/add_party_comment.php", pairs);
					int resultCode = json.getInt("party_add_comment_result");
					if (10000 == resultCode) {
						Log.d(logTag, "ADD COMMENT SUC ");
					} else if (10001 == resultCode) {
						Log.d(logTag, "ADD COMMENT FAILED");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
				}

				// The reload runs whether or not the post succeeded, so the list shows the
				// server's current state.
				loadCommentsTask = new CommentsToggleTask(this, (byte) 0);
				loadCommentsTask.execute(new Boolean[] { true });
			}
			break;
		}
		default: {

		}
		}
		return;
	}

	/**
	 * Checks the local attendees list for the current user before sending anything. Because the
	 * organizer is entry 0, an organizer also gets the has_attended toast.
	 */
	public void attendParty(View v) {
		Log.d(logTag, "attendParty");
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在更新数据...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();

		for (int i = 0; i < attendees.size(); ++i) {
			// The cast relies on parseAttendees storing userId as a Long.
			if (((Long) ((HashMap) attendees.get(i)).get("userId")).longValue() == app
					.getUserProfile().getUserId().longValue()) {
				Toast.makeText(app,
						resources.getString(R.string.has_attended),
						Toast.LENGTH_SHORT).show();
				progressDialog.cancel();
				return;
			}
		}

		attendTask = new AttendeeRefreshTask(this, (byte) 0);
		attendTask.execute(new Integer[] { attendFlag });

	}

	/**
	 * Sends the same request as loadParty but only rebuilds attendees, leaving the party fields
	 * unchanged.
	 */
	public final JSONObject loadAttendees(String partyId) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("partyId", partyId));
		JSONObject partyMto = null;
		try {
			partyMto = HttpHelper.postForm("http://party-service.example/get_party.php", pairs);
			int resultCode = partyMto.getInt("party_query_result");
			if (10000 == resultCode) {
				try {
					JSONArray mLists = partyMto.getJSONArray("results");
					Log.d(logTag, "result length = " + mLists.length());
					JSONObject obj = (JSONObject) mLists.get(0);

					parseAttendees(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (10001 == resultCode) {
				Log.d(logTag, "QUERY RESULT FAILED");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

		}

		return partyMto;
	}

	/**
	 * Renders party and attendees into the views. As it touches views, it must run on the UI
	 * thread after the data has been parsed.
	 */
	final void updateViews() {
		titleView.setText(party.getTitle());
		detailView.setText(party.getDetail());
		String timeText = AppInstallChecker.formatTimeRange(party.getBeginTime(),
				party.getEndTime());
		timeView.setText(timeText);

		avenueView.setText(party.getAvenue());
		String attendeeCountText = null;
		Log.d("PartyDetailActivity", "\t\tattendee.size():" + attendees.size());
		checkinView.setText("签到 ( " + party.getCheckinCount() + " )");
		attendeeCountText = "(" + attendees.size() + resources.getString(R.string.persons) + ")";
		attendeeCountView.setText(attendeeCountText);
		// Example: 5 attendees give 3 previews and a visible more button, and 2 attendees give 2
		// previews and a hidden button.
		shownAttendeeCount = attendees.size() < maxPreviewAttendees ? attendees
				.size() : maxPreviewAttendees;

		// Clearing first keeps previews from piling up when updateViews runs again after a reload.
		attendeeProfileLayout.removeAllViews();
		for (int idx = 0; idx < shownAttendeeCount; ++idx) {
			ViewGroup attendeeGroup = (ViewGroup) LayoutInflater.from(this)
					.inflate(R.layout.attendee_profile, null);
			TextView tv = (TextView) attendeeGroup
					.findViewById(R.id.attendee_name);
			tv.setText((String) ((HashMap) attendees.get(idx)).get("username"));
			attendeeProfileLayout.addView(attendeeGroup);
			// attendee views get ids from 30000 upwards so clicks can be mapped back to the list
			attendeeGroup.setId(idx + 30000);
			attendeeGroup.setOnClickListener(attendeeClickListener);
		}

		// joined becomes true if any attendee's userId equals the current user's id. Later
		// non-matching entries never reset it, and only a null user profile sets it back to false.
		joined = false;
		for (int i = 0; i < attendees.size(); ++i) {
			if (app.getUserProfile() != null) {
				if (app.getUserProfile().getUserId() != null
						&& app.getUserProfile().getUserId().equals(((HashMap) attendees
								.get(i)).get("userId"))) {
					joined = true;
				}
			} else {
				joined = false;
			}

		}

		// Only the label follows joined here; the click itself goes to joinClickListener.
		if (joined) {
			joinButton.setText(resources.getString(R.string.quit_party));
		} else {
			joinButton.setText(resources.getString(R.string.join_party));
		}

		if (attendees.size() > shownAttendeeCount) {
			attendeeMoreButton.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			attendeeMoreButton.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Checks run in order: visitors go to login, an existing check-in shows checkin_exists, and a
	 * distance that isWithinCheckinRange rejects shows checkin_too_far. Only after all of these
	 * pass does CheckinTask start.
	 */
	public void checkin(View v) {
		switch (v.getId()) {
		case R.id.tv_checkin: {
			if (app.getUserType().equals("visitor")) {
				Toast.makeText(this, "亲，麻烦注册一下先！", Toast.LENGTH_LONG)
						.show();
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			} else if (checkedIn) {
				Toast.makeText(this,
						resources.getString(R.string.checkin_exists),
						Toast.LENGTH_SHORT).show();
				return;
			} else if (!AppInstallChecker.isWithinCheckinRange(distance)) {
				Toast.makeText(this,
						resources.getString(R.string.checkin_too_far),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				checkinTask = new CheckinTask(this, (byte) 0);
				checkinTask.execute();
			}

			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Returns the raw reply, or null on exception. It does not interpret any result code; that is
	 * left to the caller.
	 */
	public final JSONObject requestCheckin() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("partyId", partyId));
		pairs.add(new BasicNameValuePair("userId", app.getUserProfile()
				.getUserId().toString()));
		JSONObject checkinMto = null;
		try {
			checkinMto = HttpHelper.postForm("http://party-service.example/checkin_party.php",
					pairs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
		return checkinMto;
	}

	/**
	 * Parses only on result code 10000, so on failure comments keeps its previous contents.
	 * Returns the reply, or null if the post threw.
	 */
	public final JSONObject loadComments(String partyId) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("partyId", partyId));
		JSONObject commentMto = null;

		try {

			commentMto = HttpHelper.postForm("http://party-service.example/get_party_comment.php",
					pairs);
			int resultCode = commentMto.getInt("party_query_comment_result");
			if (10000 == resultCode) {
				parseComments(commentMto);
			} else if (10001 == resultCode) {
				Log.d(logTag, "QUERY RESULT FAILED");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}

		return commentMto;
	}

	/**
	 * A single listener instance is shared by every preview view that updateViews creates.
	 */
	View.OnClickListener attendeeClickListener = new UserAvatarClickListener(this);

	/**
	 * Hands the full attendees list to AttendeeActivity through the main activity's SUB_ATTENDEE
	 * slot. It then removes this screen under logTag and records launchIntent in pendingTabs,
	 * which onBackPressed checks.
	 */
	public void showMorePortraits(View v) {
		if (v.getId() == R.id.attendeeMore) {
			Intent attendeeIntent = new Intent(this, AttendeeActivity.class);
			// ArrayList and HashMap are Serializable, and the values are Strings, Integers, Longs
			// or null, so the list fits a Serializable extra.
			attendeeIntent.putExtra("com.obreza.youyuan.attendee", attendees);
			MainActivity mainActivity = app.getMainActivity();
			mainActivity.showActivity(MainActivity.SUB_ATTENDEE,
					attendeeIntent);
			mainActivity.removeActivity(logTag);
			app.mainActivity.pendingTabs.add(new NamedIntent(logTag, launchIntent));
		}

		return;
	}

	/**
	 * When unfolded, hides the list and resets the count text. Otherwise it shows the progress
	 * dialog and reloads comments with CommentsToggleTask.
	 */
	public void unfoldCommentView(View v) {
		Log.d(logTag, "UNFOLDCOMMENT");
		String newText;
		if (commentsUnfolded) {

			lvCommentLayout.setVisibility(View.GONE);

			commentsUnfolded = false;
			// comments.size() fills the format argument of total_comments_unfold.
			newText = String.format(
					resources.getString(R.string.total_comments_unfold),
					comments.size());
			commentCountView.setText(newText);
		} else {
			Log.d(logTag, "comment id =" + partyId);
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在更新数据...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.show();

			loadCommentsTask = new CommentsToggleTask(this, (byte) 0);
			loadCommentsTask.execute(new Boolean[] { true });
		}

	}

	/**
	 * Only asks for confirmation here: Confirm is handled by DeletePartyListener and Cancel by
	 * CancelDialogListener.
	 */
	public void deleteParty(View v) {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setTitle(resources.getString(R.string.delete_party));
		builder.setMessage(resources.getString(R.string.confirm_delete_party));
		builder.setPositiveButton(resources.getString(R.string.Confirm),
				new DeletePartyListener(this));
		builder.setNegativeButton(resources.getString(R.string.Cancel),
				new CancelDialogListener(this));

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void edit_Party(View v) {
	}

	protected AttendButtonListener joinClickListener;

	/**
	 * When the main activity has no pending tabs, back selects the first tab of tabRadioGroup
	 * instead of leaving. Otherwise the default back handling runs.
	 */
	@Override
	public void onBackPressed() {

		MainActivity mainActivity = app.getMainActivity();
		if (mainActivity.pendingTabs.size() == 0) {
			View firstTab = app.mainActivity.tabRadioGroup.getChildAt(0);
			firstTab.performClick();

		} else {
			super.onBackPressed();

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must come before the findViewById calls below, and party must exist
		// before any task can fill it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.party_detail);
		party = new UserProfile();

		// A copy of the starting intent is kept so showMorePortraits can queue it in pendingTabs.
		launchIntent = new Intent(getIntent());
		partyId = launchIntent.getStringExtra("com.obreza.youyuan.party_id");
		Log.d(logTag, "party id " + partyId);
		joinClickListener = new AttendButtonListener(this);
		// The distance extra is later passed to isWithinCheckinRange by checkin and may be null if
		// the caller did not supply it.
		distance = launchIntent.getStringExtra("distance");
		Log.d(logTag, "joinedFlag =" + joined);
		joinButton = (Button) findViewById(R.id.btnJoin_Party);
		joinButton.setOnClickListener(joinClickListener);

		titleView = (TextView) findViewById(R.id.party_title);
		detailView = (TextView) findViewById(R.id.party_detail);
		timeView = (TextView) findViewById(R.id.party_time);
		avenueView = (TextView) findViewById(R.id.party_avenue);
		checkinView = (TextView) findViewById(R.id.tv_checkin);

		commentEdit = (EditText) findViewById(R.id.commitEdit);
		commentCountView = ((TextView) findViewById(R.id.tvCommentNum));
		lvCommentLayout = (ViewGroup) findViewById(R.id.lvComment);

		attendeeCountView = ((TextView) findViewById(R.id.attendeeNumTv));
		attendeeProfileLayout = (ViewGroup) findViewById(R.id.attendeeProfileLayout);
		attendeeMoreButton = (ImageView) findViewById(R.id.attendeeMore);

		// The dialog is shown before the load task starts so that it covers the first fetch.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在读取数据...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();

		if (partyId == null) {
			// TODO : error handling
			Log.d(logTag, "party id is null");
		} else {
			Log.d(logTag, "partyId=" + partyId);

			loadPartyTask = new PartySubmitTask(this, (byte) 0);
			loadPartyTask.execute(new String[] { partyId });
		}

		// 清除通知
		NotificationManager notificationManager = (NotificationManager) app
				.getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(40000);

	}

	@Override
	protected void onPause() {
		// Each task that was started is asked to cancel, with false as the argument, when the
		// screen leaves the foreground. Task fields that are still null were never started.
		super.onPause();
		if (loadPartyTask != null) {
			loadPartyTask.cancel(false);

		}
		if (loadCommentsTask != null) {

			loadCommentsTask.cancel(false);
		}
		if (commentPortraitTask != null) {
			commentPortraitTask.cancel(false);

		}
		if (attendeePortraitTask != null) {
			attendeePortraitTask.cancel(false);
		}
		if (checkinTask != null) {
			checkinTask.cancel(false);
		}
		if (attendTask != null) {
			attendTask.cancel(false);
		}
		ActivityTracker.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}

	/**
	 * Unlike attendParty, there is no local membership check; the quit flag is always sent.
	 */
	public void quitParty(View v) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在更新数据...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();

		attendTask = new AttendeeRefreshTask(this, (byte) 0);
		attendTask.execute(new Integer[] { quitFlag });

	}

	/**
	 * Reacts only to avenue_layout. It passes the parsed coordinates and avenue text to
	 * YouYuanMapActivity and waits for a result.
	 */
	public void showAvenue(View v) {
		if (v.getId() == R.id.avenue_layout) {
			Intent party_intent_to_map = new Intent(this, YouYuanMapActivity.class);
			party_intent_to_map.putExtra("starttype",
					20020);
			party_intent_to_map.putExtra("latitude",
					party.getLatitude());
			party_intent_to_map.putExtra("longitude",
					party.getLongitude());
			party_intent_to_map.putExtra("avenue", party.getAvenue());
			startActivityForResult(party_intent_to_map, 20010);
		}

		return;
	}

	/**
	 * Builds the share text from the sharecontent resource plus the title, organizer, avenue and
	 * time range. It then offers one option per installed app, with SMS always last.
	 */
	public void onPartyShare(View localView) {
		// 分享的动作
		this.shareContent = resources.getString(R.string.sharecontent);
		this.shareContent = (this.shareContent + this.party.getTitle() + " 发起人:"
				+ this.party.getOrganizerName() + " 地点:" + this.party.getAvenue() + " 时间:"
				+ this.party.getBeginTime() + " - " + this.party.getEndTime());
		try {
			Map<String, Boolean> shareConfigs = new HashMap<String, Boolean>();
			boolean isWeiboInstalled = AppInstallChecker.isAppInstalled(
					this, "com.sina.weibo");
			String info = "";
			if (isWeiboInstalled) {
				info = info + "新浪微博,";
			}
			boolean isQWeiboInstalled = AppInstallChecker.isAppInstalled(
					this, "com.tencent.WBlog");
			if (isQWeiboInstalled) {
				info = info + "腾讯微博,";
			}
			boolean isRenrenInstalled = AppInstallChecker.isAppInstalled(
					this, "com.renren.mobile.android");
			if (isRenrenInstalled) {
				info = info + "人人,";
			}
			info = info + "短信";
			// No trailing comma can occur because the SMS label is appended last. Example: with no
			// apps installed, ss has one item; with two installed, it has three.
			final String[] ss = info.split(",");
			// ShareDialogListener receives ss so the clicked index can be mapped back to its
			// label.
			new AlertDialog.Builder(this)
					.setTitle("选择分享方式")
					.setItems(ss,
							new ShareDialogListener(this, ss)).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
}
