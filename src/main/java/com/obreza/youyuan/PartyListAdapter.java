/*
 * Draws the rows of one party tab from a list of maps, one per party. setParties stores the tab's
 * own list by reference, so when PortraitLoadTask swaps a URL for a Bitmap inside a map,
 * notifyDataSetChanged redraws that row. Clicks read rows from the tab's list directly, not
 * through getItem or getItemId.
 */
package com.obreza.youyuan;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

final class PartyListAdapter extends BaseAdapter {
	final PartyActivity activity;
	/**
	 * Starts empty, so getCount is 0 until setParties is called.
	 */
	public ArrayList parties = new ArrayList();

	public final void setParties(ArrayList arraylist) {
		parties = arraylist;
	}

	public PartyListAdapter(PartyActivity act) {
		activity = act;
	}

	public final int getCount() {
		return parties.size();
	}

	public final Object getItem(int i) {
		return null;
	}

	public final long getItemId(int i) {
		return 0L;
	}

	public final View getView(int idx, View view, ViewGroup viewGroup) {
		PartyViewHolder holder = null;
		// Child views are looked up only for a newly inflated row; a recycled row takes its holder
		// from the view tag.
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.party_item, null);
			holder = new PartyViewHolder(this, (byte) 0);
			holder.portrait = (ImageView) view.findViewById(R.id.ivPortrait);
			holder.partyName = (TextView) view.findViewById(R.id.tvParty_name);
			holder.avenue = (TextView) view.findViewById(R.id.tvParty_avenue);
			holder.distance = (TextView) view.findViewById(R.id.tvParty_distance);
			holder.time = (TextView) view.findViewById(R.id.tvParty_time);
			holder.attendee = (TextView) view.findViewById(R.id.tvParty_attendee);
			holder.progressLayout = (ViewGroup) view.findViewById(R.id.progressLayout);
			view.setTag(holder);
		} else {
			holder = (PartyViewHolder) view.getTag();
		}

		HashMap map = (HashMap) parties.get(idx);
		holder.partyName.setText((String) map.get("party_name"));
		// A missing avenue is cleared so a recycled row does not keep the previous party's avenue.
		if (map.get("party_avenue") != null) {
			holder.avenue.setText((String) map.get("party_avenue"));
		} else {
			holder.avenue.setText("");
		}
		holder.distance.setText((String) map.get("distance"));
		// The progress area is hidden on every bind.
		holder.progressLayout.setVisibility(View.INVISIBLE);
		holder.attendee.setText((String) map.get("party_attendee"));
		holder.time.setText((String) map.get("party_time"));

		// A Bitmap portrait is shown directly. Anything else, such as a URL still loading, falls
		// back to a placeholder chosen by "gender", which must be an Integer; 1 picks the female
		// image. A row without the entry shows the default portrait, as a new row does.
		if (map.containsKey("party_organizer_portrait")) {
			Object obj = map.get("party_organizer_portrait");
			if ((obj instanceof Bitmap)) {
				holder.portrait.setImageBitmap((Bitmap) obj);
			} else {
				if (((Integer) map.get("gender")).intValue() == 1) {
					holder.portrait.setImageResource(R.drawable.ic_female_portrait);
				} else {
					holder.portrait.setImageResource(R.drawable.portrait);
				}
			}
		} else {
			holder.portrait.setImageResource(R.drawable.portrait);
		}

		return view;
	}

}
