/*
 * Shows a paged list of nearby users, 20 per request, and loads more on demand. queryFriends posts
 * the user id, location and paging offset, and parseFriends turns each result into a map of row
 * values plus a User, appended to friendItems. onFriendsLoaded then starts portrait loading for
 * the new range, advances start and updates the footer. allLoaded, set when a page comes back
 * short or empty, stops loadMore.
 */
package com.obreza.youyuan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.analytics.agent.ActivityTracker;
import com.obreza.youyuan.model.User;
import com.obreza.youyuan.net.HttpHelper;
import com.obreza.youyuan.utility.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendActivity extends BaseActivity {
    final String TAG = FriendActivity.class.getSimpleName();
    ArrayList friends;
    List friendItems;
    FriendListAdapter adapter;
    LoadFriendsTask loadTask;
    FriendPortraitLoadTask portraitTask;
    ViewGroup footerView;
    ProgressDialog progressDialog;
    /**
     * Offset sent as the start parameter; onFriendsLoaded sets it to friends.size() after each
     * load.
     */
    int start = 0;
    Boolean allLoaded = false;
    /**
     * List row to scroll back to once a load completes, taken from the launching intent and reset
     * to 0 after use.
     */
    int listPosition = 0;
    ListView friendList;

    AdapterView.OnItemClickListener itemClickListener = new FriendItemClickListener(this);

    public FriendActivity() {
        friends = new ArrayList();
        friendItems = new ArrayList();
    }

    private void parseFriends(JSONObject responseJSON) {
        try {
            // A JSON null results value means no more users, so allLoaded is set without adding
            // rows.
            if (responseJSON.get("results") != JSONObject.NULL) {
                JSONArray jsonArray = responseJSON
                        .getJSONArray("results");
                for (int index = 0; index < jsonArray.length(); index++) {
                    HashMap myMap = new HashMap();
                    JSONObject friendJSON = (JSONObject) jsonArray.get(index);

                    // Portrait, signature and nickname are put in the map only when they are not
                    // JSON null, so those keys can be absent from a row map.
                    if (friendJSON
                            .get("portrait") != JSONObject.NULL)
                        myMap.put("friend_portrait", friendJSON
                                .getString("portrait"));
                    if (friendJSON
                            .get("signature") != JSONObject.NULL)
                        myMap.put("friend_signature", friendJSON
                                .getString("signature"));
                    myMap.put("gender", friendJSON
                            .getInt("gender"));
                    myMap.put("friend_id", friendJSON
                            .getString("userId"));
                    myMap.put("weiboId", friendJSON
                            .getInt("weiboId"));
                    // Distance stays empty in no-place mode; otherwise the server value is rounded
                    // and divided by 1000 to two decimals, e.g. 1499.6 rounds to 1500 and shows as
                    // "1.50".
                    String distance = "";
                    if (!app.getNoPlaceMode()) {
                        Long newDistance = Long.valueOf(Math.round(friendJSON
                                .getDouble("distance")));
                        distance = String.format("%.2f", 0.001 * newDistance);
                    }
                    myMap.put("friend_distance", distance);
                    myMap.put("friendship", friendJSON
                            .getBoolean("friendship"));
                    // friend_ship holds the display text for the row, while friendship keeps the
                    // raw boolean.
                    if (friendJSON.getBoolean("friendship"))
                        myMap.put("friend_ship", getResources().getText(
                                R.string.friendship));
                    else {
                        myMap.put("friend_ship", "");
                    }
                    // userTag holds weiboId as a string, next to the integer weiboId stored above.
                    myMap.put("userTag", friendJSON
                            .getString("weiboId"));

                    // User built for the row and stored under frienduser; the nickname is kept
                    // only in the map.
                    User frienduser = new User();
                    frienduser.setUserId(Long.valueOf(friendJSON
                            .getLong("userId")));
                    frienduser.setWeiboId(Long.valueOf(friendJSON
                            .getLong("weiboId")));
                    if (friendJSON.get("portrait") != JSONObject.NULL)
                        frienduser.setPortrait(friendJSON
                                .getString("portrait"));

                    frienduser.setGender(Integer.valueOf(friendJSON
                            .getInt("gender")));
                    if (friendJSON.get("nickname") != JSONObject.NULL)
                        myMap.put("friend_nickname", friendJSON
                                .getString("nickname"));

                    if (friendJSON.get("signature") != JSONObject.NULL)
                        frienduser.setSignature(friendJSON
                                .getString("signature"));

                    myMap.put("frienduser", frienduser);
                    friendItems.add(myMap);
                }
                // A page shorter than the requested 20 is taken as the last one. Example: 13
                // results set allLoaded, so loadMore makes no further requests.
                if (jsonArray.length() < 20) {
                    allLoaded = true;
                }
            } else {
                allLoaded = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once allLoaded is set. Otherwise it shows a progress dialog unless one is
     * already showing, so repeated calls do not stack dialogs, and starts a LoadFriendsTask with
     * the argument "more".
     */
    public final void loadMore() {
        if (!allLoaded) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("正在读取数据...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
            loadTask = new LoadFriendsTask(this, (byte) 0);
            loadTask.execute(new String[] { "more" });
        }
    }

    /**
     * Returns true whenever the post and JSON read succeed, even when the server code is not
     * 10000, and false only after an exception. Only a 10000 result adds rows.
     */
    public final boolean queryFriends() {
        ArrayList params = new ArrayList();
        // Visitors send User.UNSET_ID and always the real location. Signed-in users send their own
        // id and, in no-place mode, 0 for both coordinates.
        if (app.getUserType().equals("visitor")) {
            params.add(new BasicNameValuePair("userId",
                    String.valueOf(User.UNSET_ID)));
            params.add(new BasicNameValuePair("latitude", Double
                    .toString(app.poiManager.getLocation().getLatitude())));
            params.add(new BasicNameValuePair("longitude", Double
                    .toString(app.poiManager.getLocation().getLongitude())));
        } else {
            params.add(new BasicNameValuePair("userId", app.getUserProfile()
                    .getUserId().toString()));
            if (!app.getNoPlaceMode()) {
                params.add(new BasicNameValuePair("latitude", Double
                        .toString(app.poiManager.getLocation().getLatitude())));
                Log.d(TAG, "latitude: " + app.poiManager.getLocation().getLatitude());
                params.add(new BasicNameValuePair("longitude", Double
                        .toString(app.poiManager.getLocation().getLongitude())));
                Log.d(TAG, "longitude: " + app.poiManager.getLocation().getLongitude());
            } else {
                params.add(new BasicNameValuePair("latitude", Integer
                        .toString(0)));
                params.add(new BasicNameValuePair("longitude", Integer
                        .toString(0)));
            }
        }
        // start is the offset already loaded, and pagecount is fixed at 20, matching the
        // short-page check in parseFriends.
        params.add(new BasicNameValuePair("start", String.valueOf(start)));
        params.add(new BasicNameValuePair("pagecount", String.valueOf(20)));
        Log.d(TAG, "start :" + start + ",  pagecount:20");
        try {
            JSONObject responseJSON = HttpHelper.postForm(
                    "http://api.example/queryOnlineUser.php",
                    params);
            int resultCode = responseJSON.getInt("user_query_result");
            if (10000 == resultCode) {
                parseFriends(responseJSON);
            } else if (10001 == resultCode) {
                Log.d(TAG, "QUERY RESULT FAILED");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    final void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public final void reloadAdapter() {
        adapter.notifyDataSetChanged();
    }

    public final void onFriendsLoaded() {
        Log.d(TAG, "friend length =" + friends.size());
        // Portraits are loaded for positions start through friends.size() - 1, the range added by
        // this load, before start moves on. Example: start 20 with 35 friends loads positions 20
        // to 34, then sets start to 35.
        portraitTask = new FriendPortraitLoadTask(this, (byte) 0);
        portraitTask.execute(new Integer[] { Integer.valueOf(start),
                Integer.valueOf(friends.size() - 1) });

        // The saved list position is applied once and cleared, so later loads do not jump back to
        // it.
        if (listPosition > 0) {
            friendList.setSelectionFromTop(listPosition, 0);
            listPosition = 0;
        }

        start = friends.size();

        // The footer, hidden at creation, appears once any row exists and switches to the
        // all-shown text after the last page.
        if (start > 0) {
            footerView.setVisibility(View.VISIBLE);
        }
        if (allLoaded != false) {
            ((TextView) footerView.getChildAt(0))
                    .setText(R.string.hasShowAll);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend);
        Intent intent = getIntent();
        launchIntent = new Intent(intent);
        listPosition = intent.getIntExtra("com.obreza.youyuan.listviewpos", 0);
        friendList = (ListView) findViewById(R.id.friend_lv);
        // The footer is inflated without a parent and added before setAdapter, since older
        // ListView versions accept footers only before the adapter is set.
        footerView = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.more_list, null);
        footerView.setVisibility(View.GONE);
        friendList.addFooterView(footerView);
        adapter = new FriendListAdapter(this);
        friendList.setAdapter(adapter);
        friendList.setOnItemClickListener(itemClickListener);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在读取数据...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.show();

        // The first load passes an empty string where loadMore passes "more".
        loadTask = new LoadFriendsTask(this, (byte) 0);
        loadTask.execute(new String[] { "" });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (portraitTask != null) {
            // With AsyncTask, cancel(false) lets a running portrait load continue but skips
            // onPostExecute.
            portraitTask.cancel(false);
        }
        ActivityTracker.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.onResume(this);
    }
}
