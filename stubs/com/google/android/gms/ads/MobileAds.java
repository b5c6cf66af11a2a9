/*
 * Stand-in for the ad service's start-up: records the app id it is given.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
