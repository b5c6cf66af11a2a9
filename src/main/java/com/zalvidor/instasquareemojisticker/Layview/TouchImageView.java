/*
 * Holds zoom and pan in a private Matrix and shows it through applyMatrix, which also clamps the
 * translation. fitImage sets the zoom-1 scale whenever the view or image size changes. The scale
 * detector multiplies in pinch zooms and onTouchEvent adds pans from the moving centre of the
 * fingers; each of these changes is followed by a ZoomSyncListener call. The setZoom methods copy
 * another view's matrix with mirrored translation.
 */
package com.zalvidor.instasquareemojisticker.Layview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image can be pinch-zoomed and panned. At zoom 1 the image is fitted and
 * centred in the view (like FIT_CENTER); the zoom stays between minZoom and maxZoom. Zoom and pan
 * live in the image matrix, so getImageMatrix() tells them.
 */
public class TouchImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private ZoomSyncListener zoomSyncListener;
    private float minZoom = 1f;
    private float maxZoom = 3f;
    // Scale of the fitted image (zoom 1) and the image size it was computed for.
    private float fitScale = 1f;
    // A view given scaleType centerCrop fills itself with the image at zoom 1.
    private boolean crop;
    /**
     * Intrinsic size of the drawable at the last fit. refitIfResized compares against it, and the
     * clamp and mirror calculations use it.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * True from ACTION_DOWN until UP, CANCEL or endTouch. Pans and zooms are applied only while it
     * is set.
     */
    private boolean touching;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The XML scaleType is read before being replaced by MATRIX, which setImageMatrix needs in
        // order to take effect.
        crop = getScaleType() == ScaleType.CENTER_CROP;
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (touching) {
                    float zoom = getZoom();
                    // The factor is clamped so the zoom after scaling stays within the limits. For
                    // example, at zoom 2.8 with maxZoom 3, a factor of 1.2 becomes 3 / 2.8 ≈ 1.07.
                    float factor = Math.max(minZoom / zoom, Math.min(maxZoom / zoom, detector.getScaleFactor()));
                    matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                    notifyZoomSync();
                }
                return true;
            }
        });
        scaleDetector.setQuickScaleEnabled(false);
    }

    public void setOnTouchImageViewListener(ZoomSyncListener listener) {
        zoomSyncListener = listener;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    /**
     * Shows a new bitmap fitted to the view at zoom 1.
     */
    public void setImageBitmapP(Bitmap bm) {
        setImageBitmap(bm);
        fitImage();
    }

    /**
     * A new image of the same size keeps the zoom and pan (an effect on the same photo); one of
     * another size is fitted again.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        refitIfResized();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        refitIfResized();
    }

    private void refitIfResized() {
        Drawable d = getDrawable();
        // Example: a filtered copy of the same 1080 x 1080 photo keeps the current zoom and pan,
        // while a 1080 x 1350 image is fitted again.
        if (d != null && (d.getIntrinsicWidth() != imageWidth || d.getIntrinsicHeight() != imageHeight)) {
            fitImage();
        }
    }

    /**
     * Back to the fitted image: zoom 1, centred.
     */
    public void reset() {
        fitImage();
    }

    /**
     * Ends any gesture in progress and redraws; zoom and pan are kept.
     */
    public void endTouch() {
        touching = false;
        applyMatrix();
        invalidate();
    }

    /**
     * Centres the view on the image point (focusX, focusY), given as fractions of the image's
     * width and height, at the current zoom.
     */
    public void setFocusPoint(float focusX, float focusY) {
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        // Example: a 1000 px wide view shows a 2000 px image at scale 1 with translation 0. focusX
        // 0.75 moves the image by 500 - 1500 = -1000, and applyMatrix then clamps it if that would
        // leave a gap.
        matrix.postTranslate(getWidth() / 2f - (values[Matrix.MTRANS_X] + focusX * imageWidth * scale),
                getHeight() / 2f - (values[Matrix.MTRANS_Y] + focusY * imageHeight * scale));
        applyMatrix();
    }

    /**
     * Copies src's zoom and pan for an image that is src's flipped left to right.
     */
    public void setZoomSide(TouchImageView src) {
        copyMirrored(src, true, false);
    }

    /**
     * Copies src's zoom and pan for an image that is src's flipped top to bottom.
     */
    public void setZoomUp(TouchImageView src) {
        copyMirrored(src, false, true);
    }

    /**
     * Copies src's zoom and pan for an image that is src's flipped both ways.
     */
    public void setZoomSa(TouchImageView src) {
        copyMirrored(src, true, true);
    }

    // The views and images are the same size, so the visible part of src's image, mirrored,
    // is the visible part here. Does not call this view's listener.
    private void copyMirrored(TouchImageView src, boolean flipX, boolean flipY) {
        src.matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        if (flipX) {
            // Mirroring keeps the same distance from the opposite edge, so the image's left gap
            // becomes its right gap. With view 1000, image 2000 at scale 1 and translation -300,
            // the copy gets 1000 - 2000 + 300 = -700.
            values[Matrix.MTRANS_X] = getWidth() - imageWidth * scale - values[Matrix.MTRANS_X];
        }
        if (flipY) {
            values[Matrix.MTRANS_Y] = getHeight() - imageHeight * scale - values[Matrix.MTRANS_Y];
        }
        matrix.setValues(values);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * One or more fingers pan by the move of their centre; two fingers also pinch-zoom. The
     * view's own handling still runs, so a long click keeps working.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // On ACTION_POINTER_UP the lifting finger is left out of the centre. The centre stored for
        // the next move is then that of the fingers still down, so the pan does not jump.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0;
        float y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        x /= count;
        y /= count;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger cancels any long press the superclass is timing, so a pinch does
                // not trigger one.
                cancelLongPress();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    applyMatrix();
                    notifyZoomSync();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        lastX = x;
        lastY = y;
        // The superclass's result is ignored and true is returned, so this view keeps every event
        // of a gesture it was given.
        super.onTouchEvent(event);
        return true;
    }

    private void notifyZoomSync() {
        if (zoomSyncListener != null) {
            zoomSyncListener.onZoomSync();
        }
    }

    private float getZoom() {
        matrix.getValues(values);
        // Zoom is relative to the fitted scale, so 1 means fitted however large the image is.
        return values[Matrix.MSCALE_X] / fitScale;
    }

    private void fitImage() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        imageWidth = d.getIntrinsicWidth();
        imageHeight = d.getIntrinsicHeight();
        float scaleX = (float) getWidth() / imageWidth;
        float scaleY = (float) getHeight() / imageHeight;
        // Example: a 2000 x 1000 image in a 1000 x 1000 view gives scales 0.5 and 1. Fitting uses
        // 0.5 and leaves empty bands above and below, while crop uses 1 and cuts off the sides.
        fitScale = crop ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        matrix.setScale(fitScale, fitScale);
        applyMatrix();
    }

    /**
     * Keeps the image in place and shows the matrix: a side smaller than the view is centred, a
     * larger one always covers the view.
     */
    private void applyMatrix() {
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        values[Matrix.MTRANS_X] = limit(values[Matrix.MTRANS_X], getWidth() - imageWidth * scale);
        values[Matrix.MTRANS_Y] = limit(values[Matrix.MTRANS_Y], getHeight() - imageHeight * scale);
        matrix.setValues(values);
        setImageMatrix(matrix);
    }

    private static float limit(float trans, float free) {
        // free is the view size minus the scaled image size. If it is positive, the image is
        // smaller than the view and is centred at free / 2. Otherwise the translation is kept
        // between free and 0, so no gap shows at either edge; for example, with free -500, 100
        // clamps to 0 and -700 to -500.
        return free > 0 ? free / 2 : Math.max(free, Math.min(0, trans));
    }

    public interface ZoomSyncListener {
        void onZoomSync();
    }
}
