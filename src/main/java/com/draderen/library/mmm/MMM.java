/*
 * Runs the whole push cycle through one singleton per process. init has to run first, because the
 * callbacks use the icon, activities, key and name it stores. updateMMMRegistrationStatus asks GCM
 * to register. GCM's answer reaches onRegistered, which stores the token, tells the listeners if
 * the token changed, and checks in with the MID and token through a blocking HTTP GET. onMessage
 * filters duplicates by push_id in the preference file, tells the listeners, and posts a
 * notification that opens the activity mapped to screen_id.
 */
package com.draderen.library.mmm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MMM push: registers the device with GCM and keeps its token, keeps a device id (the MID), checks
 * in with the push server and turns push messages into notifications. The app's GCMIntentService
 * hands every GCM callback to the singleton.<br><br>
 *
 * A push message is a GCM intent with these string extras:
 * <ul>
 * <li>"msg": the short message, shown in the notification;</li>
 * <li>"screen_id": the number of the screen to open (see setScreenToLauchForID); without it, or
 * for a number with no screen set, the default activity opens;</li>
 * <li>"screen_data": data for that screen;</li>
 * <li>"campaign_id": the campaign the message belongs to, if any;</li>
 * <li>"push_id": the message's id; a message whose id was already received is a duplicate.</li>
 * </ul>
 * Tapping the notification starts the screen's activity with the extras "mmm.screenid" (int),
 * "mmm.screendata" and "mmm.campaignid".
 */
public class MMM {

	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String CHECKIN_URL = "http://push.example/v1/endpoints/checkin";
	/**
	 * Channel id for every notification; re-creating a channel that already exists only updates
	 * its name.
	 */
	private static final String CHANNEL_ID = "mmm";

	/**
	 * Created lazily by getInstance, which is synchronized so that two threads can never create
	 * two instances.
	 */
	private static MMM instance;

	private int iconRes;
	private Class<?> defaultActivity;
	private String appKey;
	private String appName;
	/**
	 * The copy-on-write list lets listeners be added or cleared while a callback thread is
	 * iterating over it.
	 */
	private List<MMMListener> listeners = new CopyOnWriteArrayList<MMMListener>();
	/**
	 * Maps a screen id to an activity; id 0 also stands for a missing screen_id, so an activity
	 * set for 0 opens for messages that have none.
	 */
	private Map<Integer, Class<?>> screens = new HashMap<Integer, Class<?>>();
	/**
	 * Kept in memory only, so the numbering starts again at 1 in a new process.
	 */
	private int notifications;

	public static synchronized MMM getInstance() {
		if (instance == null) {
			instance = new MMM();
		}
		return instance;
	}

	/**
	 * Sets MMM up for the app, with no listeners and no screens yet, and makes the device id (MID)
	 * on the first run.
	 *
	 * @param iconRes The notifications' icon.
	 * @param defaultActivity Opened by a message for no set screen.
	 * @param appKey The app's key on the push server.
	 * @param appName The notifications' title.
	 */
	public void init(Context context, int iconRes, Class<?> defaultActivity, String appKey, String appName) {
		this.iconRes = iconRes;
		this.defaultActivity = defaultActivity;
		this.appKey = appKey;
		this.appName = appName;
		// init replaces the listener list and the screen map, so listeners and screens added
		// before init are dropped.
		listeners = new CopyOnWriteArrayList<MMMListener>();
		screens = new HashMap<Integer, Class<?>>();
		// The MID is made only when none is stored yet, so it survives later calls to init.
		if (MMMSavedPreferences.getMID(context).length() == 0) {
			MMMSavedPreferences.get(context).edit().putString(MMMSavedPreferences.MID, UUID.randomUUID().toString()).commit();
		}
	}

	public void addMMMListener(MMMListener listener) {
		listeners.add(listener);
	}

	/**
	 * Registers the device with GCM; its answer comes to onRegistered, which keeps the token and
	 * checks in with the push server.
	 */
	public void updateMMMRegistrationStatus(Context context) {
		GCMRegistrar.register(context, getSenderIds(context));
	}

	/**
	 * A message with this screen id opens this activity.
	 */
	public void setScreenToLauchForID(int screenId, Class<?> activity) {
		screens.put(screenId, activity);
	}

	/**
	 * The app ends: its listeners are dropped.
	 */
	public void onTerminate(Context context) {
		listeners.clear();
	}

	public String[] getSenderIds(Context context) {
		return new String[] { SENDER_ID };
	}

