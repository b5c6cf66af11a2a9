/*
 * Builds a framed copy of a bitmap. An ARGB_8888 canvas grown by twice the border on each axis is
 * flooded with one colour, and the source is drawn at the border offset, so a 40x30 source with
 * border 5 gives a 50x40 result. The source bitmap itself is left unchanged.
 */
package com.zalvidor.instasquareemojisticker.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ColorFill {

    /**
     * Returns a new bitmap: src framed by a border of borderSizePx on each side in the given colour.
     */
    public static Bitmap addBorder(Bitmap src, int borderSizePx, int color) {
        Bitmap bordered = Bitmap.createBitmap(src.getWidth() + borderSizePx * 2,
                src.getHeight() + borderSizePx * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bordered);
        canvas.drawColor(color);
        canvas.drawBitmap(src, borderSizePx, borderSizePx, null);
        return bordered;
    }
}
