/*
 * Converts density-independent pixels to pixels with the display metrics of the given resources,
 * so 60 dp at density 2.0 gives 120.
 */
package com.zalvidor.instasquareemojisticker.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class DimenUtil {

    public static float dpToPx(Resources res, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
