package ch.abacus.android.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A row whose top layer (its last child) the user slides aside to reveal the actions in the
 * layers below it. The row opens as far as the visible actions reach and snaps open or closed
 * when released. Without visible actions it does not slide.
 */
public class LayerSliderLayout extends FrameLayout {
    private final int touchSlop;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean dragging;

    public LayerSliderLayout(Context context) {
        this(context, null);
    }

    public LayerSliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View topLayer() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    /**
     * How far the top layer slides: the extent of the visible actions below it.
     */
    private int openDistance() {
        int left = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        for (int i = 0; i < getChildCount() - 1; i++) {
            final View layer = getChildAt(i);
            if (layer.getVisibility() != VISIBLE) {
                continue;
            }
            if (layer instanceof ViewGroup) {
                final ViewGroup group = (ViewGroup) layer;
                for (int j = 0; j < group.getChildCount(); j++) {
                    final View action = group.getChildAt(j);
                    if (action.getVisibility() == VISIBLE) {
                        left = Math.min(left, layer.getLeft() + action.getLeft());
                        right = Math.max(right, layer.getLeft() + action.getRight());
                    }
                }
            } else {
                left = Math.min(left, layer.getLeft());
                right = Math.max(right, layer.getRight());
            }
        }
        return right > left ? right - left : 0;
    }

    private float direction() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL ? 1f : -1f;
    }

    /**
     * Shows or hides one of the actions; the row closes when it has none left.
     */
    public void toggleChild(View child, boolean visible) {
        child.setVisibility(visible ? VISIBLE : GONE);
        if (!visible && openDistance() == 0) {
            reset();
        }
    }

    public boolean isOpen() {
        final View top = topLayer();
        return top != null && top.getTranslationX() != 0f;
    }

    /**
     * Slides the top layer back.
     */
    public void close() {
        final View top = topLayer();
        if (top != null) {
            top.animate().translationX(0f).setDuration(150).start();
        }
    }

    /**
     * Puts the top layer back at once.
     */
    public void reset() {
        final View top = topLayer();
        if (top != null) {
            top.animate().cancel();
            top.setTranslationX(0f);
        }
        dragging = false;
    }

    private boolean startsDrag(MotionEvent ev) {
        final float dx = ev.getX() - downX;
        final float dy = ev.getY() - downY;
        return isEnabled() && topLayer() != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && openDistance() > 0;
    }

    private void begin(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        final View top = topLayer();
        startTranslation = top != null ? top.getTranslationX() : 0f;
        dragging = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                begin(ev);
                break;
            case MotionEvent.ACTION_MOVE:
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
                begin(ev);
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(ev)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    final MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    final float distance = openDistance();
                    final float moved = (startTranslation + ev.getX() - downX) * direction();
                    topLayer().setTranslationX(Math.max(0f, Math.min(distance, moved)) * direction());
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    final View top = topLayer();
                    final float distance = openDistance();
                    final boolean open = Math.abs(top.getTranslationX()) > distance / 2;
                    top.animate().translationX(open ? distance * direction() : 0f).setDuration(150).start();
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }
}
