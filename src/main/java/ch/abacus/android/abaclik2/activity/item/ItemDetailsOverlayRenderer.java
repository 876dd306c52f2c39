/*
 * Draws one hint text over a group of views of the content. setGroup picks the string and the view
 * ids, and render looks those ids up again on every draw, so views that appear after setGroup are
 * still found.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

import ch.abacus.android.abaclik2.activity.OverlayRenderer;
import ch.abacus.android.lib.overlay.OverlayView;

/**
 * Explains a group of inputs of an item form with one text.
 */
public class ItemDetailsOverlayRenderer extends OverlayRenderer {

    @StringRes
    private int text;
    /**
     * Empty until setGroup is called, so render then passes no views.
     */
    private int[] viewIds = new int[0];

    public ItemDetailsOverlayRenderer(Activity activity, View content) {
        super(activity, content);
    }

    public void setGroup(@StringRes int text, @IdRes int[] viewIds) {
        this.text = text;
        this.viewIds = viewIds;
    }

    @Override
    public void render(OverlayView view, Canvas canvas) {
        View[] views = new View[viewIds.length];
        for (int i = 0; i < viewIds.length; i++) {
            views[i] = content.findViewById(viewIds[i]);
        }
        // A text id of 0 means no text, so null goes to drawHint. Ids that the content does not
        // contain give null array entries.
        drawHint(view, canvas, text != 0 ? activity.getText(text) : null, views);
    }
}
