package com.draderen.library.sharing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.draderen.library.data.SavedPreferences;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides methods to achieve social sharing.<br><br>
 * 
 * Facebook sharing results are reported through {@link FacebookShareManagerListener}.<br><br>
 * 
 * Some methods have an overload that shows an Intent Chooser with the given title.
 */
public class ShareManager {
	
	/**
	 * Preference file name holding the keys "fb_access_token" and "fb_access_expires" read in
	 * shareByFacebook.
	 */
	public static final String SHAREMANAGER_PREFS = "ShareManager";
	
	/**
	 * Store pages opened with ACTION_VIEW when the matching app is not found and the caller asked
	 * for the store fallback.
	 */
	public static final String FACEBOOK_GOOGLEPLAY_URL = "market://details?id=com.facebook.katana";
	public static final String GMAIL_GOOGLEPLAY_URL = "market://details?id=com.google.android.gm";
	public static final String TWITTER_GOOGLEPLAY_URL = "market://details?id=com.twitter.android";
	public static final String WHATSAPP_GOOGLEPLAY_URL = "market://details?id=com.whatsapp";

	/**
	 * Shares on Facebook, in interaction with the user.<br>
	 * If there is no valid session, the user is asked to authorize first; then the
	 * publish dialog is shown.<br>
	 * Results are posted to the listener on the UI thread.
	 * 
	 * @param activity The current activity.
	 * @param facebook The Facebook instance.
	 * @param listener Receives success or error; may be null.
	 * @param title The title of the post, or null.
	 * @param titleLink The link of the title, or null.
	 * @param description The description of the post, or null.
	 * @param image The image URL, or null.
	 * @param imageLink The link of the image, or null.
	 * @param links Extra links shown as properties of the post, or null.
	 */
	public static void shareByFacebook(final Activity activity, final Facebook facebook, final FacebookShareManagerListener listener,
			final String title, final String titleLink, final String description, final String image, final String imageLink, 
			final Vector<FacebookLink> links) {
		// The SDK may call the dialog listeners off the main thread, so every listener call is
		// posted through this handler and always runs on the UI thread.
		final Handler uiThreadHandler = new Handler(Looper.getMainLooper());
		
		// A null token and a zero expiry mean nothing was saved. In that case the Facebook
		// instance keeps whatever values it already had.
		String access_token = SavedPreferences.getString(activity, SHAREMANAGER_PREFS, "fb_access_token", null);
		long access_expires = SavedPreferences.getLong(activity, SHAREMANAGER_PREFS, "fb_access_expires", 0);
		if (access_token != null) {
			facebook.setAccessToken(access_token);
		}
		if (access_expires != 0) {
			facebook.setAccessExpires(access_expires);
		}
		
		// A valid session skips authorization and goes straight to the publish dialog.
		if (!facebook.isSessionValid()) {
			facebook.authorize(activity, new String[] { "publish_stream" },
					new DialogListener() {
						// Cancelling authorization reports nothing to the listener.
						@Override
						public void onCancel() {
						}

						@Override
						public void onError(final DialogError e) {
							uiThreadHandler.post(new Runnable() {
								@Override
								public void run() {
									if(listener != null) {
										listener.shareManagerFacebookError(e.getLocalizedMessage());
									}
								}
							});
						}

						@Override
						public void onFacebookError(final FacebookError e) {
							uiThreadHandler.post(new Runnable() {
								@Override
								public void run() {
									if(listener != null) {
										listener.shareManagerFacebookError(e.getLocalizedMessage());
									}
								}
							});
						}

						@Override
						public void onComplete(Bundle values) {
							// The publish dialog opens only if authorization returned a non-empty
							// bundle. An empty bundle ends the flow without any listener call.
							if (!values.isEmpty()) {
								shareByFacebookDialog(uiThreadHandler, activity, facebook, listener, title, titleLink, description, image, imageLink, links);
							}
						}
					});
		}
		else {
			shareByFacebookDialog(uiThreadHandler, activity, facebook, listener, title, titleLink, description, image, imageLink, links);
		}
	}
		
