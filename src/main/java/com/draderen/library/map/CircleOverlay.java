package com.draderen.library.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * Places a circle into the MapView.  Optional: the circle can have a border and an inner color as well.
 * 
 */
public class CircleOverlay extends Overlay implements TouchableMapViewListener {
	
	/**
	 * Threshold value exposed to callers; nothing in this class compares the zoom level against
	 * it.
	 */
	public static final int DETAILED_ZOOM_THRESHOLD = 11;
	
	// Configurable properties
	private boolean paintCircle;
	private float circleRadiusInMeters;
	private int circleColor;
	private boolean paintOutline;
	private float outlineStrokeWidth;
	private int outlineColor;
	private boolean dontPaintWhileScrolling;
		
	// Properties that are calculated
	private Paint paint = null;
	/**
	 * Cleared only between onTouchDown and onTouchUp, and only when dontPaintWhileScrolling is
	 * set; otherwise it stays true.
	 */
	private boolean allowPaint = true;
	private double radiusInPixels;
	/**
	 * 1/cos(latitude) of the current center. For example, at 60° latitude cos is 0.5, so the
	 * factor is 2. It grows without bound toward the poles. A null center keeps the previous
	 * factor.
	 */
	private double radiusLongitudeFactor;
	
	private GeoPoint center;
	private Point p;

	/**
	 * Creates a {@link CircleOverlay} with many properties that are used for paint the circle.
	 * 
	 * @param center the georeferenced center point
	 * @param paintCircle paints the circle with the inner color
	 * @param circleRadiusInMeters the radius for the circle
	 * @param circleColor the inner color of the circle
	 * @param paintOutline paints the outline of the circle with the following parameters
	 * @param outlineStrokeWidth the width of the stroke
	 * @param outlineColor the color of the stroke
	 * @param dontPaintWhileScrolling freeze the paint while the user is scrolling the map
	 */
	public CircleOverlay(GeoPoint center,
			boolean paintCircle,
			float circleRadiusInMeters,
			int circleColor,
			boolean paintOutline,
			float outlineStrokeWidth,
			int outlineColor,
			boolean dontPaintWhileScrolling) {
		
		this.paintCircle = paintCircle;
		this.circleRadiusInMeters = circleRadiusInMeters;
		this.circleColor = circleColor;
		this.paintOutline = paintOutline;
		this.outlineStrokeWidth = outlineStrokeWidth;
		this.outlineColor = outlineColor;
		this.dontPaintWhileScrolling = dontPaintWhileScrolling;
		
		// Calculated values
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		p = new Point();
		// A null center is accepted; draw() then paints nothing until a non-null center is set.
		setCenter(center);
	}

	/**
	 * Sets the center point of the circle, that will be the location where it will be painted
	 * 
	 * @param center the georeferenced center point
	 */
	public void setCenter(GeoPoint center) {
		this.center = center;
		if (center != null) {
			// We need to take the factor applied to the pixels, because of the Mercator projection used in the Google Maps API
			radiusLongitudeFactor = (float)(1.0 / Math.cos(Math.toRadians(center.getLatitudeE6() / 1E6)));
		}
	}
		
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
	    // Convert the location to screen pixels
		if (allowPaint && center != null) {
			Projection proj = mapView.getProjection();
			// The radius is recomputed on every draw because meters-to-pixels changes with zoom.
			proj.toPixels(center, p);

			// The pixels per meter vary by latitude as a function of the Mercator projection
			radiusInPixels = radiusLongitudeFactor * proj.metersToEquatorPixels(circleRadiusInMeters);

			// The fill is drawn before the outline so the stroke ends up on top. The single Paint
			// is shared, so each branch must set its own color and style.
			if (paintCircle) {
				paint.setColor(circleColor);
				paint.setStyle(Paint.Style.FILL);
				
				canvas.drawCircle(p.x, p.y, (float)radiusInPixels, paint);
			}
			if (paintOutline) {
				paint.setColor(outlineColor);
				// Stroke width only affects the STROKE style, so it is set only here.
				paint.setStrokeWidth(outlineStrokeWidth);
				paint.setStyle(Paint.Style.STROKE);
				
				canvas.drawCircle(p.x, p.y, (float)radiusInPixels, paint);			
			}
		}
	}
	
	@Override
	public void onTouchDown() {
		if (dontPaintWhileScrolling) {
			allowPaint = false;
		}
	}


	@Override
	public void onTouchUp() {
		if (dontPaintWhileScrolling) {
			allowPaint = true;
		}
	}


	@Override
	public void onZoom(int newZoomLevel) {
		// Do nothing
	}

}
