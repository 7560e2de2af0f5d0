// Stand-in for the Facebook SDK's com.facebook.android.DialogError: an error of a Facebook dialog.
// The stand-in Facebook never raises it; it exists for the listeners that handle it.
package com.facebook.android;

public class DialogError extends Throwable {
}
