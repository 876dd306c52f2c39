/*
 * Wires a FilterViewHolder to its row: the constructor fills the icon, label and count fields from
 * views found by id and forwards row clicks to the holder's onClick, and unbind clears the fields
 * and the listener. unbind may run once; a second call throws.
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

public class DrawerFragment$MenuAdapter$FilterViewHolder_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind before the fields are cleared, so a repeated call hits the null check.
   */
  private DrawerFragment.MenuAdapter.FilterViewHolder target;

  private View itemView;

  @UiThread
  public DrawerFragment$MenuAdapter$FilterViewHolder_ViewBinding(
      DrawerFragment.MenuAdapter.FilterViewHolder target, View source) {
    this.target = target;

    View view;
    target.typeIcon = Utils.findRequiredViewAsType(source, R.id.type_icon, "field 'typeIcon'", IconView.class);
    target.labelText = Utils.findRequiredViewAsType(source, R.id.label_text, "field 'labelText'", TextView.class);
    target.countText = Utils.findRequiredViewAsType(source, R.id.count_text, "field 'countText'", TextView.class);
    // Kept so unbind can remove its listener; each lookup fails with its quoted description if the
    // id is absent from the row.
    view = Utils.findRequiredView(source, R.id.item_view, "method 'onClick'");
    itemView = view;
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
    DrawerFragment.MenuAdapter.FilterViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.typeIcon = null;
    target.labelText = null;
    target.countText = null;

    itemView.setOnClickListener(null);
    itemView = null;
  }
}
