/*
 * Sends a long URL in a GET query to a shortening service and returns the first line of its
 * answer.
 */
package com.draderen.library.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Shortens URLs through the URL-shortener web service. It goes over the network, so call it off
 * the UI thread.
 */
public class GoogleShortener {

	private static final String SHORTEN_URL = "http://short.example/api/shorten?longUrl=";

	/**
	 * Returns the short URL the service answers for longUrl, or null when the service can't be
	 * reached or gives no answer.
	 */
	public static String shorten(String longUrl) {
		try {
			// longUrl is encoded so that its own ? and & characters do not mix with this query.
			HttpURLConnection connection = (HttpURLConnection) new URL(SHORTEN_URL + URLEncoder.encode(longUrl, "UTF-8")).openConnection();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				// Returns null when the body is empty.
				return reader.readLine();
			}
			finally {
				connection.disconnect();
			}
		}
		catch (Exception e) {
			DLog.e(e.toString());
			return null;
		}
	}
}
