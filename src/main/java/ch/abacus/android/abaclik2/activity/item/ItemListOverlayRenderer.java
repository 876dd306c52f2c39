/*
 * Draws two intro hints over the item list screen: one on the list's first laid-out row and one on
 * the add button. Both views are looked up in the content on every draw.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.OverlayRenderer;
import ch.abacus.android.lib.overlay.OverlayView;

/**
 * Explains the first entry of the item list (swipe for actions) and the add button.
 */
public class ItemListOverlayRenderer extends OverlayRenderer {

    public ItemListOverlayRenderer(Activity activity, View content) {
        super(activity, content);
    }

    @Override
    public void render(OverlayView view, Canvas canvas) {
        RecyclerView list = content.findViewById(R.id.content_list);
        // Skipped while the list is missing or has no rows. getChildAt(0) is the topmost laid-out
        // row, which after scrolling need not be the first item.
        if (list != null && list.getChildCount() > 0) {
            drawHint(view, canvas, activity.getText(R.string.intro_overlay_item_list_row), list.getChildAt(0));
        }
        View fab = content.findViewById(R.id.fab);
        // There is no add-button hint when the content has no view with that id.
        if (fab != null) {
            drawHint(view, canvas, activity.getText(R.string.intro_overlay_item_list_add), fab);
        }
    }
}
