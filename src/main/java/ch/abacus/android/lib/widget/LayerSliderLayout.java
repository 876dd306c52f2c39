/*
 * Lays out and slides a two-layer row. onMeasure and onLayout split children with isAction:
 * content is stacked inside the padding, and actions are lined up from the end edge. The slide
 * state is the single offset field, set only through applyOffset, which translates the content and
 * redraws; dispatchDraw paints the actions first, then an opaque background and the content over
 * them. Touch handling records the down point, takes over once a horizontal move passes the touch
 * slop, and on release snaps open or animates closed.
 */
package ch.abacus.android.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

/**
 * A row with two layers. Its action children (icon buttons and buttons) lie side by side at the
 * end of the row, below the content layer formed by all other children, which are stacked top to
 * bottom. The user slides the content aside to reveal the visible actions; released, it snaps
 * open or closed. Without visible actions the row does not slide.
 */
public class LayerSliderLayout extends ViewGroup {
    private final int touchSlop;
    /**
     * Theme colorBackground, white if the theme has none; painted under the content so the actions
     * do not show through it.
     */
    private final Paint contentBackground = new Paint();
    /**
     * How far in pixels the content is slid towards the start side; 0 means closed, and
     * applyOffset keeps it from going negative.
     */
    private float offset;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean dragging;
    /**
     * The running close animation, cancelled whenever a drag, reset or new close takes over so
     * that offset has one writer.
     */
    private android.animation.ValueAnimator closeAnimator;

    public LayerSliderLayout(Context context) {
        this(context, null);
    }

    public LayerSliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        final TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        contentBackground.setColor(a.getColor(0, 0xFFFFFFFF));
        a.recycle();
        setWillNotDraw(false);
    }

    private static boolean isAction(View child) {
        // Only these widget types form the action layer; any other view, clickable or not, is
        // content.
        return child instanceof IconButton || child instanceof Button || child instanceof ImageButton;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentHeight = 0;
        int actionHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (isAction(child)) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                actionHeight = Math.max(actionHeight, child.getMeasuredHeight());
            } else {
                // Content gets exactly the inner width and adds its height because it stacks;
                // actions above take their own width and only the tallest counts.
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                contentHeight += child.getMeasuredHeight();
            }
        }
        final int height = Math.max(contentHeight, actionHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int top = getPaddingTop();
        // actionEdge starts at the end edge (right in LTR, left in RTL) and moves towards the
        // start by each action's width, so the first action child sits at the very end.
        int actionEdge = rtl ? 0 : r - l;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (isAction(child)) {
                final int w = child.getMeasuredWidth();
                // Centred in the whole row with the padding ignored: a 48 px action in a 72 px row
                // gets y = 12.
                final int y = (b - t - child.getMeasuredHeight()) / 2;
                if (rtl) {
                    child.layout(actionEdge, y, actionEdge + w, y + child.getMeasuredHeight());
                    actionEdge += w;
                } else {
                    child.layout(actionEdge - w, y, actionEdge, y + child.getMeasuredHeight());
                    actionEdge -= w;
                }
            } else {
                child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                top += child.getMeasuredHeight();
            }
        }
        // Re-applies the translation after layout and shrinks an open offset if the visible
        // actions became narrower.
        applyOffset(Math.min(offset, openDistance()));
    }

    /**
     * How far the content slides: the width of the visible actions.
     */
    private int openDistance() {
        int distance = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (isAction(child) && child.getVisibility() == VISIBLE) {
                // Before the first layout getWidth is 0, so the measured width is used; INVISIBLE
                // actions keep their place in layout but add nothing here.
                distance += child.getWidth() > 0 ? child.getWidth() : child.getMeasuredWidth();
            }
        }
        return distance;
    }

    private void applyOffset(float offset) {
        this.offset = Math.max(0f, offset);
        // The content moves towards the start side, left in LTR and right in RTL, uncovering the
        // actions at the end.
        final float translation = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? this.offset : -this.offset;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (!isAction(child)) {
                child.setTranslationX(translation);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final long time = getDrawingTime();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // Actions go first so the background and content painted afterwards cover them
            // wherever the content has not slid aside.
            if (isAction(child) && child.getVisibility() == VISIBLE) {
                drawChild(canvas, child, time);
            }
        }
        final float translation = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? offset : -offset;
        // An opaque full-size rect moved with the content hides the actions below it; with offset
        // 30 in LTR it spans from -30 to width - 30, leaving the last 30 px visible.
        canvas.drawRect(translation, 0, getWidth() + translation, getHeight(), contentBackground);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (!isAction(child) && child.getVisibility() == VISIBLE) {
                drawChild(canvas, child, time);
            }
        }
    }

    /**
     * Shows or hides one of the actions; the row closes when it has none left.
     */
    public void toggleChild(View child, boolean visible) {
        child.setVisibility(visible ? VISIBLE : GONE);
        // With no visible action left the row snaps shut at once, without animating.
        if (openDistance() == 0) {
            reset();
        }
    }

    public boolean isOpen() {
        return offset > 0f;
    }

    /**
     * Slides the content back.
     */
    public void close() {
        cancelClose();
        final float from = offset;
        animate().cancel();
        final android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofFloat(from, 0f).setDuration(150);
        animator.addUpdateListener(animation -> applyOffset((Float) animation.getAnimatedValue()));
        closeAnimator = animator;
        animator.start();
    }

    private void cancelClose() {
        if (closeAnimator != null) {
            closeAnimator.cancel();
            closeAnimator = null;
        }
    }

    /**
     * Puts the content back at once.
     */
    public void reset() {
        cancelClose();
        // Also ends any drag, so a later ACTION_UP does not snap the row open.
        dragging = false;
        applyOffset(0f);
    }

    private boolean startsDrag(MotionEvent ev) {
        final float dx = ev.getX() - downX;
        final float dy = ev.getY() - downY;
        // A move of 20 px across and 5 down with a slop of 16 starts a drag; 20 across and 25 down
        // does not, nor does any move while disabled or with no visible action.
        return isEnabled() && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && openDistance() > 0;
    }

    private void begin(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        startOffset = offset;
        dragging = false;
    }

    private void drag(MotionEvent ev) {
        // If a close is running, its current animated offset becomes the base that the finger
        // travel is added to.
        if (closeAnimator != null) {
            cancelClose();
            startOffset = offset;
        }
        final float moved = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? ev.getX() - downX : downX - ev.getX();
        // Capped at the action width: with 120 px of actions, startOffset 0 and 150 px moved, the
        // offset stops at 120; moving back past the start is clamped to 0 by applyOffset.
        applyOffset(Math.min(openDistance(), startOffset + moved));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                begin(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a drag starts, the parent is kept from intercepting, and returning true
                // takes the rest of the gesture away from the children.
                if (!dragging && startsDrag(ev)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true keeps the gesture coming here when no child took it; super still
                // sees the down for press and click handling.
                begin(ev);
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(ev)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // A drag starting here sends the view's own press handling a cancel, so the
                    // slide is not also taken as a click.
                    final MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    drag(ev);
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Past half the action width it snaps open, otherwise it animates closed: with
                    // 120 px of actions, a release at 70 opens to 120 and one at 50 closes.
                    if (offset > openDistance() / 2f) {
                        applyOffset(openDistance());
                    } else {
                        close();
                    }
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }
}
