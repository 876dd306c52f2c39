/*
 * Wires a group header holder to its layout: the constructor looks up the required label view and
 * stores it as the holder's title, and unbind clears it again, throwing if called a second time.
 */
package ch.abacus.android.abaclik2.activity.trip;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class TripListAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  private TripListAdapter.GroupViewHolder target;

  public TripListAdapter$GroupViewHolder_ViewBinding(TripListAdapter.GroupViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.label_text, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    TripListAdapter.GroupViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
