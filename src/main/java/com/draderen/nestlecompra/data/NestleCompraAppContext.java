/*
 * Acts as the application object: on creation it registers push handling with MMM, loads fonts,
 * and then init opens four NestleCompraDatabaseManager instances, creates the Facebook client,
 * starts an analytics session and builds the listener list that getDefaultListeners returns. The
 * analytics wrappers all go through the lazily fetched tracker and swallow any Throwable. Sharing
 * starts in showSharingDialog, which hands off to mail, to Facebook, or to an AsyncTask that
 * shortens the store URLs before tweeting. Push and registration callbacks write into
 * SplashActivity's static shared preferences. refreshUserToken is annotated to run off the main
 * thread through the generated subclass.
 */
package com.draderen.nestlecompra.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.android.Facebook;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EApplication;
import com.draderen.library.activity.DraderenActivityListener;
import com.draderen.library.activity.listeners.FacebookSupport;
import com.draderen.library.activity.listeners.ForegroundBackgroundSupport;
import com.draderen.library.data.DraderenApplicationContext;
import com.draderen.library.mmm.MMM;
import com.draderen.library.mmm.MMMListener;
import com.draderen.library.sharing.FacebookLink;
import com.draderen.library.sharing.FacebookShareManagerListener;
import com.draderen.library.sharing.ShareManager;
import com.draderen.library.utils.AlertUtils;
import com.draderen.library.utils.GoogleShortener;
import com.draderen.nestlecompra.CouponsActivity;
import com.draderen.nestlecompra.CouponsDetailsActivity;
import com.draderen.nestlecompra.HomeActivity_;
import com.draderen.nestlecompra.R;
import com.draderen.nestlecompra.SplashActivity;
import com.draderen.nestlecompra.utils.Functions;
import com.cydeza.barcodescanner.database.Fonts;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@EApplication
public class NestleCompraAppContext extends DraderenApplicationContext implements MMMListener, ForegroundBackgroundSupport.ForegroundBackgroundListener {
    /**
     * A fresh list is built by each init call and handed out uncopied by getDefaultListeners, so
     * it is null until onCreate has reached init.
     */
    private List<DraderenActivityListener> activityListeners;
    public String currentSearchTerms;
    public String currentCategory;

    /**
     * Each of the four managers uses a separate database name at version 2. Each is opened by init
     * and closed by clean.
     */
    public NestleCompraDatabaseManager databaseWords;
    public NestleCompraDatabaseManager databaseLists;
    public NestleCompraDatabaseManager databaseCategories;
    public NestleCompraDatabaseManager databaseCoupons;

    /**
     * Holds the GoogleAnalyticsTracker singleton once tracker() first fetches it; it is never
     * reset.
     */
    private GoogleAnalyticsTracker tracker;

    @Override
    public void onCreate() {
        // The superclass runs first, then MMM registration and fonts, and init last, so the
        // databases and analytics start only after push setup.
        super.onCreate();
        initMMM();
        Fonts.init(this);
        init();
    }
    
    @Override
    public void onTerminate() {
        // MMM is told about termination before the superclass tears down.
        MMM.getInstance().onTerminate(getApplicationContext());
        super.onTerminate();
    }

    public void initMMM() {
        // Registers with the app icon, the app name and HomeActivity_ as the default screen. The
        // listener is added before updateMMMRegistrationStatus, so this object is already
        // registered for any callbacks that the update produces.
        MMM.getInstance().init(this, R.drawable.icon, HomeActivity_.class, "YOUR_MMM_APP_KEY", getString(R.string.app_name));
        MMM.getInstance().addMMMListener(this);
        MMM.getInstance().updateMMMRegistrationStatus(this);

        // The screen IDs tie push payloads to activities: ID 1 opens coupon details and ID 2 the
        // home screen, matching the cases in mmmPushMessageReceived that store couponToShow and
        // id_list. ID 3 maps to the coupon list, but no value is stored for it.
        MMM.getInstance().setScreenToLauchForID(1, CouponsDetailsActivity.class);
        MMM.getInstance().setScreenToLauchForID(2, HomeActivity_.class);
        MMM.getInstance().setScreenToLauchForID(3, CouponsActivity.class);
    }

