/*
 * Background thread that polls the server every five minutes for new activity invitations and
 * posts a status-bar notification for them. It loops while its owning service's running flag is
 * true, posting the user's id through HttpHelper and acting on the result code. A code of 10000
 * with results builds a notification; 10002 only logs. Stopping works through the owner: an
 * interrupt during the sleep clears running and the loop ends.
 */
package com.obreza.youyuan.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obreza.youyuan.MainActivity;
import com.obreza.youyuan.PartyDetailActivity;
import com.obreza.youyuan.R;
import com.obreza.youyuan.net.HttpHelper;
import com.obreza.youyuan.utility.AppInstallChecker;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

final class NewsChecker extends Thread {
	final CheckNotificationService owner;
	public NewsChecker(CheckNotificationService service) {
		super("CheckNotification-NewsChecker");
		this.owner = service;
	}
	@Override
	public final void run() {
		super.run();
		while (owner.running) {
			Log.d(owner.tag, "Running background thread");
			try {
				Log.d(owner.tag, "InviteFriendsTask OnBackground()");

				ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
				pairs.add(new BasicNameValuePair("userId", String
						.valueOf(owner.app.getUserProfile().getUserId())));
				JSONObject jsonResult;
				// Any failure inside is printed and the thread still sleeps before retrying. This
				// covers a null reply from postForm, a missing key and an empty results array.
				try {
					String url = "https://api.example/"
							+ "check_notification.php";
					jsonResult = HttpHelper.postForm(url, pairs);
					int check_notification_result = Integer.parseInt(jsonResult
							.get("check_notification_result")
							.toString());
					if (check_notification_result == 10000) {
						if (jsonResult.get("results") != JSONObject.NULL) {
							StringBuffer info = new StringBuffer();
							JSONArray results = jsonResult
									.getJSONArray("results");
							// The first entry supplies the name shown and the partyId opened. With
							// one result the text reads "<username> invites you to join the
							// activity: <title>; time: <range>". With more, it becomes "<username>
							// and others invite you to activities they organize."
							JSONObject result = (JSONObject) results.get(0);
							if (results.length() == 1) {
								if (result.get("username") != JSONObject.NULL) {
									info.append(result
											.getString("username")
											+ " 邀请你参加活动：");
								}
								if (result.get("title") != JSONObject.NULL) {
									info.append(result
											.getString("title"));
								}
								if (result.get("begin_time") != JSONObject.NULL
										&& result
												.get("end_time") != JSONObject.NULL) {
									info.append("; 活动时间："
											+ AppInstallChecker
													.formatTimeRange(result
															.getString("begin_time"),
															result.getString("end_time")));
								}
							} else if (results.length() > 1) {
								if (result.get("username") != JSONObject.NULL) {
									info.append(result
											.getString("username")
											+ " 等邀请你参加他们组织的活动。");
								}
							}
							// The title counts all entries; for example, three results give
							// "3个活动邀请" (3 activity invitations).
							String header = String.valueOf(results.length())
									+ "个活动邀请";
							String body = info.toString();
							Long partyId = result.getLong("partyId");

							NotificationManager nm = (NotificationManager) owner.app
									.getSystemService(Context.NOTIFICATION_SERVICE);

							long when = System.currentTimeMillis() + 3000;
							PendingIntent pi;
							Notification notification = new Notification(
									R.drawable.small_welife, header, when);

							// Opens MainActivity with extras telling it to show
							// PartyDetailActivity for this partyId.
							Intent i = new Intent(owner.app, MainActivity.class);
							i.putExtra("com.obreza.youyuan.turnto",
									PartyDetailActivity.class.getSimpleName());
							i.putExtra("com.obreza.youyuan.party_id", partyId);
							// The request code is always 0 and FLAG_UPDATE_CURRENT is set, so a
							// newer notification overwrites the extras of the earlier pending
							// intent.
							pi = PendingIntent.getActivity(
									owner.app, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
							notification.setLatestEventInfo(owner.app, header,
									body, pi);
							// The id is fixed at 40000, so each new notification replaces the
							// previous one instead of stacking.
							nm.notify(40000, notification);
						}
					} else if (check_notification_result == 10002) {
						Log.d(owner.tag, "No new notifications received.");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sleeps 300 × 1000 ms = 5 minutes between polls. An interrupt that arrived during
				// the HTTP call leaves the flag set, so this sleep throws at once and the loop
				// still stops.
				Thread.sleep(300 * 1000);
			} catch (InterruptedException e) {
				Log.d(owner.tag, "Interrupte thread to stop service");
				owner.running = false;
			}
		}//end of while
	}
}
