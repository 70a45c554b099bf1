// Stand-in (stubs/) for Flurry's crash reports: the service has closed, so a captured exception is only logged,
// then handed on to the handler that was there before.
package com.flurry.android;

import android.util.Log;

public class FlurryAgent {
    public static void setCaptureUncaughtExceptions(boolean capture) {
        if (!capture) {
            return;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e("FlurryAgent", "uncaught exception in " + thread.getName(), e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }
}
