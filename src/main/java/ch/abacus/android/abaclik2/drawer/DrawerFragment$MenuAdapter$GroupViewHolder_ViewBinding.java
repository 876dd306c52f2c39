/*
 * Wires a GroupViewHolder to its header row: the constructor fills the icon, label and
 * collapse-icon fields from views found by id and sends row clicks to the holder's onClick, which
 * toggles the group. unbind clears fields and listener and may run only once.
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

public class DrawerFragment$MenuAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  private DrawerFragment.MenuAdapter.GroupViewHolder target;

  private View itemView;

  @UiThread
  public DrawerFragment$MenuAdapter$GroupViewHolder_ViewBinding(
      DrawerFragment.MenuAdapter.GroupViewHolder target, View source) {
    this.target = target;

    View view;
    target.typeIcon = Utils.findRequiredViewAsType(source, R.id.type_icon, "field 'typeIcon'", IconView.class);
    target.labelText = Utils.findRequiredViewAsType(source, R.id.label_text, "field 'labelText'", TextView.class);
    // The collapse icon is the view the holder later switches between expand and collapse images.
    target.collapseIcon = Utils.findRequiredViewAsType(source, R.id.collapse_icon, "field 'collapseIcon'", IconView.class);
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
    DrawerFragment.MenuAdapter.GroupViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.typeIcon = null;
    target.labelText = null;
    target.collapseIcon = null;

    // Removing the listener drops the view's reference to the holder.
    itemView.setOnClickListener(null);
    itemView = null;
  }
}
