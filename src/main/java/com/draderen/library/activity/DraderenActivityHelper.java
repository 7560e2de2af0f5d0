/*
 * Performs an activity's start, start-for-result and finish calls, and follows each with
 * overridePendingTransition. It uses either per-call animation resources or the defaults stored by
 * setActivityAnimation. It also triggers the process-wide device info setup once.
 */
package com.draderen.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draderen.library.data.DeviceInfo;

public class DraderenActivityHelper {

    private final Activity activity;

    /**
     * Default animation resources, all zero until setActivityAnimation runs; the start pair is
     * used by the start methods and the exit pair by the no-argument exit.
     */
    protected int startInAnim = 0;
    protected int startOutAnim = 0;
    protected int exitInAnim = 0;
    protected int exitOutAnim = 0;

    public DraderenActivityHelper( final Activity helpedActivity ){
        activity = helpedActivity;
    }

    protected void onCreate(final Bundle savedInstanceState) {
        // The flag is static in DeviceInfo, so only the first activity created in the process runs
        // initDeviceInfo. The flag is set after the call, so if that call throws, the next
        // onCreate tries again.
        if(!DeviceInfo.screenVariablesInitialized){
            //inicia las variables estaticas del dispositivo
            DeviceInfo.initDeviceInfo( activity );
            DeviceInfo.screenVariablesInitialized = true;
        }
    }

    public void setActivityAnimation( final int startInAnim, final int startOutAnim,
                                      final int exitInAnim, final int exitOutAnim ) {
        this.startInAnim = startInAnim;
        this.startOutAnim = startOutAnim;
        this.exitInAnim = exitInAnim;
        this.exitOutAnim = exitOutAnim;
    }

    public void exitActivityWithAnimation() {
        exitActivityWithAnimation( exitInAnim, exitOutAnim );
    }

    public void exitActivityWithAnimation( final int tempEnterAnim, final int tempExitAnim ){
        // overridePendingTransition applies to the transition just requested, so it has to follow
        // finish or startActivity.
        activity.finish();
        // If both are zero, the system transition stays. If only one is non-zero, e.g. (enter, 0),
        // the transition is still overridden and the other side gets no animation.
        if ( tempEnterAnim != 0 || tempExitAnim != 0 ) {
            activity.overridePendingTransition( tempEnterAnim, tempExitAnim );
        }
    }

    public void startActivityWithAnimation( final Intent intent ){
        startActivityWithAnimation( intent, startInAnim, startOutAnim );
    }

    public void startActivityWithAnimation( final Intent intent,
                                            final int tempEnterAnim, final int tempExitAnim ){
        activity.startActivity( intent );
        if ( tempEnterAnim != 0 || tempExitAnim != 0 ) {
            activity.overridePendingTransition( tempEnterAnim, tempExitAnim );
        }
    }

    public void startActivityWithAnimationForResult( final Intent intent, final int requestCode ) {
        startActivityWithAnimationForResult( intent, requestCode, startInAnim, startOutAnim );
    }

    public void startActivityWithAnimationForResult( final Intent intent, final int requestCode,
                                                     final int tempEnterAnim, final int tempExitAnim ){
        activity.startActivityForResult( intent, requestCode );
        if ( tempEnterAnim != 0 || tempExitAnim != 0 ) {
            activity.overridePendingTransition( tempEnterAnim, tempExitAnim );
        }
    }

}
