/*
 * Displays a drawable through an image matrix that starts as a centred fit and is then scaled and
 * moved by gestures. Touch events go to a ScaleGestureDetector and, outside a pinch, to a
 * GestureDetector. Pinches and double taps go through zoomBy, and drags translate the matrix. Both
 * paths end in fixTranslation, which clamps the image and refreshes the edge flags. A new image or
 * a size change resets to the fit, and zoom follows the matrix scale relative to that fit.
 */
package com.ixravex.app1.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom, double-tap zoom and panning. The image is fitted to the view when
 * not zoomed. atLeftEdge / atRightEdge tell whether the image's left / right border is on screen,
 * so an enclosing pager knows when to take a horizontal drag. A single tap counts as a click.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Written by updateEdges after each matrix update; an image that fits within the view has both
     * true.
     */
    public boolean atLeftEdge = true;
    public boolean atRightEdge = true;

    private Matrix matrix = new Matrix();
    /**
     * Scratch buffer for Matrix.getValues, reused by fixTranslation and updateEdges.
     */
    private float[] values = new float[9];
    // Zoom relative to the fitted image; 1 is fitted.
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Image matrices only take effect with the MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the previous scale event, so zooms multiply
                // across one pinch.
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
                if (isZoomed()) {
                    // distanceX and distanceY are the previous position minus the current one,
                    // hence the negation to move the image with the finger.
                    matrix.postTranslate(-distanceX, -distanceY);
                    fixTranslation();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once a double tap is ruled out, so a double tap does not also click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (isZoomed()) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public boolean isZoomed() {
        // A small margin above 1, so float error from multiplied factors does not count as zoomed.
        return zoom > 1.01f;
    }

    /**
     * Back to the fitted image.
     */
    public void resetZoom() {
        zoom = 1f;
        fitImage();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor can set a drawable before this class's field initialisers run,
        // while matrix is still null.
        if (matrix != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit scale depends on the view size, so any size change drops the zoom and refits.
        resetZoom();
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        matrix.reset();
        // Without a drawable, a laid-out view and an intrinsic size, the matrix stays the
        // identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // Uses the smaller ratio so the whole image fits, then centres it. A 1000x500 image in
            // a 500x500 view gets scale 0.5 and a vertical offset of 125.
            float scale = Math.min(viewWidth / (float) drawable.getIntrinsicWidth(),
                    viewHeight / (float) drawable.getIntrinsicHeight());
            matrix.postScale(scale, scale);
            matrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2,
                    (viewHeight - drawable.getIntrinsicHeight() * scale) / 2);
        }
        setImageMatrix(matrix);
        updateEdges();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the resulting zoom, then recomputes the factor actually applied: zoom 2.5 times
        // 1.5 gives target 3 and factor 1.2.
        float target = Math.max(1f, Math.min(MAX_SCALE, zoom * factor));
        factor = target / zoom;
        zoom = target;
        // Reaching 1 refits instead of scaling, which clears any leftover offset.
        if (zoom <= 1f) {
            fitImage();
            return;
        }
        matrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
    }

    /**
     * Keeps the image covering the view where it is larger, centred where it is smaller.
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        matrix.getValues(values);
        // MSCALE_X serves both axes because the matrix only receives uniform scales and
        // translations.
        float scale = values[Matrix.MSCALE_X];
        float imageWidth = drawable.getIntrinsicWidth() * scale;
        float imageHeight = drawable.getIntrinsicHeight() * scale;
        float dx = fixAxis(values[Matrix.MTRANS_X], imageWidth, getWidth());
        float dy = fixAxis(values[Matrix.MTRANS_Y], imageHeight, getHeight());
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
        updateEdges();
    }

    private static float fixAxis(float trans, float imageSize, float viewSize) {
        if (imageSize <= viewSize) {
            // Centres an axis where the image is smaller: image 300, view 500 and trans 0 give
            // 100.
            return (viewSize - imageSize) / 2 - trans;
        }
        if (trans > 0) {
            // Image larger with a gap on the left: shifts it so the left edge sits at 0.
            return -trans;
        }
        if (trans + imageSize < viewSize) {
            // Gap on the right: with image 1000, view 500 and trans -600, the right edge is at
            // 400; this returns 100 and moves it to 500.
            return viewSize - imageSize - trans;
        }
        return 0;
    }

    private void updateEdges() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            atLeftEdge = true;
            atRightEdge = true;
            return;
        }
        matrix.getValues(values);
        float left = values[Matrix.MTRANS_X];
        float right = left + drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        // A one-pixel tolerance absorbs float rounding after clamping.
        atLeftEdge = left >= -1;
        atRightEdge = right <= getWidth() + 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // During a pinch, tap, double-tap and drag handling is skipped, so the same fingers do not
        // also pan.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always consumes the event, so the rest of the gesture keeps arriving.
        return true;
    }
}
