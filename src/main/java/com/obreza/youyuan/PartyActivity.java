/*
 * Shows parties in three category tabs, each backed by a PartyTab whose parties list grows by ten
 * rows per request. onCreate builds one PartyTab per PartyCategory, adds the "more" footer to the
 * list, and wires item clicks and tab changes. It then checks the tab named in the launch intent.
 * fetchParties is the network step for one tab: it posts the user, the category tag, the location
 * and the count already held, turns each JSON result into a row map, and appends the rows.
 * hasError carries the outcome back to whoever called it. onPause stops portrait loading.
 */
package com.obreza.youyuan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obreza.youyuan.net.HttpHelper;
import com.obreza.youyuan.utility.AppInstallChecker;
import com.obreza.youyuan.utility.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab 0: the parties around, one list per PartyCategory, ten more at a time.
 */
public class PartyActivity extends BaseActivity {
	final String tag = PartyActivity.class.getSimpleName();
	// get_party.php's partyTag for each PartyCategory, by ordinal.
	static final String[] partyTags = { "recommend", "my", "public" };

	/**
	 * Indexed by PartyCategory ordinal and sized by partyTags, so every category needs a tag at
	 * the same position. A fourth category would overflow this array in onCreate.
	 */
	PartyTab[] pages = new PartyTab[partyTags.length];
	int currentTab = 0;
	ListView listView;
	ViewGroup footerView;
	TextView footerText;
	ProgressDialog progressDialog;
	PartyDownloadTask fetchTask;
	PortraitLoadTask portraitTask;
	int listPosition = 0;
	boolean canLoadMore;
	boolean hasError;

	/**
	 * Runs in the background: appends the next 10 parties of the tab's category, asked as
	 * UserPartyListActivity.queryParties asks; hasError tells whether the request failed.
	 */
	final void fetchParties(int tab) {
		// Cleared first so a failure from an earlier call does not linger. Every failing path
		// below sets it again.
		hasError = false;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("userId", "" + app.getUserProfile().getUserId()));
		// The tab's category ordinal picks the tag; for example, category 1 sends "my".
		params.add(new BasicNameValuePair("partyTag", partyTags[pages[tab].category]));
		// In no-place mode the position is sent as 0, 0, and each row's distance is left empty
		// below.
		if (app.getNoPlaceMode()) {
			params.add(new BasicNameValuePair("latitude", "0"));
			params.add(new BasicNameValuePair("longitude", "0"));
		} else {
			// Outside no-place mode, poiManager must already hold a location, because these calls
			// sit before the try below.
			params.add(new BasicNameValuePair("latitude", Double.toString(app.poiManager
					.getLocation().getLatitude())));
			params.add(new BasicNameValuePair("longitude", Double.toString(app.poiManager
					.getLocation().getLongitude())));
		}
		// Paging by count: a tab already holding 20 parties asks for rows starting at 20, ten at a
		// time.
		params.add(new BasicNameValuePair("start", String.valueOf(pages[tab].parties.size())));
		params.add(new BasicNameValuePair("pagecount", String.valueOf(10)));
		try {
			// A null answer would throw at getInt and end in the catch below, like any other
			// failure.
			JSONObject json = HttpHelper.postForm("http://server.example/get_party.php", params);
			// Any result code other than 10000 counts as a failure and leaves the tab's list as it
			// was.
			if (json.getInt("party_query_result") != 10000) {
				Log.d(tag, "QUERY RESULT FAILED");
				hasError = true;
				return;
			}
			// A missing results array gives zero rows, which is not treated as an error.
			JSONArray results = json.optJSONArray("results");
			// Rows gather here and join the tab only after the whole array has parsed, so a bad
			// item midway adds nothing.
			ArrayList rows = new ArrayList();
			for (int i = 0; results != null && i < results.length(); i++) {
				JSONObject item = results.getJSONObject(i);
				HashMap party = new HashMap();
				party.put("party_id", item.getString("partyId"));
				party.put("party_name", item.getString("title"));
				String vicinity = item.getString("vicinity"), name = item.getString("name");
				// When vicinity and name are the same text, it is shown once; otherwise both are
				// shown, joined by a space.
				party.put("party_avenue", vicinity.equals(name) ? vicinity : vicinity + " " + name);
				// Shown as UserPartyListActivity shows it: metres up to 1000, else whole km.
				String distance = "";
				if (!app.getNoPlaceMode() && !item.getString("distance").equalsIgnoreCase("null")) {
					// Worked examples: 850.4 rounds to 850 and shows "850m"; 1000 stays "1000m";
					// 1499.6 rounds to 1500 and, by long division, shows "1km".
					long metres = Math.round(item.getDouble("distance"));
					distance = metres > 1000 ? metres / 1000 + "km" : metres + "m";
				}
				party.put("distance", distance);
				party.put("party_attendee", UserPartyListActivity.formatAttendee(item
						.getString("isJoined").equals("true"), item.isNull("joinNum") ? "0"
						: item.getString("joinNum")));
				party.put("party_time", AppInstallChecker.formatPartyTime(
						item.getString("begin_time"), item.getString("end_time")));
				party.put("party_organizer_portrait",
						item.isNull("portrait") ? null : item.getString("portrait"));
				// optInt gives 0 when gender is missing or not a number.
				party.put("gender", item.optInt("gender"));
				rows.add(party);
			}
			pages[tab].parties.addAll(rows);
		} catch (Exception e) {
			e.printStackTrace();
			hasError = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.party);
		Intent intent = getIntent();
		launchIntent = new Intent(intent);
		// The list position carried by the launch intent, 0 when the extra is absent.
		listPosition = intent.getIntExtra("com.obreza.youyuan.listviewpos", 0);
		for (PartyCategory category : PartyCategory.values()) {
			pages[category.ordinal()] = new PartyTab(this, category.ordinal());
		}
		listView = (ListView) findViewById(R.id.party_lv);
		footerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.more_list, null);
		// The footer's first child is the text the list shows under its rows.
		footerText = (TextView) footerView.getChildAt(0);
		listView.addFooterView(footerView);
		listView.setOnItemClickListener(new PartyItemClickListener(this));
		RadioGroup tabGroup = (RadioGroup) findViewById(R.id.party_radio);
		tabGroup.setOnCheckedChangeListener(new PartyTabCheckListener(this));
		// Checking the saved tab loads it (PartyTabCheckListener), once: RadioGroup.check would
		// call the listener twice.
		((RadioButton) tabGroup.getChildAt(
				intent.getIntExtra("com.obreza.youyuan.tabcategory", 0))).setChecked(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (portraitTask != null) {
			// cancel(false) only marks the task cancelled; it does not interrupt a background step
			// already running.
			portraitTask.cancel(false);
		}
	}
}
