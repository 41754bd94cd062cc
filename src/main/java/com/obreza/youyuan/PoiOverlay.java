/*
 * Map overlay for points of interest. It holds its own list of items, which can be appended to or
 * emptied, and shows a tapped item's title and snippet.
 */
package com.obreza.youyuan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

final class PoiOverlay extends ItemizedOverlay {

	final YouYuanMapActivity activity;
	private Context mContext;
	private ArrayList mOverlays = new ArrayList();

	// ===========================================================
	// Constructors
	// ===========================================================
	public PoiOverlay(YouYuanMapActivity youyuanmapactivity, Drawable drawable, Context context) {
		super(drawable);
		activity = youyuanmapactivity;
		// Centres the marker on each item's point instead of drawing it above the point.
		boundCenter(drawable);
		mContext = context;
	}


	public final void clear() {
		mOverlays.clear();
		// clear and addItem both call populate so the base class re-reads size and createItem;
		// without it the map would keep showing stale items.
		populate();
	}

	public final void addItem(OverlayItem overlayitem) {
		mOverlays.add(overlayitem);
		populate();
	}

	protected final OverlayItem createItem(int i) {
		return (OverlayItem) mOverlays.get(i);
	}

	protected final boolean onTap(int i) {
		OverlayItem overlayitem = (OverlayItem) mOverlays.get(i);
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
		builder.setTitle(overlayitem.getTitle());
		builder.setMessage(overlayitem.getSnippet());
		builder.show();
		// The snippet is shown twice: in the dialog and again in a short toast.
		Toast.makeText(activity, ((OverlayItem) mOverlays.get(i)).getSnippet(), Toast.LENGTH_SHORT).show();
		return true;
	}

	public final int size() {
		return mOverlays.size();
	}
}
