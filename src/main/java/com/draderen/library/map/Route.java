package com.draderen.library.map;

import com.google.android.maps.GeoPoint;

import java.util.Collections;
import java.util.List;

/**
 * A class that stores important information for a route direction
 * 
 */
public class Route{
	/** Total distance of the route. */
	public int distance = 0;
	/** Total time to travel through this route. */
	public int time = 0;
	/** The overview route */
	public List<GeoPoint> routePointsOverview = Collections.emptyList();
	/** The detailed route, point by point */
	public List<GeoPoint> routePointsDetailed = Collections.emptyList();

}