	/**
	 * Builds the "stream.publish" attachment from the non-null arguments and opens the dialog. For
	 * example, title "T" and image "i.png" with nothing else give
	 * {"name":"T","media":[{"type":"image","src":"i.png"}]}.
	 */
	static void shareByFacebookDialog(final Handler uiThreadHandler, final Activity activity, final Facebook facebook, final FacebookShareManagerListener listener,
			final String title, final String titleLink, final String description, final String image, final String imageLink, 
			final Vector<FacebookLink> links) {
		try {
	    	JSONObject data = new JSONObject();
	    	if(title != null) {
	    		data.put("name", title);
	    	}
	    	if(titleLink != null) {
	    		data.put("href", titleLink);
	    	}
	    	if(description != null) {
	    		data.put("description", description);
	    	}
	    	if(image != null) {
	    	    JSONObject media = new JSONObject();
	            media.put("type", "image");
	    	    media.put("src", image);
	    	    // The image link is only written inside the media entry, so it is dropped when
	    	    // image is null.
	    	    if(imageLink != null) {
	    	    	media.put("href", imageLink);
	    	    }
	            data.put("media", new JSONArray().put(media));
	    	}
	    	// Each link becomes a property keyed by its name. JSONObject.put replaces, so a later
	    	// link with the same name overwrites an earlier one. A null or empty vector adds no
	    	// "properties" key.
	    	if(links != null && links.size() > 0) {
	    		JSONObject linksJson = new JSONObject();
	    		for(FacebookLink link : links) {
	    			JSONObject linkJson = new JSONObject();
	    			linkJson.put("text", link.value);
	    			linkJson.put("href", link.link);
	    	    	linksJson.put(link.name, linkJson);
	    		}
	    		data.put("properties", linksJson);
	    	}
	    	Bundle params = new Bundle();
	    	params.putString("attachment", data.toString());
			facebook.dialog(activity, "stream.publish", params,
					new DialogListener() {
						@Override
						public void onCancel() {
						}
	
						@Override
						public void onError(final DialogError e) {
							uiThreadHandler.post(new Runnable() {
								@Override
								public void run() {
									if(listener != null) {
										listener.shareManagerFacebookError(e.getLocalizedMessage());
									}
								}
							});
						}
	
						@Override
						public void onFacebookError(final FacebookError e) {
							uiThreadHandler.post(new Runnable() {
								@Override
								public void run() {
									if(listener != null) {
										listener.shareManagerFacebookError(e.getLocalizedMessage());
									}
								}
							});
						}
	
						@Override
						public void onComplete(final Bundle values) {
							// An empty result bundle reports neither success nor error to the
							// listener.
							if (!values.isEmpty()) {

								Set<String> keys = values.keySet();
								for (String key : keys) {
									// Success is reported only when the result bundle holds a
									// "post_id" key, matched ignoring case. A non-empty result
									// without it reports nothing. Two keys differing only in case
									// would each post one success.
									if ("post_id".equalsIgnoreCase(key)) {
										uiThreadHandler.post(new Runnable(){
											@Override
											public void run() {
												if(listener != null) {
													listener.shareManagerFacebookSuccess();
												}
											}
										});
									}
								}
							}
						}
					});
	    }
		catch(Throwable e) {
			uiThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null) {
						listener.shareManagerFacebookError(e.getLocalizedMessage());
					}
				}
			});
		}
	}


	/**
	 * Bare ACTION_SEND intent with no target, shared by the any-app and app-specific plain text
	 * methods.
	 */
	private static Intent getPlainTextIntent(String plainText) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, plainText);
		return emailIntent;
	}
	
	/**
	 * Shares by any third-party app a plain text.<br>
	 * Returns true on success, false on error.
	 */
	public static boolean sharePlainTextByAnyApp(Activity activity, String plainText) {
		// True only means startActivity returned without throwing. Any exception, such as no app
		// handling the intent, gives false. It does not tell whether the user actually shared.
		boolean success = false;
		try {
			Intent emailIntent = getPlainTextIntent(plainText);
			activity.startActivity(emailIntent);
			success = true;
		}
		catch (Exception e) {
		}
		return success;
	}
	
	/**
	 * (w/Intent Chooser)
	 * Shares by any third-party app a plain text.<br>
	 * Returns true on success, false on error.
	 */
	public static boolean sharePlainTextByAnyApp(Activity activity, String plainText, CharSequence intentChooserTitle) {
		boolean success = false;
		try {
			Intent emailIntent = getPlainTextIntent(plainText);
			// The chooser lets the user pick an app each time, even when a default handler is set.
			activity.startActivity(Intent.createChooser(emailIntent, intentChooserTitle));
			success = true;
		}
		catch (Exception e) {
		}
		return success;
	}
	
	/**
	 * Null recipients or subject are left out of the intent instead of being put as null extras.
	 */
	private static Intent getPlainTextEmailIntent(String[] recipients, final String subject, String plainText) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		if(recipients != null) {
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
		}
		if(subject != null) {
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		}
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, plainText);
		return emailIntent;
	}
	
	/**
	 * Shares by email a plain text.<br>
	 * Returns true on success, false on error.
	 */
	public static boolean sharePlainTextEmailByAnyApp(Activity activity, String[] recipients, final String subject, String plainText) {
		boolean success = false;
		try {
			Intent emailIntent = getPlainTextEmailIntent(recipients, subject, plainText);
			activity.startActivity(emailIntent);
			success = true;
		}
		catch (Exception e) {
		}
		return success;
	}
	
	/**
	 * (w/Intent Chooser)
	 * Shares by email a plain text.<br>
	 * Returns true on success, false on error.
	 */
	public static boolean sharePlainTextEmailByAnyApp(Activity activity, String[] recipients, final String subject, String plainText, CharSequence intentChooserTitle) {
		boolean success = false;
		try {
			Intent emailIntent = getPlainTextEmailIntent(recipients, subject, plainText);
			activity.startActivity(Intent.createChooser(emailIntent, intentChooserTitle));
			success = true;
		}
		catch (Exception e) {
		}
		return success;
	}
	
	/**
	 * Same extras as the plain-text email intent, but the body is built from HTML.
	 */
	private static Intent getHtmlTextEmailIntent(String[] recipients, final String subject, String htmlText) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		if(recipients != null) {
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
		}
		if(subject != null) {
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		}
		emailIntent.setType("text/html");
		// The text is converted to a Spanned, so receivers get styled text rather than the HTML
		// source.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(htmlText));
		return emailIntent;
	}

	/**
	 * Shares by email a rich html text.<br>
	 * Returns true on success, false on error.
	 */
	public static boolean shareHtmlTextEmailByAnyApp(Activity activity, String[] recipients, final String subject, String htmlText) {
		boolean success = false;
		try {
			Intent emailIntent = getHtmlTextEmailIntent(recipients, subject, htmlText);
			activity.startActivity(emailIntent);
			success = true;
		}
		catch (Exception e) {
		}
		return success;
	}
	
	/**
	 * (w/Intent Chooser)
	 * Shares by email a rich html text.<br>
	 * Returns true on success, false on error.
	 */
	public static boolean shareHtmlTextEmailByAnyApp(Activity activity, String[] recipients, final String subject, String htmlText, CharSequence intentChooserTitle) {
		boolean success = false;
		try {
			Intent emailIntent = getHtmlTextEmailIntent(recipients, subject, htmlText);
			activity.startActivity(Intent.createChooser(emailIntent, intentChooserTitle));
			success = true;
		}
		catch (Exception e) {
		}
		return success;
	}
	
	
	private static Intent getImageIntent(File imageFile) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("image/*");
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
		return emailIntent;
	}
	
	/**
	 * Shares by any third-party app an image.<br>
	 * Returns true on success, false on error.
	 */
	public static boolean shareImageByAnyApp(Activity activity, File imageFile) {
		boolean success = false;
		try {
			Intent emailIntent = getImageIntent(imageFile);
			activity.startActivity(emailIntent);
			success = true;
		}
		catch (Exception e) {
		}
		return success;
	}
	
	/**
	 * (w/Intent Chooser)
	 * Shares by any third-party app an image.<br>
	 * Returns true on success, false on error.
	 */
	public static boolean shareImageByAnyApp(Activity activity, File imageFile, CharSequence intentChooserTitle) {
		boolean success = false;
		try {
			Intent emailIntent = getImageIntent(imageFile);
			activity.startActivity(Intent.createChooser(emailIntent, intentChooserTitle));
			success = true;
		}
		catch (Exception e) {
		}
		return success;
	}
	

	/**
	 * Returns the given intent made explicit for the first matching client, or null when none is
	 * installed. The intent passed in is modified in place.
	 */
	private static Intent getTwitterTweetdeckTwidroidIntent(Activity activity, Intent emailIntent) {
		// Only activities able to handle this exact intent are listed, so the type and extras
		// already set decide which apps can match.
		final List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(emailIntent, 0);
		// Three separate passes give a fixed priority: the official client, then tweetdeck, then
		// twidroid. The order of the resolved list does not change this. Matching is by substring
		// of the activity class name.
		for (int i = 0; i < matches.size(); i++) {
			ResolveInfo info = matches.get(i);
			if (info.activityInfo.name.contains("com.twitter.android")) {
				emailIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				return emailIntent;
			}
		}
		for (int i = 0; i < matches.size(); i++) {
			ResolveInfo info = matches.get(i);
			if (info.activityInfo.name.contains("tweetdeck")) {
				emailIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				return emailIntent;
			}
		}
		for (int i = 0; i < matches.size(); i++) {
			ResolveInfo info = matches.get(i);
			if (info.activityInfo.name.contains("twidroid.activity.SendTweet")) {
				emailIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				return emailIntent;
			}
		}
		return null;
	}
	/**
	 * Returns true when an app or the store page was started. It returns false only when nothing
	 * matched or launching failed, and the store fallback is off. An exception while opening the
	 * store page is not caught here.
	 */
	private static boolean startTwitterIntent(Activity activity, Intent emailIntent, boolean goToMarketIfTwitterNotFound) {
		boolean success = true;
		if(emailIntent != null) {
			try {
				activity.startActivity(emailIntent);
			}
			catch(ActivityNotFoundException e) {
				if(goToMarketIfTwitterNotFound) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TWITTER_GOOGLEPLAY_URL)));
				}
				else {
					success = false;
				}
			}
		}
		else {
			if(goToMarketIfTwitterNotFound) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TWITTER_GOOGLEPLAY_URL)));
			}
			else {
				success = false;
			}
		}		
		return success;
	}
	
	/**
	 * Returns the intent made explicit for the first activity whose class name contains
	 * "com.whatsapp", or null.
	 */
	private static Intent getWhatsappIntent(Activity activity, Intent emailIntent) {
		final List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(emailIntent, 0);
		for (int i = 0; i < matches.size(); i++) {
			ResolveInfo info = matches.get(i);
			if (info.activityInfo.name.contains("com.whatsapp")) {
				emailIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				return emailIntent;
			}
		}
		return null;
	}	
	/**
	 * Same success rules as startTwitterIntent, with the store fallback pointing at
	 * WHATSAPP_GOOGLEPLAY_URL.
	 */
	private static boolean startWhatsappIntent(Activity activity, Intent emailIntent, boolean goToMarketIfWhatsappNotFound) {
		boolean success = true;
		if(emailIntent != null) {
			try {
				activity.startActivity(emailIntent);
			}
			catch(ActivityNotFoundException e) {
				if(goToMarketIfWhatsappNotFound) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WHATSAPP_GOOGLEPLAY_URL)));
				}
				else {
					success = false;
				}
			}
		}
		else {
			if(goToMarketIfWhatsappNotFound) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WHATSAPP_GOOGLEPLAY_URL)));
			}
			else {
				success = false;
			}
		}		
		return success;
	}	
	
	/**
	 * Returns the intent made explicit for the first mail activity matched by class name, or null.
	 */
	private static Intent getGmailIntent(Activity activity, Intent emailIntent) {
		final List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(emailIntent, 0);
		for (int i = 0; i < matches.size(); i++) {
			ResolveInfo info = matches.get(i);
			// Either activity name counts as a match; the first one in the resolved list wins.
			if (info.activityInfo.name.contains("com.google.android.gm")
					|| info.activityInfo.name.contains("com.android.mail")) {
				emailIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				return emailIntent;
			}
		}
		return null;
	}	
	/**
	 * Same success rules as startTwitterIntent, with the store fallback pointing at
	 * GMAIL_GOOGLEPLAY_URL.
	 */
	private static boolean startGmailIntent(Activity activity, Intent emailIntent, boolean goToMarketIfGmailNotFound) {
		boolean success = true;
		if(emailIntent != null) {
			try {
				activity.startActivity(emailIntent);
			}
			catch(ActivityNotFoundException e) {
				if(goToMarketIfGmailNotFound) {
					activity.startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse(GMAIL_GOOGLEPLAY_URL) ));
				}
				else {
					success = false;
				}
			}
		}
		else {
			if(goToMarketIfGmailNotFound) {
				activity.startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse(GMAIL_GOOGLEPLAY_URL) ));
			}
			else {
				success = false;
			}
		}		
		return success;
	}	
 	
	/**
	 * Returns the intent made explicit for the first activity whose class name contains
	 * "com.facebook.katana", or null.
	 */
	private static Intent getFacebookIntent(Activity activity, Intent emailIntent) {
		final List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(emailIntent, 0);
		for (int i = 0; i < matches.size(); i++) {
			ResolveInfo info = matches.get(i);
			if (info.activityInfo.name.contains("com.facebook.katana")) {
				emailIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				return emailIntent;
			}
		}
		return null;
	}	
	/**
	 * Same success rules as startTwitterIntent, with the store fallback pointing at
	 * FACEBOOK_GOOGLEPLAY_URL.
	 */
	private static boolean startFacebookIntent(Activity activity, Intent emailIntent, boolean goToMarketIfFacebookNotFound) {
		boolean success = true;
		if(emailIntent != null) {
			try {
				activity.startActivity(emailIntent);
			}
			catch(ActivityNotFoundException e) {
				if(goToMarketIfFacebookNotFound) {
					activity.startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse(FACEBOOK_GOOGLEPLAY_URL) ));
				}
				else {
					success = false;
				}
			}
		}
		else {
			if(goToMarketIfFacebookNotFound) {
				activity.startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse(FACEBOOK_GOOGLEPLAY_URL) ));
			}
			else {
				success = false;
			}
		}
		return success;
	}	
	
	
	
	
	/**
	 * Shares by Twitter a plain text.<br>
	 * If the official Twitter client is not installed, tries with Tweetdeck and then with Twidroid.<br>
	 * If none is found and goToMarketIfTwitterNotFound is set, opens Twitter in Google Play.<br>
	 * Returns true on success, false on error.
	 */
	public static boolean sharePlainTextByTwitterOrTweetdeckOrTwidroid(Activity activity, String plainText, boolean goToMarketIfTwitterNotFound) {
		Intent plainTextIntent = getPlainTextIntent(plainText);
		// A null result is valid here; startTwitterIntent treats it as "no client found".
		plainTextIntent = getTwitterTweetdeckTwidroidIntent(activity, plainTextIntent);
		return startTwitterIntent(activity, plainTextIntent, goToMarketIfTwitterNotFound);
	}
	
	/**
	 * Shares by Whatsapp a plain text.<br>
	 * Returns true on success, false on error.
	 */
	public static boolean sharePlainTextByWhatsapp(Activity activity, String plainText, boolean goToMarketIfWhatsappNotFound) {
		Intent plainTextIntent = getPlainTextIntent(plainText);
		plainTextIntent = getWhatsappIntent(activity, plainTextIntent);
		return startWhatsappIntent(activity, plainTextIntent, goToMarketIfWhatsappNotFound);
	}
	
	/**
	 * Shares by email a plain text.<br>
	 * Returns true on success, false on error.
	 */
	public static boolean sharePlainTextEmailByGmail(Activity activity, String[] recipients, final String subject, String plainText, boolean goToMarketIfGmailNotFound) {
		Intent plainTextEmailIntent = getPlainTextEmailIntent(recipients, subject, plainText);
		plainTextEmailIntent = getGmailIntent(activity, plainTextEmailIntent);
		return startGmailIntent(activity, plainTextEmailIntent, goToMarketIfGmailNotFound);
	}
	
	/**
	 * Shares by email a rich html text.<br>
	 * Returns true on success, false on error.
	 */
	public static boolean shareHtmlTextEmailByGmail(Activity activity, String[] recipients, final String subject, String htmlText, boolean goToMarketIfGmailNotFound) {
		Intent htmlTextEmailIntent = getHtmlTextEmailIntent(recipients, subject, htmlText);
		htmlTextEmailIntent = getGmailIntent(activity, htmlTextEmailIntent);
		return startGmailIntent(activity, htmlTextEmailIntent, goToMarketIfGmailNotFound);
	}
	
	/**
	 * Shares by twitter an image.<br>
	 * If the official Twitter client is not installed, tries with Tweetdeck and then with Twidroid.<br>
	 * If none is found and goToMarketIfTwitterNotFound is set, opens Twitter in Google Play.<br>
	 * Returns true on success, false on error.
	 */
	public static boolean shareImageByTwitter(Activity activity, File imageFile, boolean goToMarketIfTwitterNotFound) {
		Intent imageIntent = getImageIntent(imageFile);
		imageIntent = getTwitterTweetdeckTwidroidIntent(activity, imageIntent);
		return startTwitterIntent(activity, imageIntent, goToMarketIfTwitterNotFound);
	}
	
	/**
	 * Shares by Whatsapp an image.<br>
	 * Returns true on success, false on error.
	 */
	public static boolean shareImageByWhatsapp(Activity activity, File imageFile, boolean goToMarketIfWhatsappNotFound) {
		Intent imageIntent = getImageIntent(imageFile);
		imageIntent = getWhatsappIntent(activity, imageIntent);
		return startWhatsappIntent(activity, imageIntent, goToMarketIfWhatsappNotFound);
	}
	
	/**
	 * Shares by email an image.<br>
	 * Returns true on success, false on error.
	 */
	public static boolean shareImageByGmail(Activity activity, File imageFile, boolean goToMarketIfGmailNotFound) {
		Intent imageIntent = getImageIntent(imageFile);
		imageIntent = getGmailIntent(activity, imageIntent);
		return startGmailIntent(activity, imageIntent, goToMarketIfGmailNotFound);
	}
	
	/**
	 * Shares by facebook an image.<br>
	 * Returns true on success, false on error.
	 */
	public static boolean shareImageByFacebook(Activity activity, File imageFile, boolean goToMarketIfFacebookNotFound) {
		Intent imageIntent = getImageIntent(imageFile);
		imageIntent = getFacebookIntent(activity, imageIntent);
		return startFacebookIntent(activity, imageIntent, goToMarketIfFacebookNotFound);
	}
		

}
