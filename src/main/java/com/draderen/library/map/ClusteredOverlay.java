package com.draderen.library.map;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.draderen.library.utils.DLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Clusters the visible items and hands the clusters, not the added items, to ItemizedOverlay.
 * Every index seen by size(), createItem() and onTap() is a cluster index.
 */
public class ClusteredOverlay extends IconOverlay {

	public static final int DEFAULT_MAX_POINTS = 50;

	/**
	 * Must be set before updateView() runs, because the visibility test projects points through
	 * it.
	 */
	protected ClusteredTouchableMapView mapView;
	
	/**
	 * Measured in microdegrees. ClusteredTouchableMapView.updateClusters replaces this default
	 * with a zoom-scaled value.
	 */
	protected float clusterRadius = 0.2f;
	protected final ArrayList<OverlayItem> mVisibleOverlays = new ArrayList<OverlayItem>();
	protected final ArrayList<ClusteredOverlayItem> mClusteredOverlays = new ArrayList<ClusteredOverlayItem>();

	protected Rect currentMapBoundsRect = new Rect();
	protected Point currentDevicePosition = new Point();
	
	/**
	 * Create a clustered overlay
	 * @param identifier The identifier of the overlay
	 * @param defaultMarkerDrawable The drawable displayed
	 * @param centerMarker If TRUE markers will be always drawn from the center position,
	 * if not they will be drawn from the bottom center
	 * @param showShadow If TRUE the shadow of the marker will be displayed, if not there will not be shown.
	 * For example, this is useful to make your marker "pop up" from the shadow it creates in the ground, simulating some
	 * easy kind of perspective, when the {@link OverlayItem}s are drawn from its center.
	 */
	public ClusteredOverlay(int identifier, Drawable defaultMarkerDrawable, boolean centerMarker, boolean showShadow) {
		super(identifier, defaultMarkerDrawable, centerMarker, showShadow);
	}
	
	/**
	 * Create a clustered overlay
	 * @param identifier The identifier of the overlay
	 * @param defaultMarkerDrawable The drawable displayed
	 * @param centerMarker If TRUE markers will be always drawn from the center position,
	 * if not they will be drawn from the bottom center
	 * @param showShadow If TRUE the shadow of the marker will be displayed, if not there will not be shown.
	 * For example, this is useful to make your marker "pop up" from the shadow it creates in the ground, simulating some
	 * easy kind of perspective, when the {@link OverlayItem}s are drawn from its center.
	 * @param mapBubble The MapBubble we want to use for associate it to {@link OverlayItem}
	 */
	public ClusteredOverlay(int identifier, Drawable defaultMarkerDrawable, boolean centerMarker, boolean showShadow, MapBubble mapBubble) {
		super(identifier, defaultMarkerDrawable, centerMarker, showShadow, mapBubble);
	}	
	
	/**
	 * Create a clustered overlay
	 * @param identifier The identifier of the overlay
	 * @param defaultMarkerDrawable The drawable displayed
	 * @param centerMarker If TRUE markers will be always drawn from the center position,
	 * if not they will be drawn from the bottom center
	 * @param showShadow If TRUE the shadow of the marker will be displayed, if not there will not be shown.
	 * For example, this is useful to make your marker "pop up" from the shadow it creates in the ground, simulating some
	 * easy kind of perspective, when the {@link OverlayItem}s are drawn from its center.
	 * @param mapBubble The MapBubble we want to use for associate it to {@link OverlayItem}
	 * @param bubbleXOffsetPixels A offset pixels for the bubble
	 * @param bubbleYOffsetPixels A offset pixels for the bubble
	 * @param bubbleAlignment The alignment inside the geo point for the bubble
	 */
	public ClusteredOverlay(int identifier, Drawable defaultMarkerDrawable, boolean centerMarker, boolean showShadow, MapBubble mapBubble, int bubbleXOffsetPixels, int bubbleYOffsetPixels, int bubbleAlignment) {
		super(identifier, defaultMarkerDrawable, centerMarker, showShadow, mapBubble, bubbleXOffsetPixels, bubbleYOffsetPixels, bubbleAlignment);
	}	
	
	/**
	 * @return The {@link ClusteredTouchableMapView}
	 */
	public ClusteredTouchableMapView getMapView() {
		return mapView;
	}
	
	/**
	 * Set the {@link ClusteredTouchableMapView}.
	 * The MapView must be set before the clusters are calculated.
	 * @param mapView The MapView
	 */
	public void setMapView(ClusteredTouchableMapView mapView) {
		this.mapView = mapView;
	}
	
	/**
	 * @return The cluster radius in geo coordinates units.
	 * They are in millionths of a degree of latitude/longitude
	 */
	public float getClusterRadius() {
		return clusterRadius;
	}

