// Stand-in for com.google.android.maps.ItemizedOverlay (Google Maps v1 add-on, served by no
// registry): draws the markers of a list of items and hit-tests taps on them.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	/** The items read by the last populate(); draw and onTap see only these. */
	private final List<Item> items = new ArrayList<Item>();
	private int lastFocusedIndex = -1;
	private final Point point = new Point();

	/** The marker's bounds must already be set, e.g. by boundCenter or boundCenterBottom. */
	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Anchors the drawable at its center. */
	protected static Drawable boundCenter(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return d;
	}

	/** Anchors the drawable at its bottom center. */
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads size() and createItem(i) for every index. */
	protected final void populate() {
		items.clear();
		int size = size();
		for (int i = 0; i < size; i++) {
			items.add(createItem(i));
		}
	}

	protected void setLastFocusedIndex(int i) {
		lastFocusedIndex = i;
	}

	private Drawable markerOf(Item item) {
		return item.marker != null ? item.marker : defaultMarker;
	}

	/** The shadow pass draws nothing; the other pass draws every marker at its item's pixel. */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		for (Item item : items) {
			projection.toPixels(item.getPoint(), point);
			canvas.save();
			canvas.translate(point.x, point.y);
			markerOf(item).draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Hands a tap on an item's marker to onTap(index), the topmost (last drawn) item first.
	 * A tap off every marker clears the focus and is not handled.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			projection.toPixels(item.getPoint(), point);
			Rect bounds = markerOf(item).getBounds();
			if (bounds.contains(tap.x - point.x, tap.y - point.y)) {
				return onTap(i);
			}
		}
		setLastFocusedIndex(-1);
		return false;
	}

	/** Focuses the tapped item; the tap is handled. */
	protected boolean onTap(int index) {
		setLastFocusedIndex(index);
		return true;
	}
}
