/*
 * Holds a status code and an untyped payload, and callers cast the payload according to the code.
 */
package com.draderen.library.net;

/**
 * The outcome of a service call: responseCode 0 means success and responseData then holds the
 * result; any other code is an error, with an optional message as responseData.
 */
public class ServiceResponse {

	public int responseCode;
	public Object responseData;

	/**
	 * responseData stays null.
	 */
	public ServiceResponse(int responseCode) {
		this.responseCode = responseCode;
	}

	public ServiceResponse(int responseCode, Object responseData) {
		this.responseCode = responseCode;
		this.responseData = responseData;
	}

}
