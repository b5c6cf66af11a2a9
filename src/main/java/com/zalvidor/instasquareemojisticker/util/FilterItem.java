/*
 * A filter name paired with its preview bitmap, both set once in the constructor and only read
 * afterwards. EffectAdapter shows both, and the name is what a tap reports.
 */
package com.zalvidor.instasquareemojisticker.util;

import android.graphics.Bitmap;

/**
 * One entry of the effect strip: the filter name and its preview.
 */
public class FilterItem {

    private String name;
    private Bitmap bitmap;

    public FilterItem(String name, Bitmap bitmap) {
        this.name = name;
        this.bitmap = bitmap;
    }

    public String getName() {
        return name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
