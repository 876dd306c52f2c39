/*
 * Wires a MessagesViewHolder to its row: the constructor fills the badge field and forwards row
 * clicks to the holder's onClick, which opens the message inbox; unbind clears the badge and the
 * listener and throws if called twice.
 */
package ch.abacus.android.abaclik2.drawer;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.Badge;

public class DrawerFragment$MenuAdapter$MessagesViewHolder_ViewBinding implements Unbinder {
  private DrawerFragment.MenuAdapter.MessagesViewHolder target;

  private View itemView;

  @UiThread
  public DrawerFragment$MenuAdapter$MessagesViewHolder_ViewBinding(
      DrawerFragment.MenuAdapter.MessagesViewHolder target, View source) {
    this.target = target;

    View view;
    // The badge shows the unread message count set by the holder's refresh.
    target.badge = Utils.findRequiredViewAsType(source, R.id.badge, "field 'badge'", Badge.class);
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
    DrawerFragment.MenuAdapter.MessagesViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first marks the bindings as cleared for any later call.
    this.target = null;

    target.badge = null;

    itemView.setOnClickListener(null);
    itemView = null;
  }
}
