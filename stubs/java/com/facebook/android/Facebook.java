// Stand-in for the Facebook SDK's com.facebook.android.Facebook (the old "Facebook" entry point).
// Facebook is a sign-in service that no machine here reaches, so this plain stand-in only lets the
// code run: authorize completes at once with a session, and the "stream.publish" dialog logs what
// was posted and answers with a post id.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Facebook {

	/** Session length the stand-in gives on authorize, in seconds. */
	private static final long EXPIRES_IN = 3600;

	private final String appId;
	private String accessToken;
	private long accessExpires;
	private int posts;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	/** Expiry time in milliseconds since the epoch; 0 means it never expires. */
	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * The user "signs in" at once: a session is set and the listener gets its token and expiry.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		setAccessToken("standin-" + appId);
		setAccessExpires(System.currentTimeMillis() + EXPIRES_IN * 1000);
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		Log.i("Facebook", "authorize " + String.join(",", permissions));
		listener.onComplete(values);
	}

	/**
	 * Logs the action and its parameters as "dialog <action> <key>=<value>..." and answers with
	 * a post id, as if the user had published.
	 */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		StringBuilder posted = new StringBuilder("dialog ").append(action);
		for (String key : parameters.keySet()) {
			posted.append(' ').append(key).append('=').append(parameters.get(key));
		}
		Log.i("Facebook", posted.toString());
		Bundle values = new Bundle();
		values.putString("post_id", appId + "_" + (++posts));
		listener.onComplete(values);
	}

	/**
	 * The stand-in's authorize completes without starting an activity, so there is no result to
	 * take here.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}
}
