/*
 * Adapter that renders FriendActivity's friends list, where each row is a HashMap of display
 * fields, into friend_item rows. Row views are recycled: a new row gets a FriendViewHolder stored
 * as its tag, and a reused row reads that holder back, so findViewById runs once per inflated row.
 * A portrait shows a Bitmap once one has been stored in the row map, and a placeholder chosen by
 * gender until then.
 */
package com.obreza.youyuan;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

final class FriendListAdapter extends BaseAdapter {

	final FriendActivity activity;




	public FriendListAdapter(FriendActivity friendactivity) {
		activity = friendactivity;
	}

	/**
	 * The count is the size of the friends list itself, so rows must be added to it on the UI
	 * thread, as LoadFriendsTask does in onPostExecute.
	 */
	public final int getCount() {
		return activity.friends.size();
	}

	/**
	 * getItem and getItemId carry no data; FriendItemClickListener reads rows from
	 * activity.friends by position instead.
	 */
	public final Object getItem(int i) {
		return null;
	}

	public final long getItemId(int i) {
		return 0L;
	}

	@SuppressWarnings("unchecked")
	public final View getView(int i, View view, ViewGroup viewgroup) {
		FriendViewHolder friendviewholder;
		if (view == null) {
			ViewGroup viewgroup1 = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.friend_item, null);
			friendviewholder = new FriendViewHolder(this, (byte)0);
			friendviewholder.portraitView = (ImageView) viewgroup1.findViewById(R.id.iv_friend_Portrait);
			friendviewholder.genderView = (ImageView) viewgroup1.findViewById(R.id.iv_gender);
			friendviewholder.weiboIcon = (ImageView) viewgroup1.findViewById(R.id.iv_weibouser);
			friendviewholder.nicknameView = (TextView) viewgroup1.findViewById(R.id.tv_friend_nickname);
			friendviewholder.signatureView = (TextView) viewgroup1.findViewById(R.id.tv_friend_signature);
			friendviewholder.distanceView = (TextView) viewgroup1.findViewById(R.id.tv_friend_distance);
			viewgroup1.setTag(friendviewholder);
			view = viewgroup1;
		} else {
			friendviewholder = (FriendViewHolder) view.getTag();
		}
		HashMap hashmap = (HashMap) activity.friends.get(i);
		// Distance is stored as text and shown with a km suffix; for example, 3.5 becomes 3.5km.
		friendviewholder.distanceView.setText((new StringBuilder(String.valueOf((String) hashmap.get("friend_distance")))).append("km").toString());
		friendviewholder.signatureView.setText((String) hashmap.get("friend_signature"));
		friendviewholder.nicknameView.setText((String) hashmap.get("friend_nickname"));
		// A nonzero weiboId shows the Weibo badge; INVISIBLE rather than GONE keeps the badge's
		// space, so rows stay aligned.
		if (((Integer) hashmap.get("weiboId")).intValue() != 0)
			friendviewholder.weiboIcon.setVisibility(View.VISIBLE);
		else
			friendviewholder.weiboIcon.setVisibility(View.INVISIBLE);
		// Gender 1 means female and any other value male, matching the values GenderChangeListener
		// writes.
		if (((Integer) hashmap.get("gender")).intValue() == 1)
			friendviewholder.genderView.setImageResource(R.drawable.icon_female);
		else
			friendviewholder.genderView.setImageResource(R.drawable.icon_male);
		// friend_portrait holds a URL until FriendPortraitLoadTask replaces it with a Bitmap. Until
		// then, a placeholder chosen by gender is shown.
		if (hashmap.containsKey("friend_portrait") && (hashmap.get("friend_portrait") instanceof Bitmap)) {
			friendviewholder.portraitView.setImageBitmap((Bitmap) hashmap.get("friend_portrait"));
		} else if (((Integer) hashmap.get("gender")).intValue() == 1)
			friendviewholder.portraitView.setImageResource(R.drawable.ic_female_portrait);
		else
			friendviewholder.portraitView.setImageResource(R.drawable.portrait);
		return view;
	}
}
