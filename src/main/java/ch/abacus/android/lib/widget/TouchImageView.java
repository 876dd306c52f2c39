/*
 * Drives an ImageView's image matrix from touch. fit resets zoom and scales the drawable to fit,
 * centred, on every new drawable and size change. zoomBy and the scroll handler change the matrix,
 * and constrain then shifts it so the image leaves no gap it need not. zoom holds the scale on top
 * of the fitted one, which double tap and the intercept check read.
 */
package ch.abacus.android.lib.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view the user zooms with two fingers (up to 5 times), pans with one, and resets or
 * zooms in twice by double tapping. The image starts fitted to the view.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 5f;

    /**
     * One matrix, changed in place and passed to setImageMatrix after every change; the fitted
     * scale lives in it.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Zoom relative to the fitted image, kept between 1 and MAX_ZOOM by zoomBy.
     */
    private float zoom = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY point from the new touch position back to the old one,
                // so negating them moves the image with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                constrain();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed in, a double tap goes back to the fitted view; at the fitted size it
                // doubles the zoom around the tapped point.
                if (zoom > 1f) {
                    fit();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public float getZoom() {
        return zoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        if (matrix == null) {
            // Called by the super constructor, before the fields are set.
            return;
        }
        final Drawable drawable = getDrawable();
        zoom = 1f;
        matrix.reset();
        // Without a drawable, before layout, or for a drawable with no intrinsic size, the matrix
        // stays the identity.
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The requested factor is cut so zoom stays within 1 to MAX_ZOOM: at zoom 4 a pinch factor
        // of 2 asks for 8, the target becomes 5 and the factor applied is 1.25.
        final float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        factor = target / zoom;
        zoom = target;
        matrix.postScale(factor, factor, focusX, focusY);
        constrain();
    }

    /**
     * Keeps the image covering the view where it is larger, and centred where it is smaller.
     */
    private void constrain() {
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        final RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        float dx = 0;
        float dy = 0;
        // An image narrower than the view is centred; a wider one has an edge pulled back if it
        // came inside the view. A 300 px wide image in a 400 px view with left 20 gets dx = 50 -
        // 20 = 30.
        if (bounds.width() <= getWidth()) {
            dx = (getWidth() - bounds.width()) / 2 - bounds.left;
        } else if (bounds.left > 0) {
            dx = -bounds.left;
        } else if (bounds.right < getWidth()) {
            dx = getWidth() - bounds.right;
        }
        if (bounds.height() <= getHeight()) {
            dy = (getHeight() - bounds.height()) / 2 - bounds.top;
        } else if (bounds.top > 0) {
            dy = -bounds.top;
        } else if (bounds.bottom < getHeight()) {
            dy = getHeight() - bounds.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (zoom > 1f) {
            // Once zoomed, a scrolling parent must not take over the pan; at zoom 1 it still may.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Always consumes the event so both detectors see the whole gesture.
        return true;
    }
}
