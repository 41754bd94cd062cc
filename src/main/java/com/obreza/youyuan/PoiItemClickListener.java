package com.obreza.youyuan;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.obreza.youyuan.model.PlaceInfo;

import java.util.HashMap;

final class PoiItemClickListener implements
		AdapterView.OnItemClickListener {
	final NewPartyActivity activity;

	PoiItemClickListener(NewPartyActivity mainactivity) {
		activity = mainactivity;
	}

	/**
	 * index must be valid in poiList, whose entries are maps with "id" and "name". The id becomes
	 * the place's gId and the name the draft's place name, then the confirm action runs.
	 */
	@Override
	public final void onItemClick(AdapterView av, View view,
			int index, long l) {
		HashMap map = (HashMap) activity.poiList.get(index);
		PlaceInfo place = new PlaceInfo();
		place.setGId((String) map.get("id"));
		activity.partyDraft.setPlace(place);
		activity.partyDraft.setAvenue((String) map.get("name"));
		Log.d(NewPartyActivity.logTag, (String) map.get("name"));
		activity.confirmOnClick(view);
	}

}
