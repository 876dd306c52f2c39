/*
 * Acts both as a nested scrolling parent, as a CoordinatorLayout, and as a nested scrolling child
 * through a NestedScrollingChildHelper. Scroll callbacks from its children are passed on. A start
 * asks both the outer parent and this layout's behaviours. A pre-scroll lets the outer parent
 * consume first and gives the behaviours what is left. Scroll and stop events go to the behaviours
 * and then upward. The child-side methods all delegate to the helper.
 */
package ch.abacus.android.abaclik2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.NestedScrollingChild2;
import androidx.core.view.NestedScrollingChildHelper;

/**
 * A CoordinatorLayout that can itself sit in a nested scrolling parent (e.g. another
 * CoordinatorLayout or a NestedScrollView): nested scrolls of its children are passed on to the
 * parent as well as to its own behaviours.
 */
public class NestedScrollCoordinatorLayout extends CoordinatorLayout implements NestedScrollingChild2 {

    /**
     * Field initialisers run only after the superclass constructor, so a setNestedScrollingEnabled
     * call made during super(...) sees this still null.
     */
    private final NestedScrollingChildHelper helper = new NestedScrollingChildHelper(this);

    public NestedScrollCoordinatorLayout(@NonNull Context context) {
        this(context, null);
    }

    public NestedScrollCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Enables nested scrolling now that the helper exists.
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        // Both this layout's behaviours and the parent may take part.
        boolean parent = startNestedScroll(axes, type);
        boolean self = super.onStartNestedScroll(child, target, axes, type);
        // Both calls have already run, so neither side is skipped, and the scroll goes ahead if
        // either accepts it.
        return parent || self;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        int[] parentConsumed = new int[2];
        // The outer parent takes its share first, and the behaviours get only the remainder; with
        // dy 30, a parent taking 10 and behaviours taking 5, the child is told 15 was consumed.
        dispatchNestedPreScroll(dx, dy, parentConsumed, null, type);
        int[] selfConsumed = new int[2];
        super.onNestedPreScroll(target, dx - parentConsumed[0], dy - parentConsumed[1], selfConsumed, type);
        consumed[0] = parentConsumed[0] + selfConsumed[0];
        consumed[1] = parentConsumed[1] + selfConsumed[1];
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // The parent receives the same consumed and unconsumed amounts that the child reported.
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null, type);
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
        super.onStopNestedScroll(target, type);
        // Ends the helper's nested scroll with the outer parent after this layout's own behaviours
        // have stopped.
        stopNestedScroll(type);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // Skips the call made while the superclass constructor runs, before the helper is
        // assigned.
        if (helper != null)
            helper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return helper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes, int type) {
        return helper.startNestedScroll(axes, type);
    }

    @Override
    public void stopNestedScroll(int type) {
        helper.stopNestedScroll(type);
    }

    @Override
    public boolean hasNestedScrollingParent(int type) {
        return helper.hasNestedScrollingParent(type);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow, int type) {
        return helper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, @Nullable int[] consumed, @Nullable int[] offsetInWindow, int type) {
        return helper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
    }

    @Override
    public void onDetachedFromWindow() {
        // Lets the helper end any nested scroll with the parent that is still running before the
        // view leaves the window.
        helper.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }
}