    // -- Easy Tracker/Google analytics --------------------------------------------------

    private GoogleAnalyticsTracker tracker() {
        // Lazy fetch: the first caller pulls the singleton and later calls reuse it.
        if (tracker == null) {
            tracker = GoogleAnalyticsTracker.getInstance();
        }
        return tracker;
    }

    public void trackPageView(final String pageUrl) {
        // Every tracker wrapper below catches Throwable, so an analytics failure never propagates
        // to the calling screen.
        try {
            tracker().trackPageView(pageUrl);
        } catch (Throwable ignored) {}
    }

    /**
     * Tracks an event; any failure of the tracker is ignored.
     *
     * @param category The general category name for tracking events.
     * @param action   The action taken for the event.
     * @param label    An optional descriptor for the event.
     * @param value    An optional value associated with an event.
     */
    public void trackEvent(final String category, final String action, final String label, final int value) {
        try {
            tracker().trackEvent(category, action, label, value);
        } catch (Throwable ignored) {}
    }

    public void stopSession() {
        try {
            tracker().stopSession();
        } catch (Throwable ignored) {}
    }

    /**
     * Starts a new tracker session with the given analytics id and
     * dispatch interval; any failure of the tracker is ignored.
     */
    public void startNewSession(String googleAnalyticsId, final int interval, Context context) {
        try {
            tracker().startNewSession(googleAnalyticsId, interval, context);
        } catch (Throwable ignored) {}
    }

    /**
     * Sets a custom variable on the tracker; any failure of the tracker is ignored.
     */
    public void setCustomVar(final int index, final String name, final String value) {
        try {
            tracker().setCustomVar(index, name, value);
        } catch (Throwable ignored) {}
    }

    public void setReferrer(final String referrer) {
        try {
            tracker().setReferrer(referrer);
        } catch (Throwable ignored) {}
    }

    /**
     * Sends queued hits now instead of waiting for the dispatch interval, which init sets to 30
     * seconds.
     */
    public void dispatch() {
        try {
            tracker().dispatch();
        } catch (Throwable ignored) {}
    }

    public void init() {
        // Releasing the resources before reopening lets init be called again without leaving the
        // previous database handles open.
        clean();
        if (databaseCategories != null && databaseCategories.isOpen())
            databaseCategories.close();
        if (databaseLists != null && databaseLists.isOpen())
            databaseLists.close();
        if (databaseWords != null && databaseWords.isOpen())
            databaseWords.close();
        if (databaseCoupons != null && databaseCoupons.isOpen())
            databaseCoupons.close();
        // Each manager is opened right after construction, so the public fields are ready for use
        // as soon as init returns.
        databaseWords = new NestleCompraDatabaseManager(this, "Pre-recordedWords", 2);
        databaseWords.open();
        databaseLists = new NestleCompraDatabaseManager(this, "MyLists", 2);
        databaseLists.open();
        databaseCategories = new NestleCompraDatabaseManager(this, "Categories", 2);
        databaseCategories.open();
        databaseCoupons = new NestleCompraDatabaseManager(this, "Coupons", 2);
        databaseCoupons.open();
        // The client is rebuilt here because clean set it to null; FacebookSupport below receives
        // this same instance.
        facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        // Starts analytics with a 30-second dispatch interval, using this application as the
        // context.
        startNewSession("UA-XXXXXXXX-X", 30, this);

        // Add the needed ForegroundBackgroundSupport listener
        // and the Facebook listener
        activityListeners = new ArrayList<DraderenActivityListener>();
        activityListeners.add(new ForegroundBackgroundSupport(this));
        activityListeners.add(new FacebookSupport(facebook));
    }


