/*
 * Draws one sticker bitmap through a matrix that maps bitmap pixels to view coordinates, and edits
 * that matrix from touches. ACTION_DOWN picks the mode (delete, HANDLE, DRAG, or refusing the
 * touch), later events change the matrix according to that mode, and UP or CANCEL return it to
 * NONE. Pinch and handle moves rebuild the matrix from startMatrix each time, so rounding does not
 * add up.
 */
package com.zalvidor.instasquareemojisticker.Layview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view filling its parent that draws one bitmap through a matrix. One finger moves the bitmap,
 * two fingers scale and rotate it, and so does dragging the corner handle. In edit mode a border,
 * the delete handle (top left) and the scale/rotate handle (bottom right) are drawn. Touches that
 * miss the bitmap and its handles are not taken, so the views below get them.
 */
public class StickerView extends View {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int PINCH = 2;
    private static final int HANDLE = 3;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Matrix startMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Drawn radius of both handles in pixels, 12dp. A touch counts as hitting a handle within 1.5
     * times this radius.
     */
    private final float handleRadius;
    private boolean inEdit;
    /**
     * Stays true after the first fit, so later size changes do not undo the user's moves.
     */
    private boolean placed;
    private StickerOperationListener listener;
    private int mode = NONE;
    // Touch state: the last single-finger point, or the start of a pinch or handle drag.
    private float lastX;
    private float lastY;
    private float startDistance;
    private float startAngle;
    private float startMidX;
    private float startMidY;
    private float centerX;
    private float centerY;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
    }

    public void setImageResource(int drawableId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), drawableId));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing placed lets place() fit the new bitmap, even if an earlier bitmap had been
        // moved.
        placed = false;
        place();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Covers a bitmap that was set before the view was measured; once the bitmap is placed,
        // this call does nothing.
        place();
    }

    /**
     * Centres the bitmap at a size that fits in half the view, once the view has a size.
     */
    private void place() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 400 x 200 bitmap in a 1000 x 800 view gives min(500/400, 400/200) = 1.25, so
        // it is drawn 500 x 250 and translated by (250, 275) to sit in the centre.
        float scale = Math.min(getWidth() / 2f / bitmap.getWidth(), getHeight() / 2f / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    /**
     * The bitmap's corners in view coordinates: top left, top right, bottom right, bottom left.
     */
    private float[] corners() {
        // Mapping the four corners through matrix keeps them correct after rotation, when the
        // drawn bitmap is no longer axis-aligned.
        float[] pts = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            float[] c = corners();
            // Joins each corner to the next one, with % 8 wrapping the last edge back to the
            // top-left corner.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], linePaint);
            }
            float arm = handleRadius / 2;
            fillPaint.setColor(Color.RED);
            canvas.drawCircle(c[0], c[1], handleRadius, fillPaint);
            canvas.drawLine(c[0] - arm, c[1] - arm, c[0] + arm, c[1] + arm, linePaint);
            canvas.drawLine(c[0] - arm, c[1] + arm, c[0] + arm, c[1] - arm, linePaint);
            fillPaint.setColor(Color.BLUE);
            canvas.drawCircle(c[4], c[5], handleRadius, fillPaint);
            canvas.drawCircle(c[4], c[5], arm, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                float x = event.getX();
                float y = event.getY();
                // The delete handle is checked first and wins where it overlaps the bitmap. The
                // event is consumed but mode is not set, so later moves of this gesture change
                // nothing.
                if (inEdit && Math.hypot(x - c[0], y - c[1]) <= handleRadius * 1.5f) {
                    if (listener != null) {
                        listener.onDelete();
                    }
                    return true;
                }
                if (inEdit && Math.hypot(x - c[4], y - c[5]) <= handleRadius * 1.5f) {
                    mode = HANDLE;
                    // The midpoint of the top-left to bottom-right diagonal is the bitmap's centre
                    // under any scale, rotation and translation the matrix holds. Scale and
                    // rotation are later measured from this centre.
                    centerX = (c[0] + c[4]) / 2;
                    centerY = (c[1] + c[5]) / 2;
                    startDistance = (float) Math.hypot(x - centerX, y - centerY);
                    startAngle = angle(centerX, centerY, x, y);
                    startMatrix.set(matrix);
                } else if (contains(x, y)) {
                    mode = DRAG;
                } else {
                    // Returning false on ACTION_DOWN means this view receives none of the
                    // gesture's later events.
                    return false;
                }
                lastX = x;
                lastY = y;
                bringToFront();
                if (listener != null) {
                    listener.onSelect(this);
                    listener.onBringToFront(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only from a drag, and only when exactly two fingers are down, so
                // a second finger during a handle drag is ignored.
                if (mode == DRAG && event.getPointerCount() == 2) {
                    mode = PINCH;
                    startDistance = distance(event);
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    startMidX = (event.getX(0) + event.getX(1)) / 2;
                    startMidY = (event.getY(0) + event.getY(1)) / 2;
                    startMatrix.set(matrix);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    // Example: fingers 100 px apart at the start and 150 px apart now give scale
                    // 1.5, applied to startMatrix around the starting midpoint. The midpoint's own
                    // movement is then added as a translation.
                    float scale = distance(event) / startDistance;
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    matrix.set(startMatrix);
                    matrix.postScale(scale, scale, startMidX, startMidY);
                    matrix.postRotate(angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - startAngle, startMidX, startMidY);
                    matrix.postTranslate(midX - startMidX, midY - startMidY);
                } else if (mode == HANDLE) {
                    // Dragging the handle to twice its starting distance from the centre doubles
                    // the size, and turning it around the centre rotates the bitmap by the same
                    // angle.
                    float scale = (float) Math.hypot(event.getX() - centerX, event.getY() - centerY) / startDistance;
                    matrix.set(startMatrix);
                    matrix.postScale(scale, scale, centerX, centerY);
                    matrix.postRotate(angle(centerX, centerY, event.getX(), event.getY()) - startAngle, centerX, centerY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // One finger stays down: go on moving with it.
                if (mode == PINCH) {
                    // The lifting pointer has the action index; with two fingers, the other one is
                    // index 1 if the lifting one is 0, else 0. Resetting lastX and lastY to it
                    // prevents a jump on the next move.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    mode = DRAG;
                    lastX = event.getX(remaining);
                    lastY = event.getY(remaining);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        return true;
    }

    private boolean contains(float x, float y) {
        // The touch point is mapped back into bitmap pixels, so the hit test follows rotation and
        // scaling exactly.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[0] <= bitmap.getWidth() && pt[1] >= 0 && pt[1] <= bitmap.getHeight();
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(float x0, float y0, float x1, float y1) {
        // Angle in degrees of the line from (x0, y0) to (x1, y1), taken from atan2, so it runs
        // from -180 to 180. The difference between two such angles drives postRotate.
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }

    /**
     * onDelete fires when the delete handle is tapped; onSelect and then onBringToFront fire when
     * a touch lands on the bitmap or the scale handle.
     */
    public interface StickerOperationListener {
        void onDelete();

        void onSelect(StickerView stickerView);

        void onBringToFront(StickerView stickerView);
    }
}
