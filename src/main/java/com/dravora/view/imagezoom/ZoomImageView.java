/*
 * Feeds touches to a pinch detector and a gesture detector. Each zoom or pan changes suppMatrix,
 * and applyMatrix rebuilds drawMatrix as baseMatrix followed by suppMatrix, then shifts both by
 * one amount to keep the image in bounds. Zoom stays between 1 and MAX_SCALE times the fitted
 * size. resetMatrix recomputes the fit when the drawable or size changes, but only once both are
 * known.
 */
package com.dravora.view.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、放大后拖动，单击即 performClick。
 * The image is fitted to the view (baseMatrix); the user's zoom and pan are kept apart in
 * suppMatrix, so a new drawable or a new size starts again from the fitted image.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * A scratch array reused by getScale, which runs on every touch event.
     */
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        super(context);
        // MATRIX makes ImageView draw with whatever setImageMatrix receives.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At fitted size a drag does not move the image, and onTouchEvent then lets the
                // parent take it.
                if (getScale() <= 1f) {
                    return false;
                }
                // The distance is the previous position minus the current one, so it is negated to
                // move the image with the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles: any zoom above 1 goes back to fitted, otherwise to 2.5; the factor is
                // target over current, so going from 3 back to 1 is a factor of 1/3.
                float target = getScale() > 1f ? 1f : DOUBLE_TAP_SCALE;
                zoomBy(target / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only confirmed single taps click, so the first tap of a double tap does not
                // trigger the click.
                return performClick();
            }
        });
    }

    /**
     * The user's zoom: 1 is the fitted image.
     */
    public float getScale() {
        suppMatrix.getValues(values);
        // Only X is read because suppMatrix only ever gets equal X and Y scales plus translations.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // The new zoom is clamped to 1 to MAX_SCALE and applied as target over current: at 3.5 a
        // pinch factor of 1.5 gives 4, so the matrix scales by 4/3.5.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        // Scaling about the focus point keeps that point of the image under the fingers.
        suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    /**
     * Shows base and user matrix together, moved so that the image stays centred where it is
     * smaller than the view and leaves no gap at an edge where it is larger.
     */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = edgeOffset(rect.left, rect.right, getWidth());
            float dy = edgeOffset(rect.top, rect.bottom, getHeight());
            // The correction also goes into suppMatrix, so the next gesture starts from the
            // corrected position instead of repeating the shift.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    private static float edgeOffset(float start, float end, int size) {
        // In a 300px view, an image 200 wide starting at 10 moves by 40 to be centred. One 600
        // wide starting at 20 moves by -20 to meet the left edge. One running from -400 to 200
        // moves by 100 to meet the right edge.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    private void resetMatrix() {
        Drawable drawable = getDrawable();
        // Nothing is fitted until both a drawable with a positive intrinsic size and a laid-out
        // view exist; onSizeChanged covers a drawable that arrives first.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // CENTER scales uniformly until the whole image fits inside the view, then centres it.
        baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // Any user zoom or pan is dropped together with the old fit.
        suppMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, or pinching, the drag belongs to the image and not to the pager around it.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        // Always consumes the touch so the rest of the gesture keeps arriving here.
        return true;
    }
}
