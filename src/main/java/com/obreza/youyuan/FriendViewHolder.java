/*
 * Caches the six views of one friend row, so a recycled row can be refilled without looking its
 * children up again; it also keeps a reference to its adapter.
 */
package com.obreza.youyuan;

import android.widget.ImageView;
import android.widget.TextView;

final class FriendViewHolder {

	ImageView portraitView;
	ImageView genderView;
	ImageView weiboIcon;
	TextView nicknameView;
	TextView signatureView;
	TextView distanceView;
	final FriendListAdapter adapter;


	private FriendViewHolder(FriendListAdapter friendlistadapter) {
		adapter = friendlistadapter;
	}

	FriendViewHolder(FriendListAdapter friendlistadapter, byte byte0) {
		this(friendlistadapter);
	}
}
