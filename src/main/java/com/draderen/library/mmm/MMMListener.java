package com.draderen.library.mmm;

/**
 * Receives MMM's registration, check-in and push message events. They come in the thread the GCM
 * callbacks come in (GCMIntentService's).
 */
public interface MMMListener {

	/**
	 * GCM gave this device a new registration token.
	 */
	public void gcmRegistrationSuccess(String token);

	/**
	 * GCM dropped the registration with this token.
	 */
	public void gcmUnregistrationSuccess(String token);

	/**
	 * GCM answered with an error; the message is GCM's raw error id.
	 */
	public void gcmError(String errorMessage);

	/**
	 * The push server refused the check-in with this code, or -1 when it could not be reached.
	 */
	public void mmmCheckinError(int responseCode);

	/**
	 * The push server took the check-in.
	 */
	public void mmmCheckinSuccess();

	/**
	 * A push message arrived; its notification is posted after this call.
	 */
	public void mmmPushMessageReceived(String shortMessage, int screenID, String screenData);

	/**
	 * A push message whose id was already received arrived again; no notification is posted.
	 */
	public void mmmDuplicatedPushMessageReceived(String shortMessage, int screenID, String screenData);
}
