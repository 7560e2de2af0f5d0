package com.draderen.library.map;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.Gravity;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.draderen.library.utils.DLog;

import java.util.ArrayList;

/**
 * A subclass of {@link ItemizedOverlay} that allows to draw markers simply.
 * 
 */
public class IconOverlay extends ItemizedOverlay<OverlayItem> {

    /**
     * icon overlay identifier
     */
    protected int identifier;

    /**
     * The MapBubble
     */
    protected MapBubble mapBubble;

    /**
     * The offset X for the bubble
     */
    protected int bubbleXOffset;

    /**
     * The offset Y for the bubble
     */
    protected int bubbleYOffset;

    /**
     * The offset bubble alignment
     */
    protected int bubbleAlignment;
    
    /**
     * Flag to show shadows or not
     */
    protected boolean showShadow;

    /**
     * Holds the items as added. Subclasses may serve different items through size() and
     * createItem().
     */
    protected ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

    /**
     * Create a IconOverlay with additionals offsets for a {@link MapBubble}
     * 
     * @param identifier The identifier of the overlay
     * @param defaultMarkerDrawable The drawable displayed
     * @param centerMarker If TRUE markers will be always drawn from the center
     *            position, if not they will be drawn from the bottom center
     * @param showShadow If TRUE the shadow of the marker will be displayed, if
     *            not there will not be shown. For example, this is useful to
     *            make your marker "pop up" from the shadow it creates in the
     *            ground, simulating some easy kind of perspective, when the
     *            {@link OverlayItem}s are drawn from its center.
     * @param mapBubble The MapBubble we want to use for associate it to
     *            {@link OverlayItem}.
     * @param bubbleXOffsetPixels A offset pixels for the bubble
     * @param bubbleYOffsetPixels A offset pixels for the bubble
     * @param bubbleAlignment The alignment for the bubble
     */
    public IconOverlay(int identifier, Drawable defaultMarkerDrawable, boolean centerMarker, boolean showShadow,
            MapBubble mapBubble, int bubbleXOffsetPixels, int bubbleYOffsetPixels, int bubbleAlignment) {
        // ItemizedOverlay needs the default marker bounds set. boundCenter anchors the marker at
        // its center, and boundCenterBottom anchors it at its bottom center.
        super(centerMarker ? boundCenter(defaultMarkerDrawable) : boundCenterBottom(defaultMarkerDrawable));

        this.identifier = identifier;
        this.mapBubble = mapBubble;

        this.showShadow = showShadow;
        this.bubbleXOffset = bubbleXOffsetPixels;
        this.bubbleYOffset = bubbleYOffsetPixels;
        this.bubbleAlignment = bubbleAlignment;
    }

