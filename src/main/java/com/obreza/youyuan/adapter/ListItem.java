/*
 * Row data for ItemAdapter: an icon and a title to show, plus an intent.
 */
package com.obreza.youyuan.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public final class ListItem {

	public ListItem() {
	}

	public Drawable icon;
	public CharSequence title;
	public Intent intent;
}
