/*
 * Ties a zone group row's label TextView to its view holder and releases it again; the constructor
 * must run before unbind, and unbind can succeed only once per binding.
 */
package ch.abacus.android.abaclik2.activity.zone;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;

/**
 * Binds ZoneGroupViewHolder's views by id.
 */
public class ZoneListAdapter$ZoneGroupViewHolder_ViewBinding implements Unbinder {
  private ZoneListAdapter.ZoneGroupViewHolder target;

  @UiThread
  public ZoneListAdapter$ZoneGroupViewHolder_ViewBinding(ZoneListAdapter.ZoneGroupViewHolder target, View source) {
    this.target = target;

    target.labelText = Utils.findRequiredViewAsType(source, R.id.labelText, "field 'labelText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZoneListAdapter.ZoneGroupViewHolder target = this.target;
    // A second unbind throws, because the first call nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labelText = null;
  }
}
