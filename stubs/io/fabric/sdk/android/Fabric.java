/*
 * Stand-in for the crash-reporting service's start-up: logs which kits were started.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(Context context, Crashlytics... kits) {
        Log.i("Fabric", "started with " + kits.length + " kit(s)");
    }
}
