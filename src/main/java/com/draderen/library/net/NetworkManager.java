package com.draderen.library.net;

import com.draderen.library.utils.DLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls that answer with a {@link ServiceResponse}. Call them off the UI thread.
 */
public class NetworkManager {

	/**
	 * The request failed: no connection, or an HTTP status other than 2xx. The exception's message
	 * comes as responseData.
	 */
	public static final int ERROR_CONNECTION = -100001;

	/**
	 * GETs an URL.
	 * 
	 * @param url The URL
	 * @return responseCode 0 and the body, as a UTF-8 String, in responseData; or ERROR_CONNECTION
	 */
	public ServiceResponse generic_getStringByGET(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				in.close();
				return new ServiceResponse(0, body.toString("UTF-8"));
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			DLog.e(e.getMessage(), e);
			return new ServiceResponse(ERROR_CONNECTION, e.getLocalizedMessage());
		}
	}

}
