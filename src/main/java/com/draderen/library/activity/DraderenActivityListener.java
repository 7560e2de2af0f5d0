package com.draderen.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Interface that must be implemented by the classes that want to be notified about any {@link DraderenActivity} event.
 *
 */
public interface DraderenActivityListener {

    /**
     * Initializes any field of the implementing class.
     */
    public void initialize();

    /**
     * This event is raised when the activity to which this listener has been added is created.
     *
     * @param source 	Reference to the activity which raised the event.
     * @param savedInstanceData 	Saved instance data for the activity.
     */
    public void onCreateEvent(Activity source, Bundle savedInstanceData);

    /**
     * This event is raised when the activity to which this listener has been added is destroyed.
     *
     * @param source 	Reference to the activity which raised the event.
     */
    public void onDestroyEvent(Activity source);

    /**
     * This event is raised when the activity to which this listener has been added is started (from Stopped state).
     *
     * @param source 	Reference to the activity which raised the event.
     */
    public void onStartEvent(Activity source);

    /**
     * This event is raised when the activity to which this listener has been added is stopped (from Running state).
     *
     * @param source 	Reference to the activity which raised the event.
     */
    public void onStopEvent(Activity source);

    /**
     * This event is raised when the activity to which this listener has been added is resumed (from Paused state).
     *
     * @param source 	Reference to the activity which raised the event.
     */
    public void onResumeEvent(Activity source);

    /**
     * This event is raised when the activity to which this listener has been added is paused (from Resumed state).
     *
     * @param source 	Reference to the activity which raised the event.
     */
    public void onPauseEvent(Activity source);

    /**
     * This event is called when an activity you launched exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     *
     * @param activity	Reference to the activity which raised the event.
     * @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode	The integer result code returned by the child activity through its setResult().
     * @param data	An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    public void onActivityResultEvent(Activity activity, int requestCode, int resultCode, Intent data);

}
