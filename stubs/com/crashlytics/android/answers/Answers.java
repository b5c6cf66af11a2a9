/*
 * Stand-in for the analytics service: writes each event to Logcat.
 */
package com.crashlytics.android.answers;

import android.util.Log;

import com.crashlytics.android.a.ah;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void a(ah event) {
        Log.i("Answers", event.name + ": " + event.detail);
    }
}
