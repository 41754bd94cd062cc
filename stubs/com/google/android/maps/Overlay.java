// Stand-in for the Google Maps v1 add-on (com.google.android.maps): a layer drawn over a MapView.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Called by MapView for a tap at the given point; true consumes the tap. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
