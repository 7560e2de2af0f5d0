// Stand-in for com.google.android.maps.Overlay (Google Maps v1 add-on, served by no registry):
// something a MapView draws over the map and hands its taps to.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** @return true if the tap was handled, so no overlay below sees it */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
