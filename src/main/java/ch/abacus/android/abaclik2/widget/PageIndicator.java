/*
 * Draws one filled circle per page in a horizontal row centered in the view, and leaves only the
 * circle at the current index solid. The colors come from styled attributes read once in the
 * constructor. update stores the count and index and requests a redraw, which onDraw lays out from
 * the view's current size.
 */
package ch.abacus.android.abaclik2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.util.DisplayUtils;

/**
 * Displays a sequence of points at the bottom, and highlights the position that marks the current pager page.
 */
public class PageIndicator extends View {

    private final Paint paintInner = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private int pageIndex;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator);
        try {
            paintInner.setStyle(Paint.Style.FILL);
            paintInner.setColor(a.getColor(R.styleable.PageIndicator_indicatorInnerColor, Color.WHITE));

            paintOuter.setStyle(Paint.Style.FILL);
            paintOuter.setColor(a.getColor(R.styleable.PageIndicator_indicatorOuterColor, Color.BLACK));
        }
        finally {
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Circle centers are one view-height apart, so the row is centered by subtracting
        // (pageCount - 1) heights; e.g. width 200, height 20, 3 pages gives x = 80, then 100 and
        // 120.
        int x = (getWidth() - (pageCount - 1) * getHeight()) / 2;
        int y = getHeight() / 2;
        // Both radii follow the height: with height 20 the outer radius is 6 and the inner one is
        // 1.2 dp smaller, leaving a thin outer-colored ring.
        final int OUTER_CIRCLE_RADIUS = getHeight() * 3 / 10;
        final int INNER_CIRCLE_RADIUS = OUTER_CIRCLE_RADIUS - (int)DisplayUtils.dpToPx(1.2f);

        for (int i = 0; i < pageCount; i++) {
            canvas.drawCircle(x, y, OUTER_CIRCLE_RADIUS, paintOuter);
            // The current page keeps the outer color as a solid dot; an index outside
            // 0..pageCount-1 leaves every circle drawn as a ring.
            if (i != pageIndex) {
                canvas.drawCircle(x, y, INNER_CIRCLE_RADIUS, paintInner);
            }
            x += getHeight();
        }
    }

    public void update(int pageCount, int pageIndex) {
        this.pageCount = pageCount;
        this.pageIndex = pageIndex;

        invalidate();
    }
}