    public void showSharingDialog(final Activity activity) {
        // The option order defines the which values handled below: 0 is email, 1 is Facebook and 2
        // is Twitter.
        String[] options = {getString(R.string.Email), getString(R.string.Facebook), activity.getString(R.string.Twitter)};
        final String share_app_email_subject = getString(R.string.share_app_email_subject);
        // These strings are read before the dialog shows, so the anonymous listener captures them
        // as final locals.
        final String facebook_body = getResources().getString(R.string.share_app_facebook);

        DialogInterface.OnClickListener selectionListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Each branch logs an analytics event with value 1 before it starts
                        // sharing.
                        trackEvent("configuraci\u00f3n", "Info_compartir app", "email", 1);
                        // Builds an HTML body of paragraphs with a download link for each store.
                        // It is passed to shareByMail with null recipients.
                        String email_body = "<p>" + getResources().getString(R.string.share_app_email_body_intro) + "</p>"
                                + " <p><a href=" + "https://play.google.com/store/apps/details?id=com.draderen.nestlecompra" + ">" + getResources().getString(R.string.share_app_email_body_download_android) + "</a></p>"
                                + "<p><a href=" + "https://itunes.apple.com/us/app/id575904971?mt=8" + ">" + getResources().getString(R.string.share_app_email_body_download_ios) + "</a></p>"
                                + "<p>" + getResources().getString(R.string.email_text_end_bye) + ",</p>" + " <p>"
                                + getResources().getString(R.string.share_app_email_body_end) + "</p> ";

                        shareByMail(activity, null, share_app_email_subject, email_body);
                        break;
                    case 1:
                        trackEvent("configuraci\u00f3n", "Info_compartir app", "facebook", 1);

                        // Capacity 2 matches the two store links. The Android entry's text starts
                        // with a newline to set it apart from the iOS entry.
                        Vector<FacebookLink> links = new Vector<FacebookLink>(2);

                        links.add(new FacebookLink(activity.getString(R.string.email_text_download_ios), activity.getString(R.string.here), "https://itunes.apple.com/us/app/id575904971?mt=8"));
                        links.add(new FacebookLink("\n" + activity.getString(R.string.email_text_download_android), activity.getString(R.string.here), "https://play.google.com/store/apps/details?id=com.draderen.nestlecompra"));
                               
                        String urlImage = "http://images.example/shopping/facebookicon.png";
                        shareByFacebook(activity, urlImage, facebook_body, links);
                        break;
                    case 2:
                        trackEvent("configuraci\u00f3n", "Info_compartir app", "twitter", 1);
                        // The Twitter text needs shortened URLs. ShortURLTask fetches them off the
                        // UI thread and calls shareByTwitter from onPostExecute.
                        new ShortURLTask(activity).execute();
                        break;
                }
            }
        };

        // Dismissing the picker without choosing logs a separate cancel event, so cancellations
        // are counted apart from the three share choices.
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                trackEvent("configuraci\u00f3n", "Info_compartir app", "cancelar", 1);
            }

        };

        AlertUtils.showPicker(activity, activity.getString(R.string.Compartir),
                android.R.drawable.ic_dialog_info, options, selectionListener, true, cancelListener);

    }

    /**
     * Returns the default listeners for the activities.
     *
     * @return A List<DraderenActivityListener> containing the default listeners.
     */
    @Override
    public List<DraderenActivityListener> getDefaultListeners() {
        // Returns the live list built in init, not a copy; it is null if init has not run.
        return activityListeners;
    }

    /**
     * Method called when a Draderen (or Facebook) activity previously in background now is in foreground
     */
    @Override
    public void onAppToForeground() {

    }


    /**
     * Method called when a Draderen (or Facebook) activity is not on foreground anymore
     */
    @Override
    public void onAppToBackground() {

    }


    /**
     * Handy function to free references and nulls dependencies
     */
    public void clean() {
        // Only the reference is dropped here; init creates a new client.
        facebook = null;

        // A manager is closed and nulled only when it is open. One that exists but is already
        // closed keeps its reference.
        if (databaseWords != null && databaseWords.isOpen()) {
            databaseWords.close();
            databaseWords = null;
        }

        if (databaseLists != null && databaseLists.isOpen()) {
            databaseLists.close();
            databaseLists = null;
        }

        if (databaseCategories != null && databaseCategories.isOpen()) {
            databaseCategories.close();
            databaseCategories = null;
        }

        if (databaseCoupons != null && databaseCoupons.isOpen()) {
            databaseCoupons.close();
            databaseCoupons = null;
        }

        // Requests a collection so the released database objects can be reclaimed; the VM may
        // ignore the request.
        System.gc();
    }
    

    /**
     * Package-private and replaced by each init. The same instance is shared with FacebookSupport
     * and used by shareByFacebook.
     */
    Facebook facebook;
    String facebook_subject;
    String facebook_body;

    public void shareByFacebook(Context activity, String imageUrl, String texto_a_mostrar, Vector<FacebookLink> links) {
        try {
            // The cast requires that activity be an Activity. Any failure, including a
            // ClassCastException, is caught and printed below. The same imageUrl fills both image
            // arguments.
            ShareManager.shareByFacebook((Activity)activity, facebook, new FacebookShareManagerListener() {

                @Override
                public void shareManagerFacebookError(String r_facebook_error) {
                    // The alert wording depends on the caller: only an activity whose local class
                    // name equals CouponsActivity, ignoring case, gets the coupon-share text.
                    // Every other caller gets the app-share text.
                    if (activity != null && ((Activity) activity).getLocalClassName().equalsIgnoreCase("CouponsActivity")) {
                        AlertUtils.showAlert(activity, getResources().getString(R.string.alert), getResources()
                                .getString(R.string.Alert_ErrorFacebook_share_coupon), getResources().getString(R.string.ok), null);
                    } else {
                        AlertUtils.showAlert(activity, getResources().getString(R.string.alert), getResources()
                                .getString(R.string.Alert_ErrorFacebook_share_app), getResources().getString(R.string.ok), null);
                    }
                }

                @Override
                public void shareManagerFacebookSuccess() {
                    // Success follows the same rule as the error path: coupon wording for
                    // CouponsActivity and app wording otherwise, under the alertDone title.
                    if (activity != null && ((Activity) activity).getLocalClassName().equalsIgnoreCase("CouponsActivity")) {
                        AlertUtils.showAlert(activity, getResources().getString(R.string.alertDone), getResources()
                                .getString(R.string.Alert_FacebookOk_share_coupon), getResources().getString(R.string.ok), null);
                    } else {
                        AlertUtils.showAlert(activity, getResources().getString(R.string.alertDone), getResources()
                                .getString(R.string.Alert_FacebookOk_share_app), getResources().getString(R.string.ok), null);
                    }
                }

            }, getResources().getString(R.string.share_app_email_body_end), "", texto_a_mostrar, imageUrl, imageUrl, links);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }


    public void shareByTwitter(Activity activity, String body) {
        try {
            // Any Throwable from ShareManager is printed rather than rethrown, so callers get no
            // failure signal; shareByMail handles errors the same way.
            ShareManager.sharePlainTextByTwitterOrTweetdeckOrTwidroid(activity, body, true);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }


    public void shareByMail(Activity activity, String[] to, String subject, String body) {
        try {
            ShareManager.shareHtmlTextEmailByGmail(activity, to, subject, body, true);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }
    
    @Background
    public void refreshUserToken(String token) {
        // Runs only for a registered user: the shared preferences must already exist and
        // registeredEmail must be non-empty. Otherwise the token is dropped.
        if (SplashActivity.NestlelistaCompraSharedPreferences!=null 
                && !SplashActivity.NestlelistaCompraSharedPreferences.getString("registeredEmail", "").equals("")){
            // The value stored under token is the result of Functions.addUser, not the raw push
            // token, and that same value is then verified.
            String tokenVerify = Functions.addUser(SplashActivity.NestlelistaCompraSharedPreferences.getString("registeredEmail", ""), 
                    token, this, 0);
            SplashActivity.NestlelistaCompraSharedPreferences_editor.putString("token", tokenVerify);
            // commit writes synchronously, which keeps the write off the UI thread when this
            // method runs through the generated background override.
            SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();
            Functions.verifyUser(SplashActivity.NestlelistaCompraSharedPreferences.getString("registeredEmail",""),
                    tokenVerify, this);
        }
    }
    
    public void appToForeground() {
        // The app now is in foreground, execute here your code...
    }

    public void appToBackground() {
        // The app now is in background, execute here your code...
    }
    
	/**
	* Process the token obtained calling to google servers
	* by refreshing the registered user with it.
	* @param token
	*/
	@Override
	public void gcmRegistrationSuccess(String token) {
	    // this is the runtime instance, so when it is the generated subclass the call goes to its
	    // override and runs on BackgroundExecutor.
	    refreshUserToken(token);
	}
	
	/** 
	* Called when the unregistration from google servers succeeds.
	* @param regId
	*/
	@Override
	public void gcmUnregistrationSuccess(String regId) {
	}
	
	/**
	* Error on google servers during Registration for GCM/MMM.  
	* You can use this Listener to log this error (raw message
	* from Google servers) and handle it form your side, like
	* try the GCM/MMM Registration again in some minutes, etc.
	* @param errorMessage
	*/
	@Override
	public void gcmError(String errorMessage) {
	}
	
	@Override
	public void mmmCheckinError(int responseCode) {
	}
	
	@Override
	public void mmmCheckinSuccess() {
	}
	
	@Override
	public void mmmPushMessageReceived(String shortMessage, int screenID, String screenData) {
	    Log.e("mmmPushMessageReceived: "+shortMessage , "SI: "+ screenID + "---SD: "+ screenData);
	    // A push can arrive before SplashActivity has created the shared preferences. In that case
	    // they are opened here from the same "NestleListaCompra" file.
	    if (SplashActivity.NestlelistaCompraSharedPreferences_editor==null){
	        SplashActivity.NestlelistaCompraSharedPreferences = this.getSharedPreferences("NestleListaCompra", MODE_PRIVATE);
	        SplashActivity.NestlelistaCompraSharedPreferences_editor= SplashActivity.NestlelistaCompraSharedPreferences.edit();
	    }
	    // Screen ID 1 stores the coupon id and ID 2 the list id. For these IDs screenData must be
	    // a decimal integer, or parseInt throws before commit. Other IDs store nothing, but commit
	    // still runs.
	    switch(screenID){
	    case 1:	    	
	    	SplashActivity.NestlelistaCompraSharedPreferences_editor.putInt("couponToShow", Integer.parseInt(screenData));
	    	break;
	    case 2:
	        SplashActivity.NestlelistaCompraSharedPreferences_editor.putInt("id_list", Integer.parseInt(screenData));
	        break;
	    default:
	    	break;
	    }
	    SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();
	}
	
	@Override
	public void mmmDuplicatedPushMessageReceived(String shortMessage, int screenID, String screenData) {
	}

    /**
     * This class handle the short url feature of Google's shortener. This should not
     * be done on the UI Thread, so use it using the ASyncTask class. For example:
     * <p/>
     * <code>new ShortURLTask(<em>Activity</em>).execute();</code>
     */
    public class ShortURLTask extends AsyncTask<Void, Void, String> {
        /**
         * Kept so onPostExecute can share from this activity once the URLs are ready.
         */
        Activity activity;
        String short_url_appstore;
        String short_url_market;

        public ShortURLTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Both URLs are shortened on the worker thread and kept in fields. doInBackground
            // returns null, so onPostExecute reads the fields and ignores its argument.
            short_url_market = GoogleShortener.shorten("https://play.google.com/store/apps/details?id=com.draderen.nestlecompra");

            short_url_appstore = GoogleShortener.shorten("https://itunes.apple.com/us/app/id575904971?mt=8");

            return null;
        }

        @Override
        protected void onPostExecute(final String feed) {
            // The text is ordered as the intro, the iOS short link, the Android label, the Android
            // short link, and then the recommendation line.
            String twitter_text =
                    getResources().getString(R.string.share_app_twitter) + ": " +
                            short_url_appstore + " " + getResources().getString(R.string.share_app_twitter_android) + ": " +
                            short_url_market + " " +
                            getResources().getString(R.string.recommend);

            shareByTwitter(activity, twitter_text);
        }

    }
}
