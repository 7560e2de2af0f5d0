package com.draderen.library.sharing;

/**
 * Receives the result of ShareManager.shareByFacebook, always on the UI thread.
 */
public interface FacebookShareManagerListener {

	/**
	 * Authorization or publishing failed with the given message.
	 */
	public void shareManagerFacebookError(String error);

	/**
	 * The post was published.
	 */
	public void shareManagerFacebookSuccess();
}
