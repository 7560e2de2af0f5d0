// Stand-in for Google Analytics for Android's com.google.android.apps.analytics.GoogleAnalyticsTracker.
// The analytics service can't be reached here, so this plain stand-in logs each call (tag
// "GoogleAnalyticsTracker") instead of sending it.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static GoogleAnalyticsTracker instance;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		Log.i(TAG, "startNewSession " + accountId + " " + dispatchPeriod);
	}

	public void trackPageView(String pageUrl) {
		Log.i(TAG, "trackPageView " + pageUrl);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i(TAG, "trackEvent " + category + " " + action + " " + label + " " + value);
	}

	public void setCustomVar(int index, String name, String value) {
		Log.i(TAG, "setCustomVar " + index + " " + name + " " + value);
	}

	public void setReferrer(String referrer) {
		Log.i(TAG, "setReferrer " + referrer);
	}

	public void dispatch() {
		Log.i(TAG, "dispatch");
	}

	public void stopSession() {
		Log.i(TAG, "stopSession");
	}
}
