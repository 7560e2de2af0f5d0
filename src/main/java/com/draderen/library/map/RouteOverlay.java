/*
 * Draws a route as one stroked line on a map, picking between a coarse and a detailed list of
 * points based on the last zoom level passed to onZoom. Both setters and onZoom go through
 * updatePointsForCurrentZoom. That method swaps the active list only when the wanted list is
 * non-null, so the other list stays on screen until the wanted one is set. The touch callbacks can
 * pause drawing while the map is dragged, through the shared allowPaint flag that draw checks
 * before and while building the path.
 */
package com.draderen.library.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.List;

public class RouteOverlay extends Overlay implements TouchableMapViewListener {

	/**
	 * Zoom levels below 11 use the overview points, and levels of 11 and above use the detailed
	 * points.
	 */
	public static final int DETAILED_ZOOM_THRESHOLD = 11;

	private Paint pathPaint = null;
	private List<GeoPoint> points = null;
	private List<GeoPoint> overviewPoints = null;
	private List<GeoPoint> detailedPoints = null;
	private boolean allowPaint = true;
	private int strokeColor;
	private int strokeWidth;
	private Path thePath;
	private boolean dontPaintWhileScrolling;
	/**
	 * A single Point is reused for every projection in draw, so no Point is allocated per vertex.
	 */
	private Point p;
	/**
	 * Starts at -1, so the overview list is chosen until onZoom is first called.
	 */
	private int currentMapLevel = -1;

	public RouteOverlay(int strokeColor, int strokeWidth, boolean dontPaintWhileScrolling) {
		this.strokeColor = strokeColor;
		this.strokeWidth = strokeWidth;
		this.dontPaintWhileScrolling = dontPaintWhileScrolling;

		pathPaint = new Paint();
		pathPaint.setAntiAlias(true);
		thePath = new Path();

		p = new Point();

	}

	public void updatePointsForCurrentZoom() {
		// For example, level 10 picks overviewPoints and level 11 picks detailedPoints. If the
		// wanted list is null, points is left as it was and may still hold the other list.
		if (currentMapLevel < DETAILED_ZOOM_THRESHOLD) {
			if (overviewPoints != null) {
				points = overviewPoints;
			}
		} else {
			if (detailedPoints != null) {
				points = detailedPoints;
			}
		}
	}

	public void setOverviewPoints(List<GeoPoint> points) {
		boolean previousAllowPaint = allowPaint;
		// avoid UI flicks
		allowPaint = false;
		this.overviewPoints = points;
		updatePointsForCurrentZoom();
		allowPaint = previousAllowPaint;
	}

	public void setDetailedPoints(List<GeoPoint> points) {
		boolean previousAllowPaint = allowPaint;
		// avoid UI flicks
		allowPaint = false;
		this.detailedPoints = points;
		updatePointsForCurrentZoom();
		allowPaint = previousAllowPaint;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		super.draw(canvas, mapView, shadow);

		// With fewer than two points there is nothing to connect, so nothing is drawn.
		if (allowPaint && points != null && points.size() > 1) {
			thePath.rewind();

			pathPaint.setStrokeWidth(strokeWidth);
			pathPaint.setColor(strokeColor);
			pathPaint.setStyle(Paint.Style.STROKE);

			Projection proj = mapView.getProjection();

			proj.toPixels(points.get(0), p);
			thePath.moveTo(p.x, p.y);

			// allowPaint is checked again on every step, so a touch-down during the loop stops
			// adding segments.
			for (int i = 1; allowPaint && i < points.size(); i++) {
				GeoPoint current = points.get(i);
				// Null entries are skipped, so the line runs straight from the point before to the
				// point after.
				if (current != null) {
					proj.toPixels(current, p);
					thePath.lineTo(p.x, p.y);
				}
			}

			canvas.drawPath(thePath, pathPaint);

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
		currentMapLevel = newZoomLevel;
		updatePointsForCurrentZoom();
	}

}
