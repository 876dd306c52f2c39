/*
 * Connects the header and details text views of one summary group row to the fields of
 * ItemSummaryListAdapter.ItemGroupViewHolder. unbind clears them again and may run only once.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;

/**
 * Binds ItemGroupViewHolder's views by id.
 */
public class ItemSummaryListAdapter$ItemGroupViewHolder_ViewBinding implements Unbinder {
  private ItemSummaryListAdapter.ItemGroupViewHolder target;

  @UiThread
  public ItemSummaryListAdapter$ItemGroupViewHolder_ViewBinding(ItemSummaryListAdapter.ItemGroupViewHolder target, View source) {
    this.target = target;

    // The header is looked up under the label_text id. A missing id, or a view that is not a
    // TextView, throws.
    target.headerText = Utils.findRequiredViewAsType(source, R.id.label_text, "field 'headerText'", TextView.class);
    target.detailsText = Utils.findRequiredViewAsType(source, R.id.details_text, "field 'detailsText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemSummaryListAdapter.ItemGroupViewHolder target = this.target;
    // A second unbind fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerText = null;
    target.detailsText = null;
  }
}
