// Stand-in for the GCM client library's com.google.android.gcm.GCMRegistrar.
// Google's push service can't be had here, so this plain stand-in completes the registration
// in-process: it makes the registration id and hands it, as a REGISTRATION intent, through
// GCMBroadcastReceiver to the app's GCMIntentService (onRegistered) before returning.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	/**
	 * The id is made from the package and the sender ids, so the same app on the same "device"
	 * gets the same id every time, as GCM gives.
	 */
	public static void register(Context context, String... senderIds) {
		String seed = context.getPackageName() + ":" + String.join(",", senderIds);
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID,
				"APA91" + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
		new GCMBroadcastReceiver().onReceive(context, intent);
	}
}
