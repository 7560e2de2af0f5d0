/*
 * Base activity that forwards each lifecycle callback and activity result to a list of listeners,
 * and hands animated starts and exits to a DraderenActivityHelper. The list is filled in onCreate.
 * It first takes the application's default listeners, when the application context is a
 * DraderenApplicationContext, then adds those from getExtraListeners. onDestroy removes both sets
 * again, and logs and clears anything left. Listeners hear create, start, resume and results after
 * the superclass call, and hear pause, stop and destroy before it.
 */
package com.draderen.library.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.draderen.library.data.DraderenApplicationContext;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity that notifies its registered {@link DraderenActivityListener}s about lifecycle events.
 *
 */
public class DraderenActivity extends Activity {

    /**
     * Kept in insertion order, which is the order listeners are notified; nothing stops the same
     * listener being added twice, and then it is notified twice.
     */
    private final List<DraderenActivityListener> listeners;
    protected final DraderenActivityHelper helper;

    public DraderenActivity() {
        listeners = new LinkedList<DraderenActivityListener>();
        helper = new DraderenActivityHelper(this);
    }

    /**
     * Hook for subclasses. The result is added in onCreate and removed by equals in onDestroy, so
     * an override should return equal listeners on both calls; otherwise they are only dropped by
     * the leftover check. Null is ignored.
     */
    protected List<DraderenActivityListener> getExtraListeners() {
        return Collections.emptyList();
    }

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Runs before listeners are gathered, so the static device info is ready by the time any
        // onCreateEvent fires.
        helper.onCreate( savedInstanceState );

        final Context context = getApplicationContext();

        if ( context instanceof DraderenApplicationContext ) {
            final List<DraderenActivityListener> list = ((DraderenApplicationContext)context)
                    .getDefaultListeners();
            if( list != null ) {
                listeners.addAll( list );
            }
        }

        // Extras are appended after the defaults, so defaults are notified first.
        final List<DraderenActivityListener> list = getExtraListeners();
        if( list != null ) {
            listeners.addAll( list );
        }

        for (final DraderenActivityListener listener : listeners) {
            listener.onCreateEvent( this, savedInstanceState );
        }
    }

    @Override
    protected void onDestroy() {
        // Every listener, including ones added through addListener, gets onDestroyEvent before any
        // removal.
        for (final DraderenActivityListener listener : listeners) {
            listener.onDestroyEvent( this );
        }

        List<DraderenActivityListener> list = getExtraListeners();
        if( list != null ) {
            listeners.removeAll( list );
        }

        final Context context = getApplicationContext();
        if ( context instanceof DraderenApplicationContext ) {
            list = ((DraderenApplicationContext)context).getDefaultListeners();
            if( list != null ) {
                listeners.removeAll( list );
            }
        }

        // Anything still listed here, such as a listener added through addListener, is reported
        // with Log.wtf and dropped, so the activity does not keep it.
        if( !listeners.isEmpty() ) {
            Log.wtf( DraderenActivity.class.getSimpleName(), "preventing from leaking listeners!" );
            listeners.clear();
        }

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        for(final DraderenActivityListener listener : listeners) {
            listener.onStartEvent(this);
        }
    }

    @Override
    protected void onStop() {
        for(final DraderenActivityListener listener : listeners) {
            listener.onStopEvent(this);
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        for(final DraderenActivityListener listener : listeners) {
            listener.onResumeEvent(this);
        }
    }

    @Override
    protected void onPause() {
        for(final DraderenActivityListener listener : listeners) {
            listener.onPauseEvent(this);
        }
        super.onPause();
    }
    
    @Override
    protected void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
    	super.onActivityResult( requestCode, resultCode, data );
        for(final DraderenActivityListener listener : listeners) {
            listener.onActivityResultEvent( this, requestCode, resultCode, data );
        }
    }
    
    public void addListener(final DraderenActivityListener listener){
        // Appends with no duplicate check, and a listener added after onCreate misses
        // onCreateEvent. Adding or removing from inside a callback changes the list mid-loop and
        // can make the LinkedList iterator throw ConcurrentModificationException.
        listeners.add( listener );
    }
    
    public void removeListener(final DraderenActivityListener listener){
        // Removes only the first equal entry.
        listeners.remove( listener );
    }


    /**
     * Stores the defaults that the no-argument start and exit methods use; zero means no override.
     */
    public void setActivityAnimation( final int startInAnim, final int startOutAnim,
                                      final int exitInAnim, final int exitOutAnim ) {
        helper.setActivityAnimation( startInAnim, startOutAnim, exitInAnim, exitOutAnim );
    }

    public void exitActivityWithAnimation() {
        helper.exitActivityWithAnimation();
    }

    public void exitActivityWithAnimation( final int tempEnterAnim, final int tempExitAnim ) {
        helper.exitActivityWithAnimation( tempEnterAnim, tempExitAnim );
    }

    public void startActivityWithAnimation( final Intent intent ) {
        helper.startActivityWithAnimation( intent );
    }

    public void startActivityWithAnimation( final Intent intent,
                                            final int tempEnterAnim, final int tempExitAnim ) {
        helper.startActivityWithAnimation( intent, tempEnterAnim, tempExitAnim );
    }

    public void startActivityWithAnimationForResult( final Intent intent, final int requestCode ) {
        helper.startActivityWithAnimationForResult( intent, requestCode );
    }

    public void startActivityWithAnimationForResult( final Intent intent, final int requestCode,
                                                     final int tempEnterAnim, final int tempExitAnim ) {
        helper.startActivityWithAnimationForResult( intent, requestCode, tempEnterAnim, tempExitAnim );
    }

    
}
