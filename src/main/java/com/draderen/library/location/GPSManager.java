/*
 * Runs one Android location search at a time and reports its outcome to registered listeners,
 * tagged with the caller's id. startLocationUpdates seeds a best fix from the providers' cached
 * last locations and then subscribes the enabled network and GPS providers. Each incoming fix goes
 * through makeUseOfNewLocation, which keeps it only when isBetterLocation prefers it. A status
 * field moves from idle to locating to finished and gates which fixes are taken, when the timeout
 * acts, and whether a newly added listener is told the result at once. Most results are posted to
 * the main thread, and when a timed-out search has no fix, an IP-based lookup runs on a worker
 * thread as a last resort.
 */
package com.draderen.library.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

public class GPSManager {
	
	// Constants
	public final static int DEFAULT_MAX_TIMEDIFF_BETWEEN_LOCATIONS = 1000 * 60 * 2; // 2 minutes 
	/**
	 * Last-known fixes older than this many milliseconds (86,400,000 by default) are dropped when
	 * a search starts, measured against System.currentTimeMillis.
	 */
	public final static int DEFAULT_CACHED_LOCATION_ACCEPTED_AGE = 1000 * 60 * 60 * 24; // 24 hours
	
	// Status to control the whole process
	private static final int STATUS_IDLE = 0;		// before start or after stop
	private static final int STATUS_LOCATING = 1;	// between start and first location or timeout
	/**
	 * Set only by stopLocationUpdates(STATUS_FINISHED) or by the early return for an accurate
	 * cached fix; addGPSManagerListener replays the result only in this state.
	 */
	private static final int STATUS_FINISHED = 2;	// after first location or timeout
	
	
	// Internal location objects
	private LocationManager locationManager = null;
	private LocationListener locationListener = null;
	/**
	 * Every add path refuses duplicates; reset and removeAllGPSManagerListener empty it.
	 */
	private Vector<GPSManagerListener> gpsmanagerListeners = new Vector<GPSManagerListener>();
	
	// User settings
	private boolean timeout = false;			// Stop the process when "timeoutTime" has passed
	/**
	 * 0 accepts any reported accuracy; otherwise a fix's accuracy must be strictly below this
	 * value.
	 */
	private int desiredAccuracy = 0;			// The desired accuracy
	private int timeoutTime = 1000 * 30;		// Timeout time (milliseconds) (only used if timeout == true)
	private long minimumUpdateTime = 0;			// Minimum time between updates (milliseconds)
	private float minimumUpdateDistance = 0;	// Minimum distance between updates (meters)
	private boolean stopWhenGetsAccurateLocation = false;	// Set false to continue updating locations even if you get an accurate one.
	private boolean enableGPSProvider = true;
	private boolean enableNetworkProvider = true;
	private int cachedLocationAge = DEFAULT_CACHED_LOCATION_ACCEPTED_AGE;
	
	// Internal global status
	private int locatingStatus = STATUS_IDLE;
	/**
	 * Set by the setters of settings that shape a running search, so the next startLocationUpdates
	 * stops and restarts even while locating; the provider switches and cached age don't set it
	 * and only apply to a fresh start.
	 */
	private boolean forceRestartAsConfigChanged = false;
	private Location currentBestLocation = null;
	private Handler timeoutHandler = null;	// the running search's timeout, null when none
	/**
	 * Bound to the main looper so posted listener callbacks run on the UI thread whatever thread
	 * posts them.
	 */
	private Handler uiThreadHandler = null;
	private int id;
	
	// Methods
	@SuppressWarnings ("deprecation")
	public GPSManager(Context c, int id) {
		this.id = id;
		currentBestLocation = null;
		uiThreadHandler = new Handler(Looper.getMainLooper());
		
		locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        // Proceso que define que información se debe hacer con el location obtenido por GPS/Network
        locationListener = new LocationListener() {
    		// Cuando llega una nueva localización
    		public void onLocationChanged(Location location) {
    			// Fixes are not forwarded as they arrive; makeUseOfNewLocation filters them by
    			// status and quality first.
    			makeUseOfNewLocation(location);
    		}
    		public void onStatusChanged(String provider, int status, Bundle extras) {
    			for (GPSManagerListener gpsml: gpsmanagerListeners)
        			gpsml.statusChanged(GPSManager.this.id, provider, status, extras);
    		}
    		public void onProviderEnabled(String provider) {
    			for (GPSManagerListener gpsml: gpsmanagerListeners)
        			gpsml.providerEnabled(GPSManager.this.id, provider);
    		}
    		public void onProviderDisabled(String provider) {
    			for (GPSManagerListener gpsml: gpsmanagerListeners)
        			gpsml.providerDisabled(GPSManager.this.id, provider);
    		}
        };
    }
	
