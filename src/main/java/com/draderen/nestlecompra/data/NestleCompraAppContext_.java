/*
 * Generated subclass that moves refreshUserToken onto BackgroundExecutor and otherwise defers to
 * NestleCompraAppContext.
 */
package com.draderen.nestlecompra.data;

import android.util.Log;

import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class NestleCompraAppContext_
    extends NestleCompraAppContext
{


    @Override
    public void onCreate() {
        // init_ is empty, so the parent's onCreate order is unchanged.
        init_();
        super.onCreate();
    }

    private void init_() {
    }

    @Override
    public void refreshUserToken(final String token) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    // Runs the parent body on the executor thread; a RuntimeException is logged
                    // and dropped.
                    NestleCompraAppContext_.super.refreshUserToken(token);
                } catch (RuntimeException e) {
                    Log.e("NestleCompraAppContext_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

}
