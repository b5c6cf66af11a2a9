/*
 * Stand-in for the ad service's full-screen ad: loadAd marks it loaded, show marks it shown. No ad
 * is fetched or displayed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private boolean loaded;
    private boolean shown;

    public InterstitialAd(Context context) {
    }

    /**
     * Dropped here; the real ad needs it before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        shown = true;
    }

    public boolean isShown() {
        return shown;
    }
}
