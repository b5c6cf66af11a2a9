/*
 * Measures a RelativeLayout to a fixed width-to-height ratio. setRatio stores the ratio and datum
 * and requests layout. onMeasure turns them into two EXACTLY specs, which the superclass then uses
 * to lay out the children.
 */
package com.zalvidor.instasquareemojisticker.Layview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout kept at the ratio ratioW:ratioH (width:height). With DATUM_WIDTH the width
 * comes from the parent and the height follows it; with DATUM_HEIGHT the other way round. If the
 * derived side would not fit the space the parent offers, both sides shrink to fit. Square until
 * setRatio is called.
 */
public class RatioRelativeLayout extends RelativeLayout {

    private DatumMode datum = DatumMode.DATUM_WIDTH;
    private float ratioW = 1f;
    private float ratioH = 1f;

    public RatioRelativeLayout(Context context) {
        super(context);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(DatumMode datum, float ratioW, float ratioH) {
        this.datum = datum;
        this.ratioW = ratioW;
        this.ratioH = ratioH;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxW = MeasureSpec.getSize(widthMeasureSpec);
        float maxH = MeasureSpec.getSize(heightMeasureSpec);
        float w;
        float h;
        if (datum == DatumMode.DATUM_WIDTH) {
            w = maxW;
            h = w * ratioH / ratioW;
            // An UNSPECIFIED height sets no limit, so the derived height is kept. Example: with
            // ratio 4:5 and a 1000 x 1000 spec, h becomes 1250, which exceeds 1000, so w shrinks
            // to 1000 * 1000 / 1250 = 800 and h to 1000, keeping 4:5.
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && h > maxH) {
                w = w * maxH / h;
                h = maxH;
            }
        } else {
            h = maxH;
            w = h * ratioW / ratioH;
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && w > maxW) {
                h = h * maxW / w;
                w = maxW;
            }
        }
        // Each side is rounded separately, so the final ratio can be off by up to a pixel.
        super.onMeasure(MeasureSpec.makeMeasureSpec(Math.round(w), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.round(h), MeasureSpec.EXACTLY));
    }
}
