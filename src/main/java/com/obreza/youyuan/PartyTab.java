/*
 * One party tab's state: its parties, the adapter that draws them, how many rows are loaded so
 * far, and whether the server has no more.
 */
package com.obreza.youyuan;

import java.util.ArrayList;

public final class PartyTab {
	final PartyActivity activity;
	public ArrayList parties;
	public PartyListAdapter adapter;
	int loadedCount;
	Boolean allLoaded;
	int category;

	public PartyTab(PartyActivity act, int cat) {
		activity = act;
		parties = new ArrayList();
		allLoaded = false;
		category = cat;
		adapter = new PartyListAdapter(activity);
	}
}