	/**
	 * Keeps the token, tells the listeners when it is a new one, and checks in with the push
	 * server.
	 */
	public void onRegistered(Context context, String token) {
		// Compared before the new token overwrites the old one, and a first registration compares
		// against "" and so counts as new.
		boolean newToken = !token.equals(MMMSavedPreferences.getToken(context));
		MMMSavedPreferences.get(context).edit().putString(MMMSavedPreferences.TOKEN, token).commit();
		if (newToken) {
			for (MMMListener listener : listeners) {
				listener.gcmRegistrationSuccess(token);
			}
		}
		// The check-in runs even for an unchanged token, and it blocks on the network in the
		// calling thread.
		checkin(context, token);
	}

	public void onUnregistered(Context context, String token) {
		MMMSavedPreferences.get(context).edit().remove(MMMSavedPreferences.TOKEN).commit();
		for (MMMListener listener : listeners) {
			listener.gcmUnregistrationSuccess(token);
		}
	}

	public void onError(Context context, String errorId) {
		for (MMMListener listener : listeners) {
			listener.gcmError(errorId);
		}
	}

	/**
	 * Reads the message's extras (see the class comment); a new message goes to the listeners and
	 * is notified, a duplicate only goes to the listeners.
	 */
	public void onMessage(Context context, Intent message) {
		String shortMessage = message.getStringExtra("msg");
		String screenIdText = message.getStringExtra("screen_id");
		// A missing screen_id becomes 0.
		int screenId = screenIdText == null ? 0 : Integer.parseInt(screenIdText);
		String screenData = message.getStringExtra("screen_data");
		String pushId = message.getStringExtra("push_id");

		SharedPreferences preferences = MMMSavedPreferences.get(context);
		// Copied into a new set because the set that getStringSet returns must not be modified.
		Set<String> pushIds = new HashSet<String>(preferences.getStringSet(MMMSavedPreferences.PUSH_IDS, Collections.<String>emptySet()));
		// A message without a push_id is never treated as a duplicate, and it is not recorded
		// either.
		if (pushId != null && !pushIds.add(pushId)) {
			for (MMMListener listener : listeners) {
				listener.mmmDuplicatedPushMessageReceived(shortMessage, screenId, screenData);
			}
			return;
		}
		// The id is saved before the listeners run, so a redelivery of this message counts as a
		// duplicate.
		preferences.edit().putStringSet(MMMSavedPreferences.PUSH_IDS, pushIds).commit();
		for (MMMListener listener : listeners) {
			listener.mmmPushMessageReceived(shortMessage, screenId, screenData);
		}

		Class<?> activity = screens.get(screenId);
		Intent intent = new Intent(context, activity != null ? activity : defaultActivity);
		// NEW_TASK is needed because the context here is not necessarily an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("mmm.screenid", screenId);
		intent.putExtra("mmm.screendata", screenData);
		intent.putExtra("mmm.campaignid", message.getStringExtra("campaign_id"));
		// The id is also the PendingIntent request code, which keeps each notification's extras
		// apart; with a single code, FLAG_UPDATE_CURRENT would overwrite the extras of earlier
		// notifications.
		int id = ++notifications;
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(iconRes)
				.setContentTitle(appName)
				.setContentText(shortMessage)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build();
		manager.notify(id, notification);
	}

	/**
	 * The analytics referrer of a push campaign.
	 */
	public static String generateCampaignUrlFromCampaignId(String campaignId) {
		// For example, campaign "spring sale" gives
		// "utm_source=mmm&utm_medium=push&utm_campaign=spring+sale".
		return "utm_source=mmm&utm_medium=push&utm_campaign=" + URLEncoder.encode(campaignId, StandardCharsets.UTF_8);
	}

	/**
	 * Tells the push server this device's MID and token. It answers "ok" or an error code; an
	 * unreachable server counts as code -1.
	 */
	private void checkin(Context context, String token) {
		String answer;
		try {
			// Each value is encoded, so characters such as & inside a value cannot split the
			// query.
			URL url = new URL(CHECKIN_URL + "?app=" + URLEncoder.encode(appKey, StandardCharsets.UTF_8)
					+ "&mid=" + URLEncoder.encode(MMMSavedPreferences.getMID(context), StandardCharsets.UTF_8)
					+ "&token=" + URLEncoder.encode(token, StandardCharsets.UTF_8));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				// Only the first line of the body counts as the answer.
				answer = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).readLine();
			}
			finally {
				connection.disconnect();
			}
		}
		catch (IOException e) {
			// Any I/O failure, including failing to open the connection, is turned into the code
			// "-1".
			answer = "-1";
		}
		for (MMMListener listener : listeners) {
			if ("ok".equals(answer)) {
				listener.mmmCheckinSuccess();
			}
			else {
				// Answers other than an exact "ok" are trimmed before parsing, so " 403" becomes
				// 403.
				listener.mmmCheckinError(Integer.parseInt(answer.trim()));
			}
		}
	}
}
