package com.draderen.library.activity.listeners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draderen.library.activity.DraderenActivityListener;

/**
 * Listener to support foreground / background escenarios.
 *
 */
public class ForegroundBackgroundSupport implements DraderenActivityListener {

    /**
     * Use this class to receive notifications.
     */
    public static interface ForegroundBackgroundListener {

        void onAppToForeground();
        void onAppToBackground();
    } /* interface ForegroundBackgroundListener */

    /**
     * Activity started so far.
     */
    private static int activitiesStarted = 0;

    /**
     * Application has been at background or foreground?
     */
    private static boolean cameFromBackground = false;

    /**
     * Listener to use.
     */
    private ForegroundBackgroundListener listener;

    /**
     * Basic constructor.
     * 
     * @param listener
     */
    public ForegroundBackgroundSupport(ForegroundBackgroundListener listener) {
        this.listener = listener;
    } /* ForegroundBackgroundSupport() */

    /**
     * Resets state shared by every instance, not just this one.
     */
    public void initialize() {
        ForegroundBackgroundSupport.activitiesStarted = 0;
        ForegroundBackgroundSupport.cameFromBackground = false;
    } /* initialize() */

    public void onActivityResultEvent(Activity source, int requestCode, int resultCode, Intent data) {
        // nothing to do.
    } /* onActivityResultEvent() */

    public void onCreateEvent(Activity source, Bundle savedInstanceState) {
        // nothing to do.
    } /* onCreateEvent() */

    public void onDestroyEvent(Activity source) {
        // nothing to do.
    } /* onDestroyEvent() */

    public void onPauseEvent(Activity source) {
        // nothing to do.
    } /* onPauseEvent() */

    public void onResumeEvent(Activity source) {
        // nothing to do.
    } /* onResumeEvent() */

    /**
     * The counter and flag are static, so all instances share one count across activities. The
     * first start after launch or initialize() does not notify, because no background transition
     * has happened yet.
     */
    public void onStartEvent(Activity source) {
        // increment activities started.
        ForegroundBackgroundSupport.activitiesStarted++;

        // notify if there was a transition.
        if (ForegroundBackgroundSupport.cameFromBackground) {
            // Cleared before notifying so each return to foreground fires once.
            ForegroundBackgroundSupport.cameFromBackground = false;

            if (listener != null) {
                listener.onAppToForeground();
            }
        }
    } /* onStartEvent() */

    /**
     * Example: A started (1), B started (2), A stopped (1) means no background. Only when B stops
     * and the count reaches 0 does onAppToBackground fire.
     */
    public void onStopEvent(Activity source) {
        // decrement activities started.
        ForegroundBackgroundSupport.activitiesStarted--;

        // notify if there was a transition.
        if (ForegroundBackgroundSupport.activitiesStarted <= 0) {
            // always reset the value to 0.
            ForegroundBackgroundSupport.activitiesStarted = 0;
            // The count is clamped at 0 so a stop without a matching start cannot push it
            // negative.
            ForegroundBackgroundSupport.cameFromBackground = true;

            if (listener != null) {
                listener.onAppToBackground();
            }
        }
    } /* onStopEvent() */

} /* ForegroundBackgroundSupport */
