/*
 * Lays out tiles supplied by a DashboardAdapter as a grid of square cells inside a scroll view,
 * and lets the user rearrange them by long-press dragging. setAdapter reads the grid size and
 * spacing from the adapter and builds one child per occupied cell. onMeasure derives the cell size
 * from the width, and onLayout places each child at the cell the adapter reports for it. A long
 * click on a mutable layout starts a drag, moves push the occupant of the hovered cell to the
 * nearest free cell, and release records the drop cell with the adapter and rebuilds all children.
 */
package ch.abacus.android.abaclik2.dashboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import ch.abacus.android.abaclik2.display.DisplayPrefs;
import ch.abacus.android.abaclik2.widget.StickyScrollViewContent;

import java.util.HashSet;
import java.util.Set;

/**
 * The dashboard's scrollable content. Asks the {@link DashboardAdapter} to
 * provide the views. Manages the drag and drop logic of the dashboard's views.
 */
public class DashboardGrid extends ViewGroup implements StickyScrollViewContent {
    private int columnCount;
    /**
     * Set by onMeasure; rowHeight gets the same value, so cells are square.
     */
    private int columnWidth;
    /**
     * Kept on both sides of a tile inside its cell, so a tile is two spacings narrower than the
     * cell.
     */
    private int columnSpacing;

    private DashboardAdapter adapter;
    private AnimatorSet dragAnimator;
    /**
     * Non-null from the long click until the drop animation ends, and skipped by measuring, layout
     * and cell lookup meanwhile.
     */
    private View dragView;

    private int inset;
    /**
     * Size from the height measure spec, which limitY uses as the visible page height.
     */
    private int pageHeight;
    private int rowCount;
    private int rowHeight;
    private int rowSpacing;

