package ch.abacus.android.abaclik2.widget;

import android.view.View;

import java.util.Set;

/**
 * Content of a scroll view whose views are to stay in place on screen while the content scrolls.
 */
public interface StickyScrollViewContent {
    /**
     * The child views that currently stay in place.
     */
    Set<View> getStickyViews();
}
