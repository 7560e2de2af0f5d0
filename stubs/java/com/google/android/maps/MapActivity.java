// Stand-in for com.google.android.maps.MapActivity (Google Maps v1 add-on, served by no registry):
// the Activity that hosts MapViews.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
