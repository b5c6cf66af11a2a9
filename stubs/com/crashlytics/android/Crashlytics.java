/*
 * Stand-in for the crash-reporting service: writes what it is given to Logcat.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    /**
     * The real one also keeps it for reports.
     */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag == null ? "Crashlytics" : tag, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "exception", throwable);
    }
}
