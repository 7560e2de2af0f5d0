// Stand-in for com.google.android.maps.MapController (Google Maps v1 add-on, served by no
// registry): moves and zooms its MapView.
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.requestLayout();
		mapView.invalidate();
	}

	/** @return the new zoom level */
	public int setZoom(int zoomLevel) {
		mapView.zoomLevel = zoomLevel;
		mapView.requestLayout();
		mapView.invalidate();
		return mapView.zoomLevel;
	}
}
