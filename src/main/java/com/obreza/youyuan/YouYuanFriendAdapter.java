/*
 * Builds friend selection rows by hand: a check box tied to the map's isChecked, the nickname, and
 * a loaded portrait bitmap or a gender default. It never calls super.getView, so the keys and view
 * ids given to the constructor take no part in binding here. The check box tag points at the row's
 * map, so YouYuanFriendCheckListener can write the state back.
 */
package com.obreza.youyuan;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

final class YouYuanFriendAdapter extends SimpleAdapter
{

    final SelectYouYuanFriendActivity activity;
	/**
	 * One listener for every row; it finds the row's map from the check box tag rather than the
	 * position.
	 */
	private android.widget.CompoundButton.OnCheckedChangeListener checkListener = new YouYuanFriendCheckListener(this);
    public YouYuanFriendAdapter(SelectYouYuanFriendActivity selectyouyuanfriendactivity, Context context, List list, String as[], int ai[])
    {
        super(context, list, R.layout.weibo_user_item, as, ai);
        activity = selectyouyuanfriendactivity;
    }

	/**
	 * Each row map needs a Boolean "isChecked", a String "nickname", and an Integer "gender"
	 * whenever "friend_portrait" is not a Bitmap.
	 */
	@SuppressWarnings("unchecked")
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        View localView;
        YouYuanFriendViewHolder obj;
        if(view == null)
        {
            // Reuses the weibo_user_item layout, which must hold the ckbUser, iv_user_Portrait and
            // tv_user_nickname ids read below.
            localView = LayoutInflater.from(activity).inflate(R.layout.weibo_user_item, viewgroup, false);
            obj = new YouYuanFriendViewHolder(this);
            obj.checkBox = (CheckBox)localView.findViewById(R.id.ckbUser);
            obj.checkBox.setOnCheckedChangeListener(checkListener);
            obj.portraitView = (ImageView)localView.findViewById(R.id.iv_user_Portrait);
            obj.nicknameView = (TextView)localView.findViewById(R.id.tv_user_nickname);
            localView.setTag(obj);
        } else
        {
            localView = view;
            obj = (YouYuanFriendViewHolder)view.getTag();
        }
        HashMap hashmap = (HashMap)getItem(i);
        // The tag is set before setChecked, so a change fired while recycling writes into the map
        // now shown, not the previous row's map.
        obj.checkBox.setTag(hashmap);
        obj.checkBox.setChecked(((Boolean)hashmap.get("isChecked")).booleanValue());
        obj.nicknameView.setText((String)hashmap.get("nickname"));
        // A null portrait, or one still an undownloaded URL, shows the female default for gender 1
        // and the male default for any other value.
        if(!(hashmap.get("friend_portrait") instanceof Bitmap))
        {
            Log.d("SelectWeiboActivity", "friend portrait is null");
            // A row without a Bitmap must carry an Integer gender; a missing one fails on
            // unboxing.
            int j = ((Integer)hashmap.get("gender")).intValue();
            if(j == 1)
                obj.portraitView.setImageResource(R.drawable.ic_female_portrait);
            else
            	obj.portraitView.setImageResource(R.drawable.portrait);
        } else
        if(hashmap.get("friend_portrait") instanceof Bitmap)
            obj.portraitView.setImageBitmap((Bitmap)hashmap.get("friend_portrait"));
        return localView;
    }
}
