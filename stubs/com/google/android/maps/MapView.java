// Stand-in for the Google Maps v1 add-on (com.google.android.maps): a map view that draws no tiles. It keeps
// a centre and a zoom, projects pixels to GeoPoints, draws its overlays, and on a touch down hands the
// touched point to the overlays, topmost first, until one consumes the tap.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * The empty bodies here show no zoom controls and no satellite or traffic layer, unlike the
	 * add-on.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void setSatellite(boolean on) {
	}

	public void setTraffic(boolean on) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			// This draws only the non-shadow pass, while the add-on first calls each overlay with
			// shadow true.
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			GeoPoint point = projection.fromPixels((int) event.getX(), (int) event.getY());
			List<Overlay> snapshot = new ArrayList<Overlay>(overlays);
			for (int i = snapshot.size() - 1; i >= 0; i--) {
				if (snapshot.get(i).onTap(point, this)) {
					break;
				}
			}
		}
		return true;
	}
}
