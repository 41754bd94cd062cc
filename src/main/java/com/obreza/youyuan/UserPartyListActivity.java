/*
 * Lists the parties a given user organizes. onCreate reads the user id, list position and name
 * from the intent, binds parties to a SimpleAdapter with PartyListViewBinder, and starts
 * PartyListRefreshTask. queryParties posts the user id, the owner tag and either the current
 * location or 0,0 in no-place mode; on a success code, parseParties turns each result into a
 * HashMap row in loadedParties. refreshAdapter only calls notifyDataSetChanged, so parties must
 * already hold the new rows when it runs.
 */
package com.obreza.youyuan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obreza.youyuan.utility.AppInstallChecker;
import com.obreza.youyuan.net.HttpHelper;
import com.obreza.youyuan.utility.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPartyListActivity extends BaseActivity {

	final String TAG = UserPartyListActivity.class.getSimpleName();

	ListView listView;
	SimpleAdapter adapter;

	PartyListRefreshTask loadTask;

	ProgressDialog progressDialog;

	Long userId;	
	PartyOrganizerPortraitTask portraitTask;

	int listPosition = 0;

	ArrayList parties = new ArrayList();

	// Rows loaded in the background; they join parties on the UI thread that the list reads them on.
	ArrayList loadedParties = new ArrayList();

	AdapterView.OnItemClickListener itemClickListener = new PartyListItemClickListener(
			this);

	/**
	 * Starts the count at 1 and replaces it with joinCount when that parses, e.g. "5" gives 5
	 * while "null" or "abc" keep 1; newly adds the joined prefix before the count.
	 */
	static String formatAttendee(final boolean newly, String joinCount) {
		int count = 1;
		StringBuilder builder = new StringBuilder();
		if (newly)
			builder.append("你已经报名, ");
		if (!joinCount.equals("null"))
			try {
				int num = Integer.valueOf(joinCount);
				count = num;

			} catch (Exception e) {
				e.printStackTrace();
			}
		builder.append(String.valueOf(count));
		builder.append("人已报名");
		return builder.toString();
	}

	/**
	 * Each entry is parsed inside its own try, so a bad entry is logged and skipped while later
	 * ones still load; only a failure reading results ends the method. A JSON null results value
	 * leaves loadedParties unchanged.
	 */
	private void parseParties(JSONObject jsonResult) {
	
		JSONArray jsonPartys;
		try {
			Log.d(TAG, "result is OK");
			if(jsonResult.get("results")!=JSONObject.NULL){
				jsonPartys = jsonResult.getJSONArray("results");				
	             
				for (int i = 0; i < jsonPartys.length(); i++) {
	
					try {
						HashMap party = new HashMap();
	
						party.put("party_name", ((JSONObject) jsonPartys.get(i))
								.getString("title"));
					
						party.put("party_id", ((JSONObject) jsonPartys.get(i))
								.getString("partyId"));
					
						party.put("party_organizerId",
								((JSONObject) jsonPartys.get(i))
										.getString("userId"));
						party.put("party_organizerName",
								((JSONObject) jsonPartys.get(i))
										.getString("username"));
						String distance = "";
						// Distance stays blank in no-place mode or when the field is the text
						// "null" in any letter case.
						if(app.getNoPlaceMode()||((JSONObject) jsonPartys.get(i))
								.getString("distance").equalsIgnoreCase("null")){
							distance = ""; 
						}
						else{
							// Above 1000 m, integer division truncates to whole kilometres, e.g.
							// 2600.4 rounds to 2600 and shows "2km"; exactly 1000 shows "1000m".
							if(Math.round(((JSONObject) jsonPartys.get(i))
									.getDouble("distance")) > 1000)
								distance = Math.round(((JSONObject) jsonPartys.get(i))
										.getDouble("distance"))/1000 +"km";
							else 
								distance = Math.round(((JSONObject) jsonPartys.get(i))
										.getDouble("distance")) + "m";
						}
						party.put("party_distance", distance);
						
						party.put("party_time", AppInstallChecker.formatPartyTime(
						((JSONObject) jsonPartys.get(i))
								.getString("begin_time"),
						((JSONObject) jsonPartys.get(i))
								.getString("end_time")));										
	
						// A portrait given as the text "null" is stored as Java null in the row.
						if(((JSONObject) jsonPartys.get(i)).getString("portrait").equalsIgnoreCase("null")){
							party.put("party_organizer_portrait",null);
						}else{
							party.put("party_organizer_portrait", ((JSONObject) jsonPartys.get(i)).getString("portrait"));
						}
	
						String vicinity, name, address;
					
						name = ((JSONObject) jsonPartys.get(i))
								.getString("name");
					
						vicinity = ((JSONObject) jsonPartys.get(i))
								.getString("vicinity");
					
						// Compares from the fourth character on; e.g. two strings that differ only
						// in their first three characters count as equal, so only vicinity is
						// shown. When either is shorter than three characters, both are shown.
						if (vicinity.length() >= 3 && name.length() >= 3 && vicinity.substring(3).equalsIgnoreCase(
								name.substring(3))) {
							address = vicinity;
							Log.d(TAG, "+++++++++++++++++++ final address "
									+ address);
						} else {
							address = vicinity + " " + name;
							Log.d(TAG, "+++++++++++++++++++ final address "
									+ address);
						}
					
						party.put("party_avenue", address);
	
						// joinNum given as "null" becomes "0" here, so these rows show 0 rather
						// than formatAttendee's fallback of 1.
						String joinCount = "0";
						if(!((JSONObject) jsonPartys.get(i)).getString("joinNum").equalsIgnoreCase("null")){
							joinCount = ((JSONObject) jsonPartys.get(i)).getString("joinNum");
						}
							
						
					
						// isJoined must be exactly "true"; any other value, "TRUE" included,
						// counts as not joined, and has_joined records the same choice.
						if (((JSONObject) jsonPartys.get(i))
								.getString("isJoined").equals("true")) {
	
							party.put("party_attendee",
									formatAttendee(true, joinCount));
						
	
							party.put("has_joined", true);
						} else {
	
							party.put("party_attendee",
									formatAttendee(false, joinCount));
							
							party.put("has_joined", false);
						}
						
												
						// userTag is set only when weiboId is not "null"; a non-numeric value
						// throws NumberFormatException, and the inner catch skips the whole entry.
						if(!((JSONObject) jsonPartys.get(i)).getString("weiboId").equalsIgnoreCase("null")){
							party.put("userTag", Long.parseLong(((JSONObject) jsonPartys.get(i)).getString("weiboId")));
						}
						// The numeric distance from the current location is stored only outside
						// no-place mode, so rows in that mode have no distance key.
						if(!app.getNoPlaceMode()){
						party.put(
								"distance",
								AppInstallChecker.distanceBetween(
										app.poiManager.getLocation()
												.getLatitude(),
											app.poiManager.getLocation()
														.getLongitude(),
								((JSONObject) jsonPartys.get(i))
										.getDouble("latitude"),
								((JSONObject) jsonPartys.get(i))
										.getDouble("longitude")));
						}
						// Rows go to loadedParties, not parties, so the adapter does not see them
						// until they are moved over.
						loadedParties.add(party);
					
					} catch (Exception e) {
						Log.d(TAG,e.getMessage());
					}
				}
			}

		} catch (JSONException e) {
			Log.d(TAG, "JSONException" + e.toString());
		}

	}

	/**
	 * Blocks on the network post and returns the response, or null if postForm throws; it asks for
	 * up to 30 entries from start 0 with partyTag owner.
	 */
	public final JSONObject queryParties() {
		Log.d(TAG, " getParty()");	
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("userId", "" +userId));
		params.add(new BasicNameValuePair("partyTag", "owner"));
		if(app.getNoPlaceMode()){			
			params.add(new BasicNameValuePair("latitude", "0"));
			params.add(new BasicNameValuePair("longitude", "0"));
		}else{
				
			params.add(new BasicNameValuePair("latitude", Double.valueOf(
						app.poiManager.getLocation().getLatitude()).toString()));
			params.add(new BasicNameValuePair("longitude", Double
						.valueOf(
								app.poiManager.getLocation()
										.getLongitude()).toString()));
		}
		params.add(new BasicNameValuePair("start", "0"));
		params.add(new BasicNameValuePair("pagecount", String.valueOf(30)));
		JSONObject json = null;
		try {
		
			json = HttpHelper.postForm("http://server.example/get_party.php",
					params);
			int  result= json.getInt("party_query_result");
			// Only code 10000 is parsed; 10001 logs, any other code is ignored, and exceptions are
			// only printed.
			if (10000 == result){
				parseParties(json);
			}
			else if (10001 == result)
				Log.d(TAG, "QUERY RESULT FAILED");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;

	}

	final public void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_party_list);

		Intent intent = getIntent();
		launchIntent = new Intent(intent);
		listPosition = intent.getIntExtra("com.obreza.youyuan.listviewpos", 0);
		listView = (ListView) findViewById(R.id.myPartyLv);
		TextView title = (TextView) findViewById(R.id.tvTitle);
		// userId defaults to 0 when the extra is missing.
		userId = intent.getLongExtra("com.obreza.youyuan.userid", 0);
		// A missing username extra puts the text "null" before the string, through string
		// concatenation.
		title.setText(intent.getStringExtra("com.obreza.youyuan.username") + resources.getString(R.string.hisActivity));
		// partyViewIds and partyKeys are parallel arrays of six: the value under each key is bound
		// to the view at the same index.
		int[] partyViewIds = { R.id.ivPortrait, R.id.tvParty_name,
				R.id.tvParty_avenue, R.id.tvParty_distance, R.id.tvParty_time,
				R.id.tvParty_attendee };

		final String[] partyKeys = { "party_organizer_portrait", "party_name",
				"party_avenue", "party_distance", "party_time",
				"party_attendee", };

		adapter = new SimpleAdapter(this, parties, R.layout.party_item,
				partyKeys, partyViewIds);
		adapter.setViewBinder(new PartyListViewBinder(this));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);

		loadTask = new PartyListRefreshTask(this);

		// Loads the parties in the background; onPostExecute adds them and refreshes the list.
		loadTask.execute();

	}
}
