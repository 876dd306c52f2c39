/*
 * Wires an ItemSummaryListAdapter.ItemViewHolder to its row layout. The constructor looks up the
 * quantity, unit and value text views in the source view and stores them in the holder, and it
 * routes clicks on the row to the holder's onClick through a debouncing listener. unbind undoes
 * all of this and may be called only once.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class ItemSummaryListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private ItemSummaryListAdapter.ItemViewHolder target;

    private View view7f0a0571;

    public ItemSummaryListAdapter$ItemViewHolder_ViewBinding(final ItemSummaryListAdapter.ItemViewHolder target, View source) {
        this.target = target;

        target.quantityText = Utils.findRequiredViewAsType(source, R.id.quantity_text, "field 'quantityText'", TextView.class);
        target.unitText = Utils.findRequiredViewAsType(source, R.id.unit_text, "field 'unitText'", TextView.class);
        target.valueText = Utils.findRequiredViewAsType(source, R.id.value_text, "field 'valueText'", TextView.class);
        view7f0a0571 = Utils.findRequiredView(source, R.id.row, "method 'onClick'");
        view7f0a0571.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        ItemSummaryListAdapter.ItemViewHolder target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.quantityText = null;
        target.unitText = null;
        target.valueText = null;

        // The click listener is removed before the reference is dropped, so the row no longer
        // calls into the released holder.
        view7f0a0571.setOnClickListener(null);
        view7f0a0571 = null;
    }
}
