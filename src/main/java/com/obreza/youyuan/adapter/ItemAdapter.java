/*
 * ArrayAdapter that renders ListItem entries as crop_selector rows, each showing an icon and a
 * title.
 */
package com.obreza.youyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obreza.youyuan.R;

import java.util.ArrayList;

public final class ItemAdapter extends ArrayAdapter {

	public ItemAdapter(Context context, ArrayList list) {
		super(context, R.layout.crop_selector, list);
		items = list;
		inflater = LayoutInflater.from(context);
	}

	public final View getView(int i, View view, ViewGroup viewgroup) {
		// A recycled row is reused as it is; a new row is inflated only when the list has none to
		// give back.
		if (view == null)
			view = inflater.inflate(R.layout.crop_selector, null);
		ListItem listitem = (ListItem) items.get(i);
		if (listitem != null) {
			((ImageView) view.findViewById(R.id.iv_icon))
					.setImageDrawable(listitem.icon);
			((TextView) view.findViewById(R.id.tv_name)).setText(listitem.title);
		} else {
			// A null list entry yields a null view instead of a row.
			view = null;
		}
		return view;
	}

	private LayoutInflater inflater;
	private ArrayList items;
}
