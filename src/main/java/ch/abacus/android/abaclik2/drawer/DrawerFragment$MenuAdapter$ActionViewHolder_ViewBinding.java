/*
 * Wires an ActionViewHolder to its row: the constructor fills the holder's icon and label fields
 * from views found by id and forwards row clicks to the holder's onClick, and unbind undoes both.
 * unbind may run once; a second call throws.
 */
package ch.abacus.android.abaclik2.drawer;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconView;

public class DrawerFragment$MenuAdapter$ActionViewHolder_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which is how a repeated unbind is detected.
   */
  private DrawerFragment.MenuAdapter.ActionViewHolder target;

  private View itemView;

  @UiThread
  public DrawerFragment$MenuAdapter$ActionViewHolder_ViewBinding(
      DrawerFragment.MenuAdapter.ActionViewHolder target, View source) {
    this.target = target;

    View view;
    target.typeIcon = Utils.findRequiredViewAsType(source, R.id.type_icon, "field 'typeIcon'", IconView.class);
    target.labelText = Utils.findRequiredViewAsType(source, R.id.label_text, "field 'labelText'", TextView.class);
    // Kept so unbind can detach the listener; a missing view fails with the quoted description.
    view = Utils.findRequiredView(source, R.id.item_view, "method 'onClick'");
    itemView = view;
    // The debouncing listener drops rapid repeat clicks before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DrawerFragment.MenuAdapter.ActionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.typeIcon = null;
    target.labelText = null;

    itemView.setOnClickListener(null);
    itemView = null;
  }
}
