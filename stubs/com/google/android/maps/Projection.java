// Stand-in for the Google Maps v1 add-on (com.google.android.maps): Web Mercator projection between the
// pixels of a MapView and GeoPoints, from the view's centre, zoom and size (256-pixel tiles).
package com.google.android.maps;

import android.graphics.Point;

/**
 * The Maps v1 add-on declares Projection as an interface that MapView.getProjection() supplies,
 * whereas this stub is a concrete class built from a MapView.
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double worldSize() {
		return 256.0 * (1 << mapView.zoom);
	}

	private double worldX(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360 * worldSize();
	}

	private double worldY(GeoPoint p) {
		double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
	}

	public GeoPoint fromPixels(int x, int y) {
		double wx = worldX(mapView.center) + x - mapView.getWidth() / 2;
		double wy = worldY(mapView.center) + y - mapView.getHeight() / 2;
		double lon = wx / worldSize() * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(worldX(in) - worldX(mapView.center) + mapView.getWidth() / 2);
		out.y = (int) Math.round(worldY(in) - worldY(mapView.center) + mapView.getHeight() / 2);
		return out;
	}
}
