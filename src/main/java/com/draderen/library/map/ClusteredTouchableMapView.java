/*
 * Keeps a ClusteredOverlay's cluster radius in step with the map's width and zoom level. Each
 * constructor registers the view as its own touch listener, so lifting a finger or zooming calls
 * updateClusters again. Setting the overlay or the radius factor triggers the same recomputation,
 * which also hides any open bubble.
 */
package com.draderen.library.map;

import android.content.Context;
import android.util.AttributeSet;

import com.draderen.library.data.DeviceInfo;
import com.draderen.library.utils.DLog;

public class ClusteredTouchableMapView extends TouchableMapView implements TouchableMapViewListener {
	
	public static final float DEFAULT_CLUSTER_RADIUS_FACTOR = 0.2f;
	
	protected float clusterRadiusFactor = DEFAULT_CLUSTER_RADIUS_FACTOR;
	
	protected ClusteredOverlay cOverlay = null;
	
	public ClusteredTouchableMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMapTouchDetectionListener(this);
	}

	public ClusteredTouchableMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setMapTouchDetectionListener(this);
	}

	public ClusteredTouchableMapView(Context context, String key) {
		super(context, key);
		setMapTouchDetectionListener(this);
	}
	
	/**
	 * @return The cluster radius factor
	 */
	public float getClusterRadiusFactor() {
		return clusterRadiusFactor;
	}

	/**
	 * Set the cluster radius factor
	 * @param clusterRadiusFactor The cluster radius factor
	 */
	public void setClusterRadiusFactor(float clusterRadiusFactor) {
		this.clusterRadiusFactor = clusterRadiusFactor;
		updateClusters();
	}
	
	/**
	 * Updates the cluster of the {@link ClusteredOverlay} for the zoom level
	 */
	public void updateClusters() {
		
		if (cOverlay != null) {
			int mapWidth = getWidth();
			// Before layout the view reports a width of 0, so a width of 320 scaled by the screen
			// density stands in for it.
			if (mapWidth == 0) {
				mapWidth = (int)(320 * DeviceInfo.screenDensity);
			}
			// The radius halves with each zoom step; for example, width 480, factor 0.2 and zoom
			// 10 give 480 * 360e6 * 0.2 / (256 * 2^9) = 263671.875.
			float newRadius = (float)(mapWidth * 360e6 * clusterRadiusFactor / (256 * Math.pow(2, getZoomLevel()-1)));
			cOverlay.setClusterRadius(newRadius);
			
			// A re-clustered overlay may have different items at each index, so an open bubble is
			// hidden rather than left pointing at a stale item.
			cOverlay.hideBubble();
		}
	}
	
	public ClusteredOverlay getClusteredOverlay() {
		return cOverlay;
	}

	public void setClusteredOverlay(ClusteredOverlay cOverlay) {
		this.cOverlay = cOverlay;
		updateClusters();
	}

	@Override
	public void onTouchDown() {
		// Nothing to be done
	}

	@Override
	public void onTouchUp() {
		updateClusters();
	}
	
	@Override
	public void onZoom(int newZoomLevel) {
		DLog.i("newZoomLevel " + newZoomLevel);
		updateClusters();
	}

}
