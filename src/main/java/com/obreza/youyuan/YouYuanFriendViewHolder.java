/*
 * Caches one friend row's check box, portrait and nickname views; YouYuanFriendAdapter stores it
 * as the row tag so a recycled row skips the lookups.
 */
package com.obreza.youyuan;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class YouYuanFriendViewHolder
{

	CheckBox checkBox;
	final YouYuanFriendAdapter adapter;
	ImageView portraitView;
	TextView nicknameView;
    public YouYuanFriendViewHolder(YouYuanFriendAdapter youyuanfriendadapter)
    {
        adapter = youyuanfriendadapter;
    }
}
