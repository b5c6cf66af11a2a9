/*
 * Names the side that RatioRelativeLayout.onMeasure takes as given before deriving the other side
 * from its ratio.
 */
package com.zalvidor.instasquareemojisticker.Layview;

/**
 * Which side of a RatioRelativeLayout is taken from its parent: DATUM_WIDTH derives the height
 * from the width, DATUM_HEIGHT the width from the height.
 */
public enum DatumMode {
    DATUM_WIDTH,
    DATUM_HEIGHT
}
