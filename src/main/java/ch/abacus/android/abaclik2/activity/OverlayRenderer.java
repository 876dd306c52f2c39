/*
 * Lets subclasses of this abstract renderer outline views on an OverlayView and put one caption
 * next to them, using white paints sized in dp. Subclasses implement the Renderer callbacks and
 * call drawHint for each hint, using activity and content to find the views.
 */
package ch.abacus.android.abaclik2.activity;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import ch.abacus.android.lib.overlay.OverlayView;
import ch.abacus.android.lib.util.DisplayUtils;

/**
 * Draws help hints on an {@link OverlayView}: an outline around each explained view and its text
 * below it (above it when there is no room below).
 */
public abstract class OverlayRenderer implements OverlayView.Renderer {

    protected final Activity activity;
    protected final View content;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The outline is a 2 dp white stroke and the text is 16 dp white, both converted to pixels
     * once here.
     */
    protected OverlayRenderer(Activity activity, View content) {
        this.activity = activity;
        this.content = content;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(DisplayUtils.dpToPx(2));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DisplayUtils.dpToPx(16));
    }

    /**
     * Outlines the views and writes the text once, next to the first one that is shown.
     */
    protected void drawHint(OverlayView overlay, Canvas canvas, CharSequence text, View... views) {
        // The anchor is the first view with bounds, so views are listed in order of preference. A
        // view whose bounds are null gets neither outline nor text.
        RectF anchor = null;
        for (View view : views) {
            RectF bounds = overlay.getBoundsOf(view);
            if (bounds != null) {
                float radius = DisplayUtils.dpToPx(4);
                canvas.drawRoundRect(bounds, radius, radius, outlinePaint);
                anchor = anchor == null ? bounds : anchor;
            }
        }
        // If none of the views has bounds, only the outlines drawn so far remain and no text is
        // drawn.
        if (anchor == null || text == null) {
            return;
        }
        int margin = (int) DisplayUtils.dpToPx(8);
        // The text is wrapped to the anchor's width, and at least 1 pixel is used so the layout
        // never gets a zero width.
        int width = Math.max(1, (int) anchor.width());
        StaticLayout layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1F, 0F, false);
        float top = anchor.bottom + margin;
        // With margin 8, anchor bottom 900, text height 120 and overlay height 1000: 908 + 120 =
        // 1028 > 1000, so the text moves above, to anchor.top − 8 − 120.
        if (top + layout.getHeight() > overlay.getHeight()) {
            top = anchor.top - margin - layout.getHeight();
        }
        // Save and restore confine the translation to the text, so later drawing on the canvas is
        // not shifted.
        canvas.save();
        canvas.translate(anchor.left, top);
        layout.draw(canvas);
        canvas.restore();
    }
}