	/**
	 * Needs no instance: true when at least one allowed provider is enabled right now.
	 */
	public static boolean isLocalizable(Context c, boolean allowLocationByNetwork, boolean allowLocationByGPS) {
		LocationManager locManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		if (allowLocationByNetwork && locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			return true;
		if (allowLocationByGPS && locManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			return true;
		return false;
	}
	
	public GPSManager(Context c, int id, GPSManagerListener listener) {
		this(c, id);
		if (!gpsmanagerListeners.contains(listener))
			gpsmanagerListeners.add(listener);
	}
	
	public Location getCurrentBestLocation() {
		return currentBestLocation;
	}
	
	/**
	 * Returns null both when nothing is known and when the fix is too old, lacks accuracy or
	 * misses desiredAccuracy.
	 */
	public Location getCurrentBestLocationIfAccurateEnough() {
		return (isLocationAccurateEnough(currentBestLocation)) ? currentBestLocation : null;
	}

	public int getId() {
		return id;
	}

	public boolean isEnableGPSProvider() {
		return enableGPSProvider;
	}

	public int getCachedLocationAcceptedAge() {
		return cachedLocationAge;
	}

	public void setCachedLocationAcceptedAge(int cachedLocationAge) {
		this.cachedLocationAge = cachedLocationAge;
	}

	public void setEnableGPSProvider(boolean enableGPSProvider) {
		this.enableGPSProvider = enableGPSProvider;
	}

	public boolean isEnableNetworkProvider() {
		return enableNetworkProvider;
	}

	public void setEnableNetworkProvider(boolean enableNetworkProvider) {
		this.enableNetworkProvider = enableNetworkProvider;
	}

	public boolean isTimeout() {
		return timeout;
	}
	/**
	 * Each setter below flags a restart only on a real change, so setting the same value again
	 * leaves a running search alone.
	 */
	public void setTimeout(boolean timeout) {
		if (timeout != this.timeout)
			forceRestartAsConfigChanged = true;
		this.timeout = timeout;
	}
	
	public int getTimeoutTime() {
		return timeoutTime;
	}
	public void setTimeoutTime(int timeoutTime) {
		if (timeoutTime != this.timeoutTime)
			forceRestartAsConfigChanged = true;
		this.timeoutTime = timeoutTime;
	}
	
	public int getDesiredAccuracy() {
		return desiredAccuracy;
	}
	public void setDesiredAccuracy(int desiredAccuracy) {
		if (desiredAccuracy != this.desiredAccuracy)
			forceRestartAsConfigChanged = true;
		this.desiredAccuracy = desiredAccuracy;
	}
	
	public long getMinimumUpdateTimeMillis() {
		return minimumUpdateTime;
	}
	public void setMinimumUpdateTimeMillis(long minimumUpdateTimeMillis) {
		if (minimumUpdateTimeMillis != this.minimumUpdateTime)
			forceRestartAsConfigChanged = true;
		this.minimumUpdateTime = minimumUpdateTimeMillis;
	}
	
	public float getMinimumUpdateDistance() {
		return minimumUpdateDistance;
	}
	public void setMinimumUpdateDistance(float minimumUpdateDistance) {
		if (minimumUpdateDistance != this.minimumUpdateDistance)
			forceRestartAsConfigChanged = true;
		this.minimumUpdateDistance = minimumUpdateDistance;
	}
	
	public boolean isStopWhenGetsAccurateLocation() {
		return stopWhenGetsAccurateLocation;
	}
	public void setStopWhenGetsAccurateLocation(boolean stopWhenGetsAccurateLocation) {
		if (stopWhenGetsAccurateLocation != this.stopWhenGetsAccurateLocation)
			forceRestartAsConfigChanged = true;
		this.stopWhenGetsAccurateLocation = stopWhenGetsAccurateLocation;
	}

	/**
	 * Stops any search, forgets the fix and drops all listeners; settings are kept.
	 */
	public void reset() {
		stopLocationUpdates(STATUS_IDLE);
        currentBestLocation = null;
        gpsmanagerListeners.clear();
	}
	
	/**
	 * Calling again while locating does nothing unless a setting changed; from idle or finished it
	 * begins a new search.
	 */
	public void startLocationUpdates() {
		if (forceRestartAsConfigChanged) {
			// As a configuration has changed we restart the locating process
			forceRestartAsConfigChanged = false;	// We disable the flag
			stopLocationUpdates(STATUS_IDLE);
		}
		
		if (locatingStatus != STATUS_LOCATING) {
			// echamos a andar
			locatingStatus = STATUS_LOCATING;

			// Cargamos la mejor localización conocida anterior
			Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// A cached fix counts only if its age is at most cachedLocationAge; with the 24-hour
			// default, a fix taken 25 hours ago is discarded.
			long currentTime = System.currentTimeMillis();
			if (gpsLocation!=null && currentTime - gpsLocation.getTime() > cachedLocationAge)
				gpsLocation = null;
			if (networkLocation!=null && currentTime - networkLocation.getTime() > cachedLocationAge)
				networkLocation = null;
			if (gpsLocation == null && networkLocation == null)
				currentBestLocation = null;
			else if (gpsLocation == null && networkLocation != null)
				currentBestLocation = networkLocation;
			else if (gpsLocation != null && networkLocation == null)
				currentBestLocation = gpsLocation;
			else
				// si hay de los dos sera mas reciente uno de ellos...
				if (isBetterLocation(gpsLocation, networkLocation))
					currentBestLocation = gpsLocation;
				else
					currentBestLocation = networkLocation;
			
			// An accurate cached fix is posted to the main looper, so listeners hear it after this
			// method returns, and the search still goes on unless stopWhenGetsAccurateLocation is
			// set.
			if (isLocationAccurateEnough(currentBestLocation)) {
				// Cogeremos la última localización (que creemos bastante precisa) para devolverla sin arrancar el proceso de localización
				uiThreadHandler.post(new Runnable() {
					public void run() {
						for (GPSManagerListener gpsml: gpsmanagerListeners)
		        			gpsml.locationAdquired(GPSManager.this.id, currentBestLocation);
					}
				});
				
				if (stopWhenGetsAccurateLocation) {
					locatingStatus = STATUS_FINISHED; // done: later starts and listeners see the result
					return;
				}
			}
			
			// Empezamos el proceso de listener desde cualquier provider si puede
			// y guardamos si ha habido alguno desactivado
			boolean providerNetworkFailed = false;
			// An enabled provider that is switched off is recorded as failed; a provider disabled
			// by its setting is neither requested nor counted.
			if (enableNetworkProvider) {
				if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minimumUpdateTime, minimumUpdateDistance, locationListener);
				else
					providerNetworkFailed = true;
			}
			boolean providerGpsFailed = false;
			if (enableGPSProvider) {
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minimumUpdateTime, minimumUpdateDistance, locationListener);
				else
					providerGpsFailed = true;
			}
			
			// A provider turned off by its setting leaves its flag false, so with network disabled
			// a GPS failure alone still reaches the timeout branch with nothing requested. When
			// both fail, the status becomes idle and listeners hear nothing.
			if (providerGpsFailed && providerNetworkFailed) {
				// no puede haber localización!
				stopLocationUpdates();
			}
			else if (timeout) {
				// Handler() binds to the calling thread's looper, so timeoutReached runs on the
				// thread that started the search; the field is set before the timer starts.
				TimerToLocalize timer = new TimerToLocalize(timeoutTime, timeoutHandler = new Handler() {
		            public void handleMessage(Message msg) {
		            	// Only this run's timer counts; a stopped run's timer is ignored.
		            	if (this == timeoutHandler) timeoutReached();
		            }
		        });
		        timer.start();
			}
		}
	}
	
