/*
 * Binds an ItemGroupViewHolder to its header row views. The constructor finds the checkbox and
 * three text views under the source view, stores them in the holder's fields, and forwards
 * checkbox changes and header clicks to the holder's methods. unbind undoes this once, clearing
 * the fields and detaching both listeners.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class ItemListAdapter$ItemGroupViewHolder_ViewBinding implements Unbinder {
  private ItemListAdapter.ItemGroupViewHolder target;

  private View view7f0a04ab;

  private View view7f0a03ef;

  public ItemListAdapter$ItemGroupViewHolder_ViewBinding(final ItemListAdapter.ItemGroupViewHolder target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.multiselect_checkbox, "field 'multiselectCheckbox' and method 'onMultiselectCheckboxCheckedChanged'");
    target.multiselectCheckbox = Utils.castView(view, R.id.multiselect_checkbox, "field 'multiselectCheckbox'", CheckBox.class);
    // Kept so unbind can remove the checked-change listener from this same view later.
    view7f0a04ab = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onMultiselectCheckboxCheckedChanged(checked);
      }
    });
    target.labelText = Utils.findRequiredViewAsType(source, R.id.label_text, "field 'labelText'", TextView.class);
    target.amountText = Utils.findRequiredViewAsType(source, R.id.amount_text, "field 'amountText'", TextView.class);
    target.unitText = Utils.findRequiredViewAsType(source, R.id.unit_text, "field 'unitText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.item_header, "method 'onItemViewClicked'");
    view7f0a03ef = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so one tap reaches
    // onItemViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onItemViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ItemListAdapter.ItemGroupViewHolder target = this.target;
    // A second unbind finds target already null and throws, so the bindings are released exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are cleared first; the views stay reachable through view7f0a04ab and view7f0a03ef
    // until their listeners are detached below.
    target.multiselectCheckbox = null;
    target.labelText = null;
    target.amountText = null;
    target.unitText = null;

    ((CompoundButton) view7f0a04ab).setOnCheckedChangeListener(null);
    view7f0a04ab = null;
    view7f0a03ef.setOnClickListener(null);
    view7f0a03ef = null;
  }
}
