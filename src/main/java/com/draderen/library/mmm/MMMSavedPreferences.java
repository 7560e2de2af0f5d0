/*
 * Names the preference file and keys that MMM reads and writes, and offers reads of the MID and
 * the token that return "" when the value is missing.
 */
package com.draderen.library.mmm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What MMM keeps in the app's private preference file "MMM": the device id (MID), the GCM token
 * and the ids of the push messages already received.
 */
public class MMMSavedPreferences {

	static final String FILE = "MMM";
	static final String MID = "mid";
	static final String TOKEN = "token";
	/**
	 * Holds a string set and grows by one entry for each new push_id.
	 */
	static final String PUSH_IDS = "push_ids";

	/**
	 * Every read and write that MMM makes goes through this one file.
	 */
	static SharedPreferences get(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	/**
	 * The device id MMM made on its first init, or "" before that.
	 */
	public static String getMID(Context context) {
		return get(context).getString(MID, "");
	}

	/**
	 * The GCM registration token, or "" while the device is not registered.
	 */
	public static String getToken(Context context) {
		return get(context).getString(TOKEN, "");
	}
}
