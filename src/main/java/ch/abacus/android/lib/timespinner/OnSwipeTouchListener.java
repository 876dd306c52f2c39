/*
 * Turns touch events on a view into four-way swipe callbacks: onTouch passes each event to a
 * GestureDetector, whose fling handler picks the dominant axis, checks distance and speed, and
 * calls one of four empty hooks that subclasses override.
 */
package ch.abacus.android.lib.timespinner;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports flings over a view as swipes in one of four directions. Only flings at least 100 pixels
 * long and 100 pixels per second fast count.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouch return true for it, so the view keeps
                // receiving the rest of the gesture and a fling can be detected.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The start event can be null if the detector never saw the down event, so no
                // distance can be measured.
                if (e1 == null) {
                    return false;
                }
                final float dx = e2.getX() - e1.getX();
                final float dy = e2.getY() - e1.getY();
                // The larger displacement decides the axis, e.g. dx=150 and dy=-40 is horizontal;
                // a tie goes to the vertical branch.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        // Screen x grows to the right, so a positive dx is a right swipe.
                        if (dx > 0) onSwipeRight();
                        else onSwipeLeft();
                        return true;
                    }
                } else if (Math.abs(dy) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    // Screen y grows downward, so a positive dy is a swipe toward the bottom.
                    if (dy > 0) onSwipeBottom();
                    else onSwipeTop();
                    return true;
                }
                // A fling that is too short or too slow on its axis is not consumed, e.g. dx=80.
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * The hooks are empty; a subclass overrides only the ones it needs.
     */
    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }
}
