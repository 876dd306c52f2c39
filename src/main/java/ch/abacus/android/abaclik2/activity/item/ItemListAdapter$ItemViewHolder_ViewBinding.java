/*
 * Connects the fields of an ItemListAdapter.ItemViewHolder to the views of one inflated row. The
 * constructor looks up every view by id in source and stores it in the holder, and unbind sets all
 * those fields back to null. The binding keeps its target until unbind, which may run only once; a
 * second call throws.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

/**
 * Binds ItemViewHolder's views by id.
 */
public class ItemListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private ItemListAdapter.ItemViewHolder target;

  @UiThread
  public ItemListAdapter$ItemViewHolder_ViewBinding(ItemListAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing from source or the view has another type,
    // so the row layout must contain every one of these ids.
    target.slider = Utils.findRequiredViewAsType(source, R.id.slider, "field 'slider'", LayerSliderLayout.class);
    target.multiselectCheckbox = Utils.findRequiredViewAsType(source, R.id.multiselect_checkbox, "field 'multiselectCheckbox'", CheckBox.class);
    // Holds the three row views in the order 1, 2, 3. arrayFilteringNull drops null entries, but
    // required lookups never return null, so the array always has three entries.
    target.rows = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.itemRow1, "field 'rows'", View.class), 
        Utils.findRequiredViewAsType(source, R.id.itemRow2, "field 'rows'", View.class), 
        Utils.findRequiredViewAsType(source, R.id.itemRow3, "field 'rows'", View.class));
    // Holds the three labels in the same 1, 2, 3 order as rows, so labels[i] and rows[i] come from
    // ids with the same suffix.
    target.labels = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.itemLabel1, "field 'labels'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.itemLabel2, "field 'labels'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.itemLabel3, "field 'labels'", TextView.class));
    target.rangeText = Utils.findRequiredViewAsType(source, R.id.range_text, "field 'rangeText'", TextView.class);
    target.unitText = Utils.findRequiredViewAsType(source, R.id.unit_text, "field 'unitText'", TextView.class);
    target.valueText = Utils.findRequiredViewAsType(source, R.id.value_text, "field 'valueText'", TextView.class);
    // Looked up as a plain View, with no type check.
    target.rangeIcon = Utils.findRequiredView(source, R.id.range_icon, "field 'rangeIcon'");
    target.collapsibleMessageList = Utils.findRequiredViewAsType(source, R.id.collapsibleMessageList, "field 'collapsibleMessageList'", ViewGroup.class);
    target.accountText = Utils.findRequiredViewAsType(source, R.id.account_text, "field 'accountText'", TextView.class);
    target.unflagButton = Utils.findRequiredViewAsType(source, R.id.button_unflag, "field 'unflagButton'", IconButton.class);
    target.syncButton = Utils.findRequiredViewAsType(source, R.id.button_sync, "field 'syncButton'", IconButton.class);
    target.mailButton = Utils.findRequiredViewAsType(source, R.id.button_mail, "field 'mailButton'", IconButton.class);
    target.deleteButton = Utils.findRequiredViewAsType(source, R.id.button_delete, "field 'deleteButton'", IconButton.class);
    target.undeleteButton = Utils.findRequiredViewAsType(source, R.id.button_undelete, "field 'undeleteButton'", IconButton.class);
    target.purgeButton = Utils.findRequiredViewAsType(source, R.id.button_purge, "field 'purgeButton'", IconButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local variable so the field can be cleared before the holder's fields are.
    ItemListAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each reference means the holder no longer keeps the row's views reachable after
    // unbind.
    target.slider = null;
    target.multiselectCheckbox = null;
    target.rows = null;
    target.labels = null;
    target.rangeText = null;
    target.unitText = null;
    target.valueText = null;
    target.rangeIcon = null;
    target.collapsibleMessageList = null;
    target.accountText = null;
    target.unflagButton = null;
    target.syncButton = null;
    target.mailButton = null;
    target.deleteButton = null;
    target.undeleteButton = null;
    target.purgeButton = null;
  }
}
