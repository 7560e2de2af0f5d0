package com.draderen.library.map;

import com.google.android.maps.GeoPoint;

public class IndexedGeoPoint extends GeoPoint {

	/**
	 * IconOverlay.addGeoPoint sets this to the point's list position; it stays 0 until set.
	 */
	protected int index;

	public IndexedGeoPoint(int latitudeE6, int longitudeE6) {
		super(latitudeE6, longitudeE6);
	}

	/**
	 * Sets the index of the geopoint
	 * 
	 * @param index The index position for this Geopoint
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Obtains the index of the geopoint
	 * @return The index position in the list/colection where this object is
	 *         located
	 */
	public int getIndex() {
		return index;
	}

}
