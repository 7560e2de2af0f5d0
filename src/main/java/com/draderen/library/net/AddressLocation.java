/*
 * Pairs an address string with a Location that has an empty provider name, for callers to fill in.
 */
package com.draderen.library.net;

import android.location.Location;

/**
 * An address and the place it names.
 */
public class AddressLocation {

	public String address;
	public final Location location = new Location("");

}
