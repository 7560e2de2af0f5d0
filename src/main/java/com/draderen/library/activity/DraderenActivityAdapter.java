package com.draderen.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Adapter implementation that defines no-operation methods for {@link DraderenActivityListener} interface.
 *
 */
public abstract class DraderenActivityAdapter  implements DraderenActivityListener {

    /**
     * Every method here is empty, so subclasses override only the events they need. None of the
     * activity base classes call initialize(), so it runs only if the implementer calls it.
     */
    public void initialize() {}

    /**
     * Non-Javadoc
     * @see DraderenActivityListener#onCreateEvent(Activity, Bundle)
     */
    public void onCreateEvent( final Activity source, final Bundle savedInstanceData ) {}

    /**
     * Non-Javadoc
     * @see DraderenActivityListener#onDestroyEvent(Activity)
     */
    public void onDestroyEvent( final Activity source ) {}

    /**
     * Non-Javadoc
     * @see DraderenActivityListener#onStartEvent(Activity)
     */
    public void onStartEvent( final Activity source ) {}

    /**
     * Non-Javadoc
     * @see DraderenActivityListener#onStopEvent(Activity)
     */
    public void onStopEvent( final Activity source ) {}

    /**
     * Non-Javadoc
     * @see DraderenActivityListener#onResumeEvent(Activity)
     */
    public void onResumeEvent( final Activity source ) {}

    /**
     * Non-Javadoc
     * @see DraderenActivityListener#onPauseEvent(Activity)
     */
    public void onPauseEvent( final Activity source ) {}

    /**
     * Non-Javadoc
     * @see DraderenActivityListener#onActivityResultEvent(android.app.Activity, int, int, android.content.Intent)
     */

    public void onActivityResultEvent( final Activity activity, final int requestCode,
                                       final int resultCode, final Intent data ){}

}
