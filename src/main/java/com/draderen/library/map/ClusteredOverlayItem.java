package com.draderen.library.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that extends the {@link OverlayItem} class to include the clustered points at
 * certain zoom.
 *	<br/><br/>
 * <i>Note: This class uses the {@link IndexedGeoPoint} class</i>
 */
public class ClusteredOverlayItem extends OverlayItem {

	/**
	 * Returned live by getPointsClustered; ClusteredOverlay appends later members directly to it.
	 */
	protected List<IndexedGeoPoint> pointsClustered = new ArrayList<IndexedGeoPoint>();
	protected int weight = 1;

	public ClusteredOverlayItem(GeoPoint centrePoint, IndexedGeoPoint singlePointClustered) {
		super(centrePoint, "", "");
		pointsClustered.add(singlePointClustered);
	}

	public ClusteredOverlayItem(GeoPoint centrePoint, List<IndexedGeoPoint> pointsClustered) {
		super(centrePoint, "", "");
		this.pointsClustered.addAll(pointsClustered);
	}

	public List<IndexedGeoPoint> getPointsClustered() {
		return pointsClustered;
	}

	/**
	 * A single-point item is not a cluster; this becomes true once a second point is added.
	 */
	public boolean isClustered() {
		return pointsClustered.size() > 1;
	}
}
