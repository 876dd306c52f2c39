/*
 * Draws a round dial with one mark at the current state's angle and maps touch positions around
 * its centre to states. A press that moves past the touch slop turns the knob, setting the state
 * under the finger on each move; a press released before that is a click. setState is where states
 * are set and the listener is called, animating the dial over 200 ms when asked. setNumberOfStates
 * alone changes the state without telling the listener.
 */
package ch.abacus.android.lib.timespinner;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A rotary knob with a number of states around its dial (kNumberOfStates, 6 unless set). The user turns it by dragging around
 * its centre; a tap is a click. Every state set, also by code, is reported to the OnStateChanged
 * listener.
 */
public class Knob extends View {

    /**
     * Told the knob's new state.
     */
    public interface OnStateChanged {
        void onState(int state);
    }

    private final Paint dialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Distance in pixels a press must move before it counts as turning; 8 when there is no
     * Context.
     */
    private final int touchSlop;
    /**
     * Kept at least 1 wherever it is set, so the modulo steps never divide by zero.
     */
    private int numberOfStates = 6;
    private int state;
    /**
     * The drawn angle in degrees, 0 at the top and growing clockwise; it lags behind the state
     * while an animation runs.
     */
    private float angle;
    private ValueAnimator animator;
    private OnStateChanged onStateChanged;
    private float downX;
    private float downY;
    private boolean turning;

    public Knob(Context context) {
        this(context, null);
    }

    public Knob(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = context != null ? ViewConfiguration.get(context).getScaledTouchSlop() : 8;
        dialPaint.setColor(0xFFE0E0E0);
        markPaint.setColor(0xFF1E88E5);
        markPaint.setStrokeWidth(8f);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        setClickable(true);
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Knob);
            numberOfStates = Math.max(1, a.getInt(R.styleable.Knob_kNumberOfStates, numberOfStates));
            a.recycle();
        }
    }

    public int getNumberOfStates() {
        return numberOfStates;
    }

    /**
     * Keeps the state within the new number of states without telling the listener: callers set
     * the state that they want next.
     */
    public void setNumberOfStates(int numberOfStates) {
        this.numberOfStates = Math.max(1, numberOfStates);
        // Example: state 5 with a new count of 4 becomes 1, drawn at 90 degrees.
        state %= this.numberOfStates;
        angle = 360f * state / this.numberOfStates;
        invalidate();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        setState(state, false);
    }

    /**
     * Sets the state (taken modulo the number of states) and tells the listener; with animate the
     * dial turns to it.
     */
    public void setState(int state, boolean animate) {
        // The double modulo keeps negative input in range: with 6 states, -1 becomes 5 and 7
        // becomes 1.
        this.state = ((state % numberOfStates) + numberOfStates) % numberOfStates;
        final float target = 360f * this.state / numberOfStates;
        // A running animation is stopped first so that two animators never write angle at once.
        if (animator != null) {
            animator.cancel();
        }
        if (animate) {
            animator = ValueAnimator.ofFloat(angle, target).setDuration(200);
            animator.addUpdateListener(a -> {
                angle = (Float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            angle = target;
            invalidate();
        }
        // Called even when the state is unchanged, and at once, before any animation has finished.
        if (onStateChanged != null) {
            onStateChanged.onState(this.state);
        }
    }

    /**
     * Turns the knob one state further.
     */
    public void increaseValue() {
        setState(state + 1, true);
    }

    public void setOnStateChanged(OnStateChanged onStateChanged) {
        this.onStateChanged = onStateChanged;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float cx = getWidth() / 2f;
        final float cy = getHeight() / 2f;
        // The dial fills 90% of the smaller half-size, and the mark runs from half to 90% of that
        // radius.
        final float radius = Math.min(cx, cy) * 0.9f;
        canvas.drawCircle(cx, cy, radius, dialPaint);
        // Subtracting 90 makes angle 0 point up; because screen y grows downward, angles run
        // clockwise.
        final double rad = Math.toRadians(angle - 90);
        canvas.drawLine(cx + (float) Math.cos(rad) * radius * 0.5f, cy + (float) Math.sin(rad) * radius * 0.5f,
                cx + (float) Math.cos(rad) * radius * 0.9f, cy + (float) Math.sin(rad) * radius * 0.9f, markPaint);
    }

    private int stateAt(float x, float y) {
        // atan2 measures from the right of the centre with y pointing down, and adding 90 moves 0
        // to the top. Example: a touch straight to the right gives 0 + 90 = 90 degrees, and with 6
        // states 90/360*6 = 1.5 rounds to state 2.
        final double degrees = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f)) + 90;
        final double normalised = (degrees + 360) % 360;
        // Rounding gives each state an arc centred on its mark; near the top the result equals the
        // count and the modulo maps it to 0, so with 6 states 350 degrees gives 5.83, rounded to
        // 6, then 0.
        return (int) Math.round(normalised / 360 * numberOfStates) % numberOfStates;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                turning = false;
                // Keeps parents such as scroll containers from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop the press stays a turn until it is released or cancelled.
                if (!turning && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    turning = true;
                }
                if (turning) {
                    final int newState = stateAt(event.getX(), event.getY());
                    // Only a new state calls setState, so the listener is not told again while the
                    // finger stays in one state's arc.
                    if (newState != state) {
                        setState(newState, false);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A press that turned the knob is not also a click.
                if (!turning) {
                    performClick();
                }
                turning = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                turning = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
