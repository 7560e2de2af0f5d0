/*
 * Reads a string or a long from a named private preference file, returning the caller's default
 * when the key is missing.
 */
package com.draderen.library.data;

import android.content.Context;

/**
 * Reads values saved in the app's private SharedPreferences files.
 */
public class SavedPreferences {

	/**
	 * Returns the string saved under key in the preference file, or defaultValue when there is none.
	 */
	public static String getString(Context context, String file, String key, String defaultValue) {
		// Each call looks the file up by name, so callers only need the file name and the key.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	/**
	 * Returns the long saved under key in the preference file, or defaultValue when there is none.
	 */
	public static long getLong(Context context, String file, String key, long defaultValue) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, defaultValue);
	}
}
