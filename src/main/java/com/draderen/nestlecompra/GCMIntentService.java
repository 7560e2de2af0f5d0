/*
 * Receives the messaging service's registration, message, error and unregistration callbacks and
 * forwards each, with its context, to the MMM singleton. The same singleton also supplies the
 * sender ids used for registration.
 */
package com.draderen.nestlecompra;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.draderen.library.mmm.MMM;

public class GCMIntentService extends GCMBaseIntentService
{

	@Override
	protected void onRegistered(Context context,String registrationId) {
		MMM.getInstance().onRegistered(context, registrationId );
	}

	@Override
	protected String[] getSenderIds(Context context) {
		return MMM.getInstance().getSenderIds(context);
	}

	@Override
	protected void onError(Context context, String errorId) {
		MMM.getInstance().onError(context, errorId);
	}

	@Override
	protected void onMessage(Context context, Intent message) {
		MMM.getInstance().onMessage(context, message);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		MMM.getInstance().onUnregistered(context, registrationId);
	}
}
