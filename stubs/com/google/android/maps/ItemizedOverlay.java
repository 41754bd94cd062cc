// Stand-in for the Google Maps v1 add-on (com.google.android.maps): an overlay of markers. It draws each
// item's marker at its point and turns a tap into onTap(index) of the item whose marker lies under it.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Not generic here, unlike the add-on's ItemizedOverlay<Item extends OverlayItem>.
 */
public abstract class ItemizedOverlay extends Overlay {
	private final Drawable defaultMarker;
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract OverlayItem createItem(int i);

	public abstract int size();

	/** Reads the items through size() and createItem(i); call it after every change. */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	protected static Drawable boundCenter(Drawable marker) {
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return marker;
	}

	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point p = new Point();
		for (OverlayItem item : items) {
			mapView.getProjection().toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			// Always the default marker and no shadow, unlike the add-on, which draws an item's
			// own marker when set and a shadow when shadow is true.
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	/** Topmost (last) item first; a marker that was never bounded counts as bound to its bottom centre. */
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(point, null);
		Point p = new Point();
		Rect bounds = new Rect(defaultMarker.getBounds());
		if (bounds.isEmpty()) {
			int w = defaultMarker.getIntrinsicWidth(), h = defaultMarker.getIntrinsicHeight();
			bounds.set(-w / 2, -h, w - w / 2, 0);
		}
		for (int i = items.size() - 1; i >= 0; i--) {
			mapView.getProjection().toPixels(items.get(i).getPoint(), p);
			int x = tap.x - p.x, y = tap.y - p.y;
			if (x >= bounds.left && x <= bounds.right && y >= bounds.top && y <= bounds.bottom) {
				return onTap(i);
			}
		}
		return false;
	}
}
