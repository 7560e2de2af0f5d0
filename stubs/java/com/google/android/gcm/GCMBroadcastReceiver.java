// Stand-in for the GCM client library's com.google.android.gcm.GCMBroadcastReceiver (the receiver
// the manifest declares). Google's push service can't be had here: this plain stand-in hands each
// GCM intent at once, in the caller's thread, to the app's <package>.GCMIntentService, without
// starting the service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			GCMBaseIntentService service = (GCMBaseIntentService) Class
					.forName(context.getPackageName() + ".GCMIntentService").getDeclaredConstructor().newInstance();
			service.handleIntent(context, intent);
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