	public void stopLocationUpdates() {
		stopLocationUpdates(STATUS_IDLE);
	}
	/**
	 * Unsubscribes from every provider and orphans any pending timer; the new status decides
	 * whether the run counts as finished, with its result replayed to late listeners, or idle.
	 */
	private void stopLocationUpdates(int newStatus) {
		if (locationManager != null && locationListener != null)
			locationManager.removeUpdates(locationListener);
		timeoutHandler = null;
		locatingStatus = newStatus;
	}
	
	public void removeAllGPSManagerListener() {
		gpsmanagerListeners.clear();
	}
	public void removeGPSManagerListener(GPSManagerListener listener) {
		if (listener!=null && gpsmanagerListeners.contains(listener))
			gpsmanagerListeners.remove(listener);
	}
	/**
	 * A listener added after a search has finished gets the outcome replayed on the main thread:
	 * the fix as accurate or not accurate enough, or a timeout notice when there is no fix.
	 */
	public void addGPSManagerListener(GPSManagerListener listener) {
		if (listener!=null) {
			if (!gpsmanagerListeners.contains(listener))
				gpsmanagerListeners.add(listener);
			if (locatingStatus==STATUS_FINISHED) {
				if (currentBestLocation != null) {
					if (isLocationAccurateEnough(currentBestLocation)) {
						uiThreadHandler.post(new Runnable() {
							public void run() {
								// Le mandamos ya la localización obtenida si la tenemos
								listener.locationAdquired(GPSManager.this.id, currentBestLocation);
							}
						});
					}
					else {
						uiThreadHandler.post(new Runnable() {
							public void run() {
								// Le mandamos ya la localización obtenida si la tenemos
								listener.locationAdquiredButNotAccurateEnough(GPSManager.this.id, currentBestLocation);
							}
						});
					}
				}
				else {
					// Also reached while the IP lookup thread of a timed-out search may still be
					// running and may set a fix afterwards.
					uiThreadHandler.post(new Runnable() {
						public void run() {
							listener.locationNotAdquiredAfterTimeout(GPSManager.this.id);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Acts only if timeout is still enabled and the search is locating, so a timer that fires
	 * after a stop or a finished run does nothing.
	 */
	private void timeoutReached() {
		if (timeout && locatingStatus==STATUS_LOCATING) {
			// echamos el freno y terminamos
			stopLocationUpdates(STATUS_FINISHED);
			
			if (currentBestLocation == null) {
				// No hay localización ninguna... the IP lookup reaches the network off the UI thread
				new Thread() { public void run() {
				// The IP fix has no accuracy, so it is always reported as not accurate enough.
				final Location l = GPSManager.ipLocation();
				if (l!=null) {
					// Ha encontrado una por IP... seteamos la localización actual, aunque se avisa como no suficientemente precisa
					currentBestLocation = l;
					uiThreadHandler.post(new Runnable() {
						public void run() {
							// Le mandamos ya la localización obtenida si la tenemos
							for (GPSManagerListener gpsml: gpsmanagerListeners)
			        			gpsml.locationAdquiredButNotAccurateEnough(GPSManager.this.id, l);
						}
					});
				}
				else {
					uiThreadHandler.post(new Runnable() {
						public void run() {
							for (GPSManagerListener gpsml: gpsmanagerListeners)
			        			gpsml.locationNotAdquiredAfterTimeout(GPSManager.this.id);
						}
					});
				}
				} }.start();
			}
			else if (isLocationAccurateEnough(currentBestLocation)) {
				uiThreadHandler.post(new Runnable() {
					public void run() {
						// Le mandamos ya la localización obtenida si la tenemos
						for (GPSManagerListener gpsml: gpsmanagerListeners)
		        			gpsml.locationAdquired(GPSManager.this.id, currentBestLocation);
					}
				});
			}
			else {
				uiThreadHandler.post(new Runnable() {
					public void run() {
						// Le mandamos ya la localización obtenida si la tenemos
						for (GPSManagerListener gpsml: gpsmanagerListeners)
		        			gpsml.locationAdquiredButNotAccurateEnough(GPSManager.this.id, currentBestLocation);
					}
				});
			}
		}
	}
	
	/**
	 * Blocking network read that has to run off the main thread. It reads the whole page, takes
	 * the text between the marker and the next closing parenthesis, and splits it at the first
	 * comma into latitude and longitude. Any failure, from I/O to parsing, yields null.
	 */
	private static Location ipLocation() {
		Location l = null;
		try {
		    String urlString = "http://www.myip.es";
		    URL url = new URL(urlString);
		    BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()) );
	  
		    String inputLine;
			StringBuffer inputText = new StringBuffer();
			while ((inputLine = in.readLine()) != null)
				inputText.append(inputLine);
			in.close();
			
			String html = inputText.toString();
			// Adding 20, the marker's length, moves the start index to the first character after
			// the marker.
			int inicio = html.indexOf("point = new GLatLng(") + 20;
			int fin = html.indexOf(")", inicio);
			String latlong = html.substring(inicio, fin);
			// Empty provider name; no time or accuracy is set on this fix.
			l = new Location("");
			l.setLatitude(Double.parseDouble(latlong.substring(0, latlong.indexOf(','))));
			l.setLongitude(Double.parseDouble(latlong.substring(latlong.indexOf(',')+1)));
		}
	    catch (Throwable e) {
	    	l = null;
	    }
		return l;
	}
	
	/**
	 * Ignores fixes that arrive while idle or finished, and fixes that isBetterLocation rejects.
	 * An improvement that is not accurate is kept silently as the new best. Only accurate ones
	 * reach listeners, and they are called directly on the delivering thread rather than posted.
	 */
	private void makeUseOfNewLocation(Location l) {
		// Solo se coge el location si ya hemos lanzado el listener, ni uno antes
    	if (locatingStatus==STATUS_LOCATING && isBetterLocation(l, currentBestLocation)) {
    		// se compara con la mejor, si la hay
    		currentBestLocation = l;
    		
    		// With stopWhenGetsAccurateLocation false the search keeps going, and every later
    		// better, accurate fix is announced again.
    		if (isLocationAccurateEnough(currentBestLocation)) {
	    		// Mirar si es lo suficientemente bueno para tomarla como válida o no
    			if (stopWhenGetsAccurateLocation)
    				stopLocationUpdates(STATUS_FINISHED);
    			// The status is already finished here, so a listener that calls
    			// startLocationUpdates from this callback starts a new search.
    			for (GPSManagerListener gpsml: gpsmanagerListeners)
        			gpsml.locationAdquired(GPSManager.this.id, currentBestLocation);
    		}
    	}
	}
	
	/**
	 * Example: with desiredAccuracy 50, a 90-second-old fix at 50 m fails because of the strict
	 * less-than, and a 3-minute-old fix fails on age (limit 120,000 ms) whatever its accuracy.
	 */
	private boolean isLocationAccurateEnough(Location l) {
		return (l != null) &&
			((System.currentTimeMillis() - l.getTime()) <= DEFAULT_MAX_TIMEDIFF_BETWEEN_LOCATIONS) &&
			(l.hasAccuracy()) && 
			(desiredAccuracy == 0 || l.getAccuracy() < desiredAccuracy);
	}
	
	/** Determines whether one Location reading is better than the current Location fix
	 * @param location  The new Location that you want to evaluate
	 * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	 */
	private boolean isBetterLocation(Location location, Location currentBestLocation) {
	    if (currentBestLocation == null)
	        // A new location is always better than no location
	        return true;

	    // Check whether the new location fix is newer or older
	    long timeDelta = location.getTime() - currentBestLocation.getTime();
	    // With the two-minute window, a fix 3 minutes newer always wins and one 3 minutes older
	    // always loses, whatever their accuracy.
	    boolean isSignificantlyNewer = timeDelta > DEFAULT_MAX_TIMEDIFF_BETWEEN_LOCATIONS;
	    boolean isSignificantlyOlder = timeDelta < -DEFAULT_MAX_TIMEDIFF_BETWEEN_LOCATIONS;
	    boolean isNewer = timeDelta > 0;

	    // If it's been more than two minutes since the current location, use the new location
	    // because the user has likely moved
	    if (isSignificantlyNewer)
	        return true;
	    if (isSignificantlyOlder)
	        return false;

	    // Check whether the new location fix is more or less accurate
	    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	    // The float difference is truncated to int first, so a fix only 0.6 m better gives 0 and
	    // is not counted as more accurate, though it still wins if it is newer.
	    boolean isMoreAccurate = accuracyDelta < 0;
	    // Example: a fix 30 s newer at 150 m against 20 m gives accuracyDelta 130, under 200, so
	    // it wins from the same provider and loses from a different one.
	    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

	    // Check if the old and new location are from the same provider
	    boolean isFromSameProvider = isSameProvider(location.getProvider(),
	            currentBestLocation.getProvider());

	    // Determine location quality using a combination of timeliness and accuracy
	    if (isMoreAccurate)
	        return true;
	    else if (isNewer && accuracyDelta <= 0)
	        return true;
	    else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
	        return true;
	    return false;
	}

	/**
	 * Two null providers count as the same.
	 */
	private boolean isSameProvider(String provider1, String provider2) {
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}

}
