/*
 * Draws a help overlay over dashboard tiles: it walks the content view tree and draws a hint next
 * to each view tagged with a DashboardTile whose help text resource is set.
 */
package ch.abacus.android.abaclik2.activity.inbox;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import ch.abacus.android.abaclik2.activity.OverlayRenderer;
import ch.abacus.android.abaclik2.dashboard.DashboardTile;
import ch.abacus.android.lib.overlay.OverlayView;

/**
 * Explains each dashboard tile that has a help text.
 */
public class TileOverlayRenderer extends OverlayRenderer {

    public TileOverlayRenderer(Activity activity, View content) {
        super(activity, content);
    }

    @Override
    public void render(OverlayView view, Canvas canvas) {
        renderTiles(view, canvas, content);
    }

    /**
     * Depth-first walk: a tagged view is handled and its children are not searched, while an
     * untagged ViewGroup is searched child by child.
     */
    private void renderTiles(OverlayView overlay, Canvas canvas, View view) {
        if (view.getTag() instanceof DashboardTile) {
            int help = ((DashboardTile) view.getTag()).getHelpDescription();
            // 0 is not a valid resource id, so a tile with help description 0 gets no hint.
            if (help != 0) {
                drawHint(overlay, canvas, activity.getText(help), view);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                renderTiles(overlay, canvas, group.getChildAt(i));
            }
        }
    }
}
