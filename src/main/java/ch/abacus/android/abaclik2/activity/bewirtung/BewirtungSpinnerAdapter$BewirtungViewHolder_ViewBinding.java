/*
 * Assigns the hospitality row holder's name text, slider and clear button from the row view it is
 * given, and nulls them on unbind. It has no decor-view constructor and no parent binding, so
 * unbind has no super call. The holder's constructor sets click listeners on slider and
 * clearButton, which needs these fields to be non-null by then.
 */
package ch.abacus.android.abaclik2.activity.bewirtung;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

/**
 * Binds BewirtungViewHolder's views by id.
 */
public class BewirtungSpinnerAdapter$BewirtungViewHolder_ViewBinding implements Unbinder {
  private BewirtungSpinnerAdapter.BewirtungViewHolder target;

  @UiThread
  public BewirtungSpinnerAdapter$BewirtungViewHolder_ViewBinding(BewirtungSpinnerAdapter.BewirtungViewHolder target, View source) {
    this.target = target;

    // Every lookup is required: a missing id, or a view of another type, raises an error naming
    // the field.
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
    target.slider = Utils.findRequiredViewAsType(source, R.id.slider, "field 'slider'", LayerSliderLayout.class);
    target.clearButton = Utils.findRequiredViewAsType(source, R.id.clear_button, "field 'clearButton'", IconButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BewirtungSpinnerAdapter.BewirtungViewHolder target = this.target;
    // target is nulled by the first unbind, so calling it again throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameText = null;
    target.slider = null;
    target.clearButton = null;
  }
}
