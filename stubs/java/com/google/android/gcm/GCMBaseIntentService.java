// Stand-in for the GCM client library's com.google.android.gcm.GCMBaseIntentService.
// Google's push service can't be had here, so this plain stand-in only sorts the GCM intents it is
// handed (by GCMBroadcastReceiver, in-process) into onRegistered / onUnregistered / onError /
// onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected abstract String[] getSenderIds(Context context);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	protected void onHandleIntent(Intent intent) {
		handleIntent(this, intent);
	}

	/**
	 * A RECEIVE intent is a message; a REGISTRATION intent carries an error, an unregistered id
	 * or a new registration id.
	 */
	void handleIntent(Context context, Intent intent) {
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		}
		else if (intent.hasExtra(EXTRA_ERROR)) {
			onError(context, intent.getStringExtra(EXTRA_ERROR));
		}
		else if (intent.hasExtra(EXTRA_UNREGISTERED)) {
			onUnregistered(context, intent.getStringExtra(EXTRA_UNREGISTERED));
		}
		else {
			onRegistered(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
		}
	}
}
