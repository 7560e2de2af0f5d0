// Stand-in for the Facebook SDK's com.facebook.android.FacebookError: an error answered by
// Facebook. The stand-in Facebook never raises it; it exists for the listeners that handle it.
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
