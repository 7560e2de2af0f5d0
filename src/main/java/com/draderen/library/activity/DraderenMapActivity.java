package com.draderen.library.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.maps.MapActivity;
import com.draderen.library.data.DraderenApplicationContext;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * MapActivity that forwards its life cycle events to a list of listeners.
 *
 */
public class DraderenMapActivity extends MapActivity {

	/**
	 * List of listeners.
	 */
	private final List<DraderenActivityListener> listeners = new LinkedList<DraderenActivityListener>();

	/**
	 * Helper to give support to animations.
	 */
	protected final DraderenActivityHelper helper = new DraderenActivityHelper(this);

	/**
	 * true if this MapActivity is displaying a route.
	 */
	private final boolean routeDisplayed;

	/**
	 * Create the MapActivity.
	 */
	public DraderenMapActivity() {
		// With this constructor isRouteDisplayed() always reports false.
		this.routeDisplayed = false;
	}

	/**
	 * Create the MapActivitty.
	 *
	 * @param routeDisplayed set this true if this MapActivity is displaying a route.
	 */
	public DraderenMapActivity(boolean routeDisplayed) {
		this.routeDisplayed = routeDisplayed;
	}

	/**
	 * Optional listeners.
	 *
	 * @return a list of listeners.
	 */
	protected List<DraderenActivityListener> getExtraListeners() {
		// Called once in onCreate to add listeners and again in onDestroy to remove them, so an
		// override must return equal listeners both times. Any that are not removed are dropped by
		// the leak check anyway.
		return Collections.emptyList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// create the activity helper.
		helper.onCreate(savedInstanceState);

		// listeners from application context.
		Context context = getApplicationContext();
		// Default listeners come only from a DraderenApplicationContext; a null list is skipped.
		if (context instanceof DraderenApplicationContext) {
			List<DraderenActivityListener> listeners_ = ((DraderenApplicationContext) context).getDefaultListeners();
			if (listeners_ != null) {
				listeners.addAll(listeners_);
			}
		}

		// extra listeners.
		List<DraderenActivityListener> extra_listeners = getExtraListeners();
		if (extra_listeners != null) {
			// Application defaults are added before extras, and that is the order in which every
			// event is dispatched.
			listeners.addAll(extra_listeners);
		}

		// perform event.
		for (DraderenActivityListener listener : listeners) {
			// Listeners are added after super.onCreate(), so they only ever see a created
			// activity.
			listener.onCreateEvent(this, savedInstanceState);
		}
	}

	@Override
	protected void onDestroy() {
		// perform event.
		for (DraderenActivityListener listener : listeners) {
			// On teardown, listeners run before the super call, while the activity is still in its
			// previous state.
			listener.onDestroyEvent(this);
		}

		// extra listeners.
		List<DraderenActivityListener> extra_listeners = getExtraListeners();
		if (extra_listeners != null) {
			// removeAll drops every equal entry, including duplicates added through addListener.
			listeners.removeAll(extra_listeners);
		}

		// listeners from application context.
		Context context = getApplicationContext();
		if (context instanceof DraderenApplicationContext) {
			List<DraderenActivityListener> listeners_ = ((DraderenApplicationContext) context).getDefaultListeners();
			if (listeners_ != null) {
				listeners.removeAll(listeners_);
			}
		}

		// check for possible leak.
		if (!listeners.isEmpty()) {
			// Anything still registered, such as a listener added with addListener and never
			// removed, is logged and discarded so it does not outlive the activity.
			Log.wtf(DraderenActivity.class.getSimpleName(), "preventing from leaking listeners!");
			listeners.clear();
		}

		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// perform event.
		for (DraderenActivityListener listener : listeners) {
			listener.onStartEvent(this);
		}
	}

	@Override
	protected void onStop() {
		// perform event.
		for (DraderenActivityListener listener : listeners) {
			// Listeners get onStop before the framework stops the activity, mirroring onStart
			// where they run after.
			listener.onStopEvent(this);
		}

		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// perform event.
		for (DraderenActivityListener listener : listeners) {
			listener.onResumeEvent(this);
		}
	}

	@Override
	protected void onPause() {
		// perform event.
		for (DraderenActivityListener listener : listeners) {
			// Listeners get onPause before the framework pauses the activity, mirroring onResume
			// where they run after.
			listener.onPauseEvent(this);
		}

		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// perform event.
		for (DraderenActivityListener listener : listeners) {
			listener.onActivityResultEvent(this, requestCode, resultCode, data);
		}
	}

	/**
	 * Add a listener.
	 *
	 * @param listener
	 */
	public void addListener(DraderenActivityListener listener) {
		// Duplicates are kept, and each copy receives every event. Adding or removing from inside
		// a listener callback modifies the list during the for-each loop and throws
		// ConcurrentModificationException.
		listeners.add(listener);
	}

	/**
	 * Remove a listener.
	 *
	 * @param listener
	 */
	public void removeListener(DraderenActivityListener listener) {
		// Removes only the first equal entry.
		listeners.remove(listener);
	}

	/**
	 * Methods to call before startActivity, finish, etc. To enable activity animations.
	 *
	 * @param startInAnim animation from call startActivity(Intent).
	 * @param startOutAnim animation when call finish() from the caller.
	 * @param exitInAnim animation when this activity call finish().
	 * @param exitOutAnim animation when this activity call finish().
	 */
	public void setActivityAnimation(int startInAnim, int startOutAnim, int exitInAnim, int exitOutAnim) {
		helper.setActivityAnimation(startInAnim, startOutAnim, exitInAnim, exitOutAnim);
	}

	/** Finish the activity with the configured exit animation. */
	public void exitActivityWithAnimation() {
		helper.exitActivityWithAnimation();
	}

	/**
	 * Finish the activity and use the given values as animation.
	 *
	 * @param tempEnterAnim
	 * @param tempExitAnim
	 */
	public void exitActivityWithAnimation(int tempEnterAnim, int tempExitAnim) {
		helper.exitActivityWithAnimation(tempEnterAnim, tempExitAnim);
	}

	/**
	 * Start the activity with the configured start animation.
	 *
	 * @param intent
	 */
	public void startActivityWithAnimation(Intent intent) {
		helper.startActivityWithAnimation(intent);
	}

	/**
	 * Start the activity and use the values as animation.
	 *
	 * @param intent
	 * @param tempEnterAnim
	 * @param tempExitAnim
	 */
	public void startActivityWithAnimation(Intent intent, int tempEnterAnim, int tempExitAnim) {
		helper.startActivityWithAnimation(intent, tempEnterAnim, tempExitAnim);
	}

	/**
	 * Start the activity for a result with the configured start animation.
	 *
	 * @param intent
	 * @param requestCode
	 */
	public void startActivityWithAnimationForResult(Intent intent, int requestCode) {
		helper.startActivityWithAnimationForResult(intent, requestCode);
	}

	/**
	 * Start the activity for a result and use the values as animation.
	 *
	 * @param intent
	 * @param requestCode
	 * @param tempEnterAnim
	 * @param tempExitAnim
	 */
	public void startActivityWithAnimationForResult(Intent intent, int requestCode, int tempEnterAnim, int tempExitAnim) {
		helper.startActivityWithAnimationForResult(intent, requestCode, tempEnterAnim, tempExitAnim);
	}

	/**
	 * @return true if this MapActivity is displaying a route.
	 */
	protected boolean isRouteDisplayed() {
		// Required by MapActivity. The value is fixed at construction.
		return routeDisplayed;
	}
}
