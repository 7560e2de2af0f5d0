/*
 * Callbacks for touch start, touch end and zoom changes on a map.
 */
package com.draderen.library.map;

public interface TouchableMapViewListener {
	
	public void onTouchDown();
	
	public void onTouchUp();
	
	public void onZoom(int newZoomLevel);

}
