/*
 * Callbacks a GPSManager makes, each carrying the id passed to its constructor so that one
 * listener can serve several managers: three forwarded provider events and three search outcomes.
 */
package com.draderen.library.location;

import android.location.Location;
import android.os.Bundle;

public interface GPSManagerListener {

	public void statusChanged(int id, String provider, int status, Bundle extras);
	public void providerEnabled(int id, String provider);
	public void providerDisabled(int id, String provider);
	
	public void locationAdquired(int id, Location location);
	public void locationAdquiredButNotAccurateEnough(int id, Location location);	// puede estar en este grupo porque tenía una bastante marcha anterior
	public void locationNotAdquiredAfterTimeout(int id);
	
}