    /**
     * Create a IconOverlay with more options
     * 
     * @param identifier The identifier of the overlay
     * @param defaultMarkerDrawable The drawable displayed
     * @param centerMarker If TRUE markers will be always drawn from the center
     *            position, if not they will be drawn from the bottom center
     * @param showShadow If TRUE the shadow of the marker will be displayed, if
     *            not there will not be shown. For example, this is useful to
     *            make your marker "pop up" from the shadow it creates in the
     *            ground, simulating some easy kind of perspective, when the
     *            {@link OverlayItem}s are drawn from its center.
     * @param mapBubble The MapBubble we want to use for associate it to
     *            {@link OverlayItem}.
     */
    public IconOverlay(int identifier, Drawable defaultMarkerDrawable, boolean centerMarker, boolean showShadow,
            MapBubble mapBubble) {
        // Default bubble placement: no offset, anchored bottom and centered horizontally on the
        // point.
        this(identifier, defaultMarkerDrawable, centerMarker, showShadow, mapBubble, 0, 0, Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Create icon ovelay without a {@link MapBubble}
     * 
     * @param identifier The identifier of the overlay
     * @param defaultMarkerDrawable The drawable displayed
     * @param centerMarker If TRUE markers will be always drawn from the center
     *            position, if not they will be drawn from the bottom center
     * @param showShadow If TRUE the shadow of the marker will be displayed, if
     *            not there will not be shown. For example, this is useful to
     *            make your marker "pop up" from the shadow it creates in the
     *            ground, simulating some easy kind of perspective, when the
     *            {@link OverlayItem}s are drawn from its center.
     */
    public IconOverlay(int identifier, Drawable defaultMarkerDrawable, boolean centerMarker, boolean showShadow) {
        // With a null bubble, showBubble and hideBubble do nothing.
        this(identifier, defaultMarkerDrawable, centerMarker, showShadow, null);
    }

    
    public int getIdentifier() {
        return identifier;
    }

    
    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    /**
     * Add an already created overlay and updates the IconOverlay if
     * <var>updateMap</var> is set to true
     * 
     * @param overlay The {@link OverlayItem} to be added
     * @param updateMap If true the map will be updated. This method should be
     *            true only if it's the last overlay to be added to the overlay
     *            list, in order to avoid useless updates
     */
    public void addOverlay(OverlayItem overlay, boolean updateMap) {
        mOverlays.add(overlay);
        // Drops the focused index so ItemizedOverlay does not keep a position from the previous
        // list.
        setLastFocusedIndex(-1);
        // Until updateView() runs, the new item is not drawn. Batch adds pass false and update
        // once on the last item.
        if (updateMap) {
            updateView();
        }
    }

    public void addOverlay(OverlayItem overlay) {
        addOverlay(overlay, true);
    }


    /**
     * Add a GeoPoint to the IconOverlay
     * 
     * @param point The IndexedGeoPoint with an index property for referencing
     *            the list
     * @param populate If true populate (update) the IconOverlay
     * @param overridenDefaultMarker override the default drawable marker
     * @param centerMarker if TRUE markers will be always drawn from the
     *            centerposition, if not they will be drawn from the bottom
     *            center
     */
    public void addGeoPoint(IndexedGeoPoint point, boolean populate, Drawable overridenDefaultMarker, boolean centerMarker) {
        OverlayItem overlay = new OverlayItem(point, "", "");

        if (overridenDefaultMarker != null) {
            // Replace the default icon for this overlay
            overlay.setMarker(centerMarker ? boundCenter(overridenDefaultMarker) : boundCenterBottom(overridenDefaultMarker));
        }

        // The index is the item's position at insertion. The first point gets 0, and items added
        // through addOverlay also count. Points added before clear() keep their old index.
        point.setIndex(mOverlays.size());
        mOverlays.add(overlay);
        setLastFocusedIndex(-1);
        if (populate) {
            updateView();
        }
    }


    public void addGeoPoint(IndexedGeoPoint point, Drawable overridenDefaultMarker, boolean centerMarker) {
        addGeoPoint(point, true, overridenDefaultMarker, centerMarker);
    }

    public void addGeoPoint(IndexedGeoPoint point, boolean populate) {
        addGeoPoint(point, populate, null, false);
    }

    public void addGeoPoint(IndexedGeoPoint point) {
        addGeoPoint(point, true, null, false);
    }

    /**
     * Add a pair of coordinates to the IconOverlay
     * 
     * @param latitude The latitude of the geopoint added
     * @param longitude The longitude of the geopoint added
     * @param populate If true, the IconOverlay will be updated
     * @param overridenDefaultMarker override the default drawable marker
     * @param centerMarker if TRUE markers will be always drawn from the
     *            centerposition, if not they will be drawn from the bottom
     *            center
     */
    public void addCoordinates(double latitude, double longitude, boolean populate, Drawable overridenDefaultMarker,
            boolean centerMarker) {
        // Converts degrees to microdegrees, truncating toward zero. For example, -0.0000015
        // becomes -1, not -2.
        IndexedGeoPoint p = new IndexedGeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
        addGeoPoint(p, populate, overridenDefaultMarker, centerMarker);
    }

    public void addCoordinates(double latitude, double longitude, Drawable overridenDefaultMarker, boolean centerMarker) {
        addCoordinates(latitude, longitude, true, overridenDefaultMarker, centerMarker);
    }

    public void addCoordinates(double latitude, double longitude, boolean populate) {
        addCoordinates(latitude, longitude, populate, null, false);
    }

    public void addCoordinates(double latitude, double longitude) {
        addCoordinates(latitude, longitude, true, null, false);
    }

    /**
     * Add an Android {@link Location} to the IconOverlay
     * 
     * @param l The Location, with its coordinates
     * @param populate If true, the IconOverlay will be updated
     * @param overridenDefaultMarker override the default drawable marker
     * @param centerMarker if TRUE markers will be always drawn from the
     *            centerposition, if not they will be drawn from the bottom
     *            center
     */
    public void addLocation(Location l, boolean populate, Drawable overridenDefaultMarker, boolean centerMarker) {
        addCoordinates(l.getLatitude(), l.getLongitude(), populate, overridenDefaultMarker, centerMarker);
    }

    public void addLocation(Location l, Drawable overridenDefaultMarker, boolean centerMarker) {
        addLocation(l, true, overridenDefaultMarker, centerMarker);
    }

    public void addLocation(Location l, boolean populate) {
        addLocation(l, populate, null, false);
    }

    public void addLocation(Location l) {
        addLocation(l, true, null, false);
    }

    /**
     * This must be called when there are layout changes or any kind of property
     * change
     */
    public void updateView() {
        // populate() must run after any change to the item list and before the overlay is drawn or
        // tapped.
        populate();
    }

    /**
     * Remove all markers from this IconOverlay
     */
    public void clear() {
        mOverlays.clear();
        // Resetting focus before populate() keeps a stale index from outliving the emptied list.
        setLastFocusedIndex(-1);
        updateView();
    }

    // /////////////////////////////////////////
    // / BUBBLE MANAGEMENT METHODS
    // /////////////////////////////////////////

    /**
     * Forces the bubble to hide
     */
    public void hideBubble() {
        if (mapBubble != null) {
            mapBubble.hideBubble(this);
        }
    }

    /**
     * Display the {@link MapBubble} assigned to this {@link IconOverlay}
     * 
     * @param overlayItemIndex The index position of the element of the overlay
     * list in which the bubble must be shown
     */
    public void showBubble(int overlayItemIndex) {
        // Out-of-range indexes, and overlays without a bubble, are ignored silently.
        if (size() > overlayItemIndex && overlayItemIndex >= 0 && mapBubble != null) {
            mapBubble.showBubble(this, overlayItemIndex, bubbleXOffset, bubbleYOffset, bubbleAlignment);

        }
    }

    /**
     * Obtain the geo point of a item overlay
     * 
     * @param overlayItemIndex The element index in the overlay list
     * @return The GeoPouint of the element in the index provided
     */
    public GeoPoint getGeoPointAtIndex(int overlayItemIndex) {
        // Goes through createItem, so in subclasses the index means whatever createItem serves,
        // such as clusters.
        return createItem(overlayItemIndex).getPoint();
    }

    /**
     * Creates a new OverlayItem for this pin at the specified <var>i</var>
     * index, from the list of items to draw
     * 
     * @param i The item identifier that will be created
     * @return The pin created
     */
    protected OverlayItem createItem(int i) {
        return mOverlays.get(i);
    }


    /**
     * The size of the overlay list
     * 
     * @return Returns the size of the overlay list
     */
    @Override
    public int size() {
        return mOverlays.size();
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        // Every tap first hides the open bubble; MapBubble only removes it if this overlay showed
        // it. super then hit-tests and may call onTap(int).
        hideBubble();
        // If super throws an ArrayIndexOutOfBoundsException, it is logged and the tap is reported
        // as handled.
        boolean isTapHandled = true;
        
        try {
            isTapHandled = super.onTap(p, mapView);            
        } catch (ArrayIndexOutOfBoundsException e) {
            DLog.e("IconOverlay has incorrect size", e);
        }
        
        return isTapHandled;
    }
    
    /**
     * Displays a bubble info for the given pin index against a specific touched
     * point
     * 
     * @param index The index of the pushpin tapped
     * @return If TRUE all the onTap processing stops here, if not the event
     *         bubbles up to be processed by any other overlay
     */
    @Override
    protected boolean onTap(int index) {
        // The bubble is shown before super, so an item tap both opens it and runs the default
        // focus handling.
        showBubble(index);
        return super.onTap(index);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The shadow pass is skipped unless showShadow is set; the normal pass always draws.
        if (showShadow || !shadow) {
            super.draw(canvas, mapView, shadow);
        }
    }

}
