/*
 * A layout shown as a child of a MapView, anchored to one overlay item's GeoPoint. showBubble asks
 * the optional listener whether to show, then re-adds itself at the item's point and records the
 * overlay's identifier. hideBubble removes the bubble only when passed null or the overlay that
 * showed it, with listener callbacks around each change. setMapView must be called first, because
 * without a MapView both methods do nothing.
 */
package com.draderen.library.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * A layout shown as a bubble over an item of a {@link MapView}
 * 
 */
public class MapBubble extends RelativeLayout {

    /**
     * -1 means no overlay owns the bubble; hideBubble compares this value against an overlay's
     * identifier.
     */
    private int lastShownIdIconOverlay = -1;
    private MapView mapView;
    private boolean mapBubbleShowing = false;
	private MapBubbleEventListener mapBubbleListener;

    public MapBubble(Context context) {
        super(context);
    }

    public MapBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapBubble(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /* (non-Javadoc)
     * @see android.widget.RelativeLayout#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch on the bubble, so the map beneath does not react to
        // taps on it.
        return true;
    }

    /**
     * @return MapView
     */
    public MapView getMapView() {
        return mapView;
    }
    
    /**
     * @return Returns if this bubble is showing on a map
     */
    public boolean isMapBubbleShowing() {
        return mapBubbleShowing;
    }

    /**
     * Set the MapView
     * 
     * @param mapView The MapView
     */
    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    
    public MapBubbleEventListener getMapBubbleListener() {
		return mapBubbleListener;
	}

	
	public void setMapBubbleListener(MapBubbleEventListener mapBubbleListener) {
		this.mapBubbleListener = mapBubbleListener;
	}
	
    /**
     * @return The lastShownIdIconOverlay
     */
    public int getLastShownIdIconOverlay() {
        return lastShownIdIconOverlay;
    }

    /**
     * Set the last identifier for the {@link IconOverlay} that shown the bubble
     * @param lastShownIdIconOverlay The lastShownIdIconOverlay to set
     */
    public void setLastShownIdIconOverlay(int lastShownIdIconOverlay) {
        this.lastShownIdIconOverlay = lastShownIdIconOverlay;
    }

    /**
     * Force the bubble to hide
     */
    public void hideBubble() {
        hideBubble(null);
    }
    
    /**
     * Force the bubble to hide
     * @param overlayClicked The overlay that has been clicked
     */
    public void hideBubble(IconOverlay overlayClicked) {
        if (mapView != null) {
        	if (mapBubbleListener != null) {
        		// willHideBubble and didHideBubble fire even when the check below leaves the
        		// bubble in place.
        		mapBubbleListener.willHideBubble(overlayClicked);
        	}
            // If overlay 3 showed the bubble and overlay 5 calls hideBubble, the identifiers
            // differ and the bubble stays visible.
            if (overlayClicked == null || overlayClicked.getIdentifier() == lastShownIdIconOverlay) {
                mapView.removeView(this);
                lastShownIdIconOverlay = -1;
                mapBubbleShowing = false;
            }
            if (mapBubbleListener != null) {
            	mapBubbleListener.didHideBubble(overlayClicked);
            }
        }
    }

    public void showBubble(IconOverlay overlayClicked, int overlayItemIndex, int xOffsetPixels, int yOffsetPixels, int overlayAlignment ) {
        if (mapView != null) {
        	boolean showBubble = true;
        	if (mapBubbleListener != null) {
        		// The listener can veto showing; with no listener the bubble is always shown.
        		showBubble = mapBubbleListener.shouldShowBubble(overlayClicked, overlayItemIndex);
        	}
        	if (showBubble) {
        		if (mapBubbleListener != null) {
        			mapBubbleListener.willShowBubble(overlayClicked, overlayItemIndex);
        		}
                this.lastShownIdIconOverlay = overlayClicked.getIdentifier();
                // This index must be valid for the overlay's current items; IconOverlay.showBubble
                // checks that before calling.
                GeoPoint selectedItemPoint = overlayClicked.getGeoPointAtIndex(overlayItemIndex);
                // Removing first lets the same view move to a new point; adding a view that
                // already has a parent would throw.
                mapView.removeView(this);
                // The layout params anchor the bubble to the item's geo point, shifted by the
                // pixel offsets and placed by the alignment.
                mapView.addView(this, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        selectedItemPoint, xOffsetPixels, yOffsetPixels, overlayAlignment));
                mapBubbleShowing = true;
                if (mapBubbleListener != null) {
                	mapBubbleListener.didShowBubble(overlayClicked, overlayItemIndex);
                }
        	}
        }
    }

}
