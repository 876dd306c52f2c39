/*
 * Binds the group header holder's label to its TextView by id and clears it on unbind.
 */
package ch.abacus.android.abaclik2.activity.account;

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
public class APIListAdapter$ItemGroupViewHolder_ViewBinding implements Unbinder {
  private APIListAdapter.ItemGroupViewHolder target;

  /**
   * The lookup throws if label_text is missing from the view or is not a TextView.
   */
  @UiThread
  public APIListAdapter$ItemGroupViewHolder_ViewBinding(APIListAdapter.ItemGroupViewHolder target, View source) {
    this.target = target;

    target.labelText = Utils.findRequiredViewAsType(source, R.id.label_text, "field 'labelText'", TextView.class);
  }

  /**
   * A second call throws, because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    APIListAdapter.ItemGroupViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labelText = null;
  }
}
