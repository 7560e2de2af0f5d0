// Stand-in for com.google.android.maps.Projection (Google Maps v1 add-on, served by no registry):
// converts between points and the MapView's pixels.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	/** Fills <var>out</var> (a new Point when null) with the pixel of <var>in</var> and returns it. */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);

	/** Pixels that <var>meters</var> span on the equator at the current zoom. */
	float metersToEquatorPixels(float meters);
}
