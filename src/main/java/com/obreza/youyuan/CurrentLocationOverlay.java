/*
 * Map overlay that keeps its own list of OverlayItems and shows a tapped item's title and snippet
 * in a dialog. Items are appended through addItem, and the overlay framework reads them back
 * through size and createItem, so this list is where every item it draws comes from.
 */
package com.obreza.youyuan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

final class CurrentLocationOverlay extends ItemizedOverlay {
	private ArrayList mOverlays = new ArrayList();
	private Drawable marker = null;
	private Context mContext = null;
	final YouYuanMapActivity activity;

	public CurrentLocationOverlay(YouYuanMapActivity youyuanmapactivity, Drawable drawable, Context context) {
		super(drawable);
		activity = youyuanmapactivity;
		marker = drawable;
		mContext = context;
	}


	public final void addItem(OverlayItem overlayitem) {
		mOverlays.add(overlayitem);
		// populate makes the base class rebuild its items from size and createItem; without it a
		// newly added item is neither drawn nor tappable.
		populate();
	}

	protected final OverlayItem createItem(int i) {
		return (OverlayItem) mOverlays.get(i);
	}

	public final void draw(Canvas canvas, MapView mapview, boolean flag) {
		super.draw(canvas, mapview, flag);
		// Sets the marker's bounds so that its bottom centre sits on the item's point.
		boundCenterBottom(marker);
	}

	protected final boolean onTap(int i) {
		Log.d("index = ", (new StringBuilder(String.valueOf(i))).append(" ").toString());
		OverlayItem overlayitem = (OverlayItem) mOverlays.get(i);
		Log.d("mContext=", (new StringBuilder(" ")).append(mContext).toString());
		// The dialog is built on mContext, which must be able to show windows; returning true
		// marks the tap as handled.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
		builder.setTitle(overlayitem.getTitle());
		builder.setMessage(overlayitem.getSnippet());
		builder.show();
		return true;
	}

	public final int size() {
		return mOverlays.size();
	}
}
