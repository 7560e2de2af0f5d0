package com.draderen.library.activity.listeners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.draderen.library.activity.DraderenActivityListener;

/**
 * This activities listener will carry the Facebook implementation for the authorization
 * call. When added as listener to Draderen activities, the authorization implementation is
 * carried automatically. By this way we can implement the Facebook as part of the acitivity
 * life cycle.
 *
 */
public class FacebookSupport implements DraderenActivityListener {

	/**
	 * Facebook entry point.
	 */
	private Facebook facebook;

	/**
	 * A null Facebook makes this listener ignore activity results.
	 */
	public FacebookSupport(Facebook facebook) {
		this.facebook = facebook;
	}

	/**
	 * Nothing to prepare; all work happens in onActivityResultEvent.
	 */
	public void initialize() {
	}

	public void onActivityResultEvent(Activity source, int requestCode, int resultCode, Intent data) {
		// when the authorization try end, this will be called.
		if (facebook != null) {
			// Every result of the host activity is forwarded, whatever its requestCode.
			facebook.authorizeCallback(requestCode, resultCode, data);
		}
	}

	public void onCreateEvent(Activity source, Bundle savedInstanceState) {
	}

	public void onDestroyEvent(Activity source) {
	}

	public void onPauseEvent(Activity source) {
	}

	public void onResumeEvent(Activity source) {
	}

	public void onStartEvent(Activity source) {
	}

	public void onStopEvent(Activity source) {
	}

}