	/**
	 * Set the cluster radius in geo coordinates units.
	 * They are in millionths of a degree of latitude/longitude.
	 * Hence to manufacture an appropriate preset, this cluster radius should be scaled based on zoom level
	 * @param clusterRadius
	 */
	public void setClusterRadius(float clusterRadius) {
		this.clusterRadius  = clusterRadius;
		updateView();
	}
	
	@Override
	public void updateView() {
		// Clusters must be rebuilt first, because super.updateView() calls populate(), which reads
		// size() and createItem() from mClusteredOverlays.
		recalculateClustersBubbleAlgorithm();
		super.updateView();
	}
	

	@Override
	protected OverlayItem createItem(int i) {
		return mClusteredOverlays.get(i);
	}
	
	@Override
	public int size() {
		return mClusteredOverlays.size();
	}
	
	/**
	 * The index is a cluster index. Use getPointsClustered to reach the original points.
	 */
	public boolean isClustered(int overlayItemIndex) {
		return mClusteredOverlays.get(overlayItemIndex).isClustered();
	}
	
	public List<IndexedGeoPoint> getPointsClustered(int overlayItemIndex) {
		return mClusteredOverlays.get(overlayItemIndex).getPointsClustered();
	}
	
	/**
	 * This is a greedy single pass. Each visible point joins the first existing cluster whose
	 * center is within clusterRadius. Otherwise it starts a new cluster centered on itself.
	 * Centers never move, so the result depends on the order of mOverlays.
	 */
	protected void recalculateClustersBubbleAlgorithm() {
		updateVisibleOverlays();
		mClusteredOverlays.clear();
		
		for (OverlayItem currentOverlayItem : mVisibleOverlays) {
			// Every item must carry an IndexedGeoPoint, as addGeoPoint, addCoordinates and
			// addLocation create, or this cast throws.
			IndexedGeoPoint currentPoint = (IndexedGeoPoint)currentOverlayItem.getPoint();
			boolean isContaining = false;
			int currentLongitudeE6 = currentPoint.getLongitudeE6();
			int currentLatitudeE6 = currentPoint.getLatitudeE6();

			if (mClusteredOverlays.size() == 0) {
				ClusteredOverlayItem clusteredOverlayItem = new ClusteredOverlayItem(
						new IndexedGeoPoint(currentLatitudeE6, currentLongitudeE6),
						currentPoint);
				mClusteredOverlays.add(clusteredOverlayItem);
				continue;
			}

			for (ClusteredOverlayItem coverlayItem : mClusteredOverlays) {
				// The test is inclusive: a point exactly clusterRadius away joins the cluster.
				if (isLocationNearToOtherLocation(currentPoint, coverlayItem.getPoint(), clusterRadius) ) {
					isContaining = true;
					coverlayItem.getPointsClustered().add(currentPoint);
					break;
				}
			}

			if (!isContaining) {
				ClusteredOverlayItem clusteredOverlayItem = new ClusteredOverlayItem(
						new IndexedGeoPoint(currentLatitudeE6, currentLongitudeE6),
						currentPoint);
				mClusteredOverlays.add(clusteredOverlayItem);		
			}			
		}
	}

	/**
	 * Only items whose projected pixel lies inside the drawing rect are kept. Off-screen items
	 * vanish from size() until the next recalculation, for example after a pan.
	 */
	protected void updateVisibleOverlays() {
		mVisibleOverlays.clear();
		for (OverlayItem overlayItem : mOverlays) {
			if (isCurrentLocationVisible(overlayItem.getPoint())) {
				mVisibleOverlays.add(overlayItem);
			}
		}
	}
	
	protected boolean isCurrentLocationVisible(GeoPoint geoPoint) {
		mapView.getProjection().toPixels(geoPoint, currentDevicePosition);
		mapView.getDrawingRect(currentMapBoundsRect);
		return currentMapBoundsRect.contains(currentDevicePosition.x, currentDevicePosition.y);
	}
	
	/**
	 * Planar distance in microdegrees that weighs latitude and longitude equally. For example,
	 * dLat 300 and dLon 400 give 500.
	 */
	protected float getDistance(GeoPoint location1, GeoPoint location2) {
		final float dx = location1.getLatitudeE6() - location2.getLatitudeE6();
		final float dy = location1.getLongitudeE6() - location2.getLongitudeE6();
		float distance = FloatMath.sqrt((dx*dx)+(dy*dy)); 
		DLog.i("distance is " + distance);
		
		return distance;
	}
	
	protected boolean isLocationNearToOtherLocation(GeoPoint location1, GeoPoint location2, float distanceInGeoCoordinates) {
		boolean retVal = true;
		float distance = getDistance(location1, location2);
		if (distance > distanceInGeoCoordinates) {
			retVal = false;
		}
		return retVal;
	}
	
}
