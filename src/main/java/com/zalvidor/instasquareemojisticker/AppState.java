/*
 * Static fields that hold the editing session's bitmaps and settings, so one screen or background
 * task can read what another wrote without passing it along. FilterEffects.FilterTask writes
 * effectBitmap and filterConfig and reads the border fields.
 */
package com.zalvidor.instasquareemojisticker;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * State shared by the editors and their background tasks.
 */
public final class AppState {

    public static Bitmap originalBitmap;
    /** The last filter result without a border; null while no effect is applied. */
    public static Bitmap effectBitmap;
    /** The config FilterEffects.FilterTask last ran. */
    public static String filterConfig;
    public static Bitmap thumbnail;
    /** 1 = the effect list still has to be built, 2 = it is built. */
    public static int effectPanelState = 1;

    /**
     * Width passed to ColorFill.addBorder together with borderColor whenever a filter result is
     * shown.
     */
    public static int borderSize = 10;
    /** Color.TRANSPARENT means no border. */
    public static int borderColor = Color.TRANSPARENT;

    public static Bitmap flippedBitmap, flipVBitmap, flipHVBitmap;
    public static String mirrorSet = "set0";

    public static Bitmap slotBitmap1, slotBitmap2, slotBitmap3, slotBitmap4;
    /** The long-pressed slot's bitmap. */
    public static Bitmap selectedBitmap;
    public static int photoCount;
}
