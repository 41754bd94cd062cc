/*
 * Row adapter for the contact selection list that adds a check box mirroring each row map's
 * isChecked flag. getView creates or recycles the row and points the check box at the row's map
 * through its tag. It sets the check state, then lets SimpleAdapter bind the remaining mapped keys
 * onto the same view.
 */
package com.obreza.youyuan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

final class WeiboUserAdapter extends SimpleAdapter
{

    final SelectWeiboActivity activity;
	/**
	 * A single listener serves every row; it finds the row's map through the check box tag, not
	 * the position.
	 */
	private android.widget.CompoundButton.OnCheckedChangeListener checkListener = new WeiboUserCheckListener(this);
    public WeiboUserAdapter(SelectWeiboActivity selectweiboactivity,Context context, List list, String as[], int ai[])
    {
        super(context, list, R.layout.weibo_user_item, as, ai);
        activity = selectweiboactivity;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        View localView;
        WeiboUserViewHolder holder;
        if(view == null)
        {
            localView = LayoutInflater.from(activity).inflate(R.layout.weibo_user_item, viewgroup, false);
            holder = new WeiboUserViewHolder(this);
            holder.checkBox = (CheckBox)localView.findViewById(R.id.ckbUser);
            holder.checkBox.setOnCheckedChangeListener(checkListener);
            localView.setTag(holder);
        } else
        {
            localView = view;
            holder = (WeiboUserViewHolder)view.getTag();
        }
        HashMap obj = (HashMap)getItem(i);
        // The tag is set before setChecked, so the listener fired by a state change writes into
        // the map of the row now shown, not a recycled row's previous map.
        holder.checkBox.setTag(obj);
        // Each map needs a Boolean isChecked, because a missing value fails on unboxing.
        holder.checkBox.setChecked(((Boolean)((HashMap)obj).get("isChecked")).booleanValue());
        return super.getView(i, localView, viewgroup);
    }
}