    public DashboardGrid(Context context) {
        super(context);

        // Coordinates are clamped before dispatch, so a drag past the edge still maps to a valid
        // cell; move and release are consumed, other actions are not.
        setOnTouchListener((v, ev) -> {
            int x = limitX(ev);
            int y = limitY(ev);

            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE -> {
                    continueDragging(x, y);
                    return true;
                }
                case MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    stopDragging(x, y);
                    return true;
                }
            }

            return false;
        });
    }

    /**
     * Returns the column for the given x coordinate.
     */
    public int determineColumn(int x) {
        // Integer division floors, e.g. with 510-pixel cells an x of 700 gives column 1.
        return x / columnWidth;
    }

    /**
     * Returns the x coordinate for the left border of the given column.
     */
    public int determineColumnPosition(int column) {
        return column * columnWidth + inset;
    }

    /**
     * Makes space at the column and row under the given coordinate and centers
     * the dragged view on it.
     */
    private void continueDragging(int x, int y) {
        if (dragView == null) {
            return;
        }

        makeSpace(determineColumn(x), determineRow(y));

        // Centers the tile on the pointer; onLayout skips the dragged view, so a relayout does not
        // reset this position.
        dragView.setX(x - dragView.getWidth() / 2);
        dragView.setY(y - dragView.getHeight() / 2);
    }

    /**
     * Returns the row for the given y coordinate.
     */
    public int determineRow(int y) {
        return y / rowHeight;
    }

    /**
     * Returns the y coordinate for the upper border of the given row.
     */
    public int determineRowPosition(int row, boolean inset) {
        return row * rowHeight + (inset ? this.inset : 0);
    }

    /**
     * Finds an empty coordinate close to (column, row) and returns it.
     */
    private int[] findSpace(int column, int row) {
        // Scans each cell column by column and keeps the empty one with the smallest squared
        // distance; the strict comparison keeps the first of equally near cells, and null is
        // returned when no cell is empty.
        int[] space = null;
        double distance = Double.MAX_VALUE;

        for (int x = 0; x < columnCount; x++) {
            for (int y = 0; y < rowCount; y++) {
                int[] coordinate = {x, y};

                if (findView(coordinate[0], coordinate[1]) != null) {
                    continue;
                }

                int dx = column - coordinate[0];
                int dy = row - coordinate[1];
                // For target (0,1), a free cell (1,1) scores 1 and a free (0,3) scores 4, so (1,1)
                // wins.
                double currentDistance = dx * dx + dy * dy;

                if (currentDistance < distance) {
                    space = coordinate;
                    distance = currentDistance;
                }
            }
        }

        return space;
    }

    /**
     * Finds the view at the given coordinate and returns it.
     */
    private View findView(int column, int row) {
        // Matches the adapter's recorded coordinate rather than pixel position, and ignores the
        // dragged view, so the cell it left counts as empty and can take a displaced tile.
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View view = getChildAt(i);

            if (view == dragView) {
                continue;
            }

            int[] coordinate = adapter.locate(view);
            if (coordinate[0] == column && coordinate[1] == row) {
                return view;
            }
        }

        return null;
    }

    @Override
    public Set<View> getStickyViews() {
        // The set is empty when no drag is running.
        Set<View> views = new HashSet<>();

        if (dragView != null) {
            views.add(dragView);
        }

        return views;
    }

    /**
     * Restricts the given event's x coordinate to the grid's visible area then
     * returns it.
     */
    private int limitX(MotionEvent ev) {
        int x = (int) ev.getX();

        x = Math.max(x, 0); // lower bound
        // Keeps determineColumn below columnCount: two 510-pixel columns cap x at 1019, which is
        // column 1.
        x = Math.min(x, columnCount * columnWidth - 1); // upper bound

        return x;
    }

    /**
     * Restricts the given event's y coordinate to the grid's visible area then
     * returns it.
     */
    private int limitY(MotionEvent ev) {
        // The parent is cast to Dashboard, so this grid must sit directly inside one.
        ScrollView parent = (Dashboard) getParent();
        int y = (int) ev.getY();

        y = Math.max(y, parent.getScrollY()); // lower bound
        // Limits y to the rows scrolled into view: with scrollY 600 and pageHeight 1800, y stays
        // within 600 to 2399.
        y = Math.min(y, parent.getScrollY() + pageHeight - 1); // upper bound

        return y;
    }

    /**
     * Moves the view at the given coordinate to the nearest empty coordinate.
     */
    private void makeSpace(int column, int row) {
        // Nothing moves when the hovered cell is empty or holds only the dragged view.
        View view = findView(column, row);

        if (view == null) {
            return;
        }

        int[] space = findSpace(column, row);

        if (space == null) {
            space = findSpace(column, row);
        }

        view.clearAnimation();

        // The displaced tile glides to its new cell by the same pixel formula as onLayout, while
        // the adapter records the cell at once, so later lookups already see it there.
        view.animate()
                .x(determineColumnPosition(space[0]) + columnSpacing)
                .y(determineRowPosition(space[1], true) + rowSpacing)
                .setDuration(400L)
                .setStartDelay(0)
                .start();

        adapter.move(view, space[0], space[1]);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Outside a drag, children get events as usual; during a drag every event is intercepted,
        // so the grid itself handles the moves.
        if (dragView == null) {
            return false;
        }

        int action = ev.getAction();

        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            stopDragging(limitX(ev), limitY(ev));
        }

        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View view = getChildAt(i);

            // Skip the view being dragged
            if (view == dragView) {
                continue;
            }

            // Reset the view so it is locatable
            view.setTranslationX(0);
            view.setTranslationY(0);

            // Move the view into the computed location
            int[] coordinate = adapter.locate(view);
            // Each box is inset by the spacing on every side: column 1 with 510-pixel cells, inset
            // 30 and spacing 10 spans 550 to 1040.
            int ll = determineColumnPosition(coordinate[0]);
            int tt = determineRowPosition(coordinate[1], true);
            int rr = ll + columnWidth - columnSpacing;
            int bb = tt + rowHeight - rowSpacing;
            ll += columnSpacing;
            tt += rowSpacing;

            view.layout(ll, tt, rr, bb);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        pageHeight = MeasureSpec.getSize(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        width -= inset * 2;

        // A width of 1080 with inset 30 and two columns gives 510-pixel cells.
        columnWidth = width / columnCount;
        rowHeight = width / columnCount;
        int height = inset * 2 + rowCount * rowHeight;

        // With three rows that is 60 + 1530 = 1590, raised to the page height when shorter.
        height = Math.max(pageHeight, height); // constrain minimum height

        setMeasuredDimension(
                width + inset * 2,
                height);

        for (int i = 0, count = getChildCount(); i < count; i++) {
            View view = getChildAt(i);

            // Skip the view being dragged
            if (view == dragView) {
                continue;
            }

            // Sized to exactly the box onLayout assigns.
            int widthSpec = MeasureSpec.makeMeasureSpec(
                    columnWidth - columnSpacing * 2,
                    MeasureSpec.EXACTLY);

            int heightSpec = MeasureSpec.makeMeasureSpec(
                    rowHeight - rowSpacing * 2,
                    MeasureSpec.EXACTLY);

            measureChild(view, widthSpec, heightSpec);
        }
    }

    /**
     * Refreshes all tile views.
     */
    public void refresh() {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View view = getChildAt(i);
            adapter.refresh(view);
        }
    }

    /**
     * Refreshes the timers of all tile views.
     */
    public void refreshTimer() {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View view = getChildAt(i);
            adapter.refreshTimer(view);
        }
    }

    /**
     * Asks the given adapter to provide views for each dashboard coordinate.
     */
    public void setAdapter(DashboardAdapter adapter, boolean fadeIn) {
        // Also the rebuild step after each drop, since it replaces every child.
        this.adapter = adapter;

        columnCount = adapter.getColumnCount();
        columnSpacing = adapter.getColumnSpacing();
        inset = adapter.getInset();
        rowCount = adapter.getRowCount();
        rowSpacing = adapter.getRowSpacing();

        removeAllViews();

        for (int x = 0; x < columnCount; x++) {
            for (int y = 0; y < rowCount; y++) {
                // Cells are visited column by column; a null from the adapter leaves the cell
                // empty.
                View view = adapter.map(this, x, y);

                if (view == null) {
                    continue;
                }

                view.setOnLongClickListener(v -> {
                    // Returning false when the layout is immutable leaves the long click
                    // unconsumed.
                    boolean longClicked = adapter.isMutable();

                    if (longClicked) {
                        startDragging(v);
                    }

                    return longClicked;
                });

                if (fadeIn) {
                    view.setAlpha(0);

                    // Staggers the fade by 100 ms per column and 200 ms per row, e.g. tile (1, 2)
                    // starts after 500 ms; the animator starts by itself on the next frame.
                    view.animate()
                            .alpha(1)
                            .setDuration(500L)
                            .setStartDelay(x * 100 + y * 200);
                }

                addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Enlarges and elevates the view to be dragged in order to drag it around.
     */
    private void startDragging(View view) {
        // A long click during a drag or its drop animation is ignored.
        if (dragView != null) {
            return;
        }

        // Stops the scroll view from turning the gesture into a scroll while the tile follows the
        // finger.
        getParent().requestDisallowInterceptTouchEvent(true);

        dragView = view;

        if (dragAnimator != null) {
            dragAnimator.cancel();
        }

        dragAnimator = new AnimatorSet();
        dragAnimator.play(ObjectAnimator.ofFloat(dragView, View.SCALE_X, 1.1F))
                .with(ObjectAnimator.ofFloat(dragView, View.SCALE_Y, 1.1F))
                .with(ObjectAnimator.ofFloat(dragView, View.Z, DashboardConstants.DRAG_ELEVATION));
        dragAnimator.setDuration(400L).start();
    }

    /**
     * Calls setAdapter to rebuild the views after moving the dragged view onto
     * its final location.
     */
    private void stopDragging(int x, int y) {
        if (dragView == null) {
            return;
        }

        getParent().requestDisallowInterceptTouchEvent(false);

        int column = determineColumn(x);
        int row = determineRow(y);

        // The drop cell's occupant is pushed to the nearest free cell before the dragged tile is
        // recorded there.
        makeSpace(column, row);

        adapter.move(dragView, column, row);

        if (dragAnimator != null) {
            dragAnimator.cancel();
        }

        dragAnimator = new AnimatorSet();
        x = determineColumnPosition(column) + columnSpacing;
        y = determineRowPosition(row, true) + rowSpacing;
        dragAnimator.play(ObjectAnimator.ofFloat(dragView, View.SCALE_X, 1))
                .with(ObjectAnimator.ofFloat(dragView, View.SCALE_Y, 1))
                .with(ObjectAnimator.ofFloat(dragView, View.X, x))
                .with(ObjectAnimator.ofFloat(dragView, View.Y, y))
                .with(ObjectAnimator.ofFloat(dragView, View.Z, 0));
        dragAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing dragView only here keeps new drags out until the rebuild, which
                // recreates every child without fading.
                dragView = null;
                setAdapter(adapter, false);
            }
        });
        dragAnimator.setDuration(400L).start();
    }

    public void refreshPreferences(DisplayPrefs displayPrefs) {
        // Flags are read once and passed to the adapter for every child.
        boolean showTimesheetTimer = displayPrefs.showTimesheetTimer();
        boolean showInOutScanner = displayPrefs.showInOutScanner();
        boolean showInOutTimer = displayPrefs.showInOutTimer();

        for (int i = 0, count = getChildCount(); i < count; i++) {
            View view = getChildAt(i);
            adapter.refreshPreferences(view, showTimesheetTimer, showInOutScanner, showInOutTimer);
        }
    }
}
