/*
 * A MapView that reports touch down and touch up from dispatchTouchEvent, and reports zoom changes
 * from dispatchDraw by comparing the current level with the level it saw at the last draw.
 */
package com.draderen.library.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

/**
 * A {@link MapView} that tells its {@link TouchableMapViewListener} when a touch starts and ends,
 * and when the zoom level it draws at changes.
 */
public class TouchableMapView extends MapView {

	private TouchableMapViewListener listener;
	/**
	 * Starts at the level the view had when constructed, so the first draw at that same level
	 * reports nothing.
	 */
	private int lastZoomLevel;

	public TouchableMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		lastZoomLevel = getZoomLevel();
	}

	public TouchableMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		lastZoomLevel = getZoomLevel();
	}

	public TouchableMapView(Context context, String key) {
		super(context, key);
		lastZoomLevel = getZoomLevel();
	}

	public void setMapTouchDetectionListener(TouchableMapViewListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (listener != null) {
			// Only down and up are reported; moves and other actions are passed on without a
			// callback.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				listener.onTouchDown();
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				listener.onTouchUp();
			}
		}
		// The event always reaches the MapView, so panning works whatever the listener does.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * A zoom change is reported with the first frame drawn at the new level.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getZoomLevel() != lastZoomLevel) {
			// Updated even when there is no listener, so a listener set later only hears about
			// later changes.
			lastZoomLevel = getZoomLevel();
			if (listener != null) {
				listener.onZoom(lastZoomLevel);
			}
		}
	}

}
