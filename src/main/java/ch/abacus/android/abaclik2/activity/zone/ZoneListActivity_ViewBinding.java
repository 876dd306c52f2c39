/*
 * Attaches the zone list screen's app-bar caption TextView to its activity, on top of the list
 * bindings made by the base class. Views are looked up under the window's decor view unless a root
 * is passed in. unbind clears the caption and then the base fields, and a second call throws
 * IllegalStateException.
 */
package ch.abacus.android.abaclik2.activity.zone;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.UiThread;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.ListActivity_ViewBinding;

/**
 * Binds ZoneListActivity's views by id.
 */
public class ZoneListActivity_ViewBinding extends ListActivity_ViewBinding {
  private ZoneListActivity target;

  @UiThread
  public ZoneListActivity_ViewBinding(ZoneListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ZoneListActivity_ViewBinding(ZoneListActivity target, View source) {
    super(target, source);

    this.target = target;

    // Fails at bind time when the layout has no app_bar_caption view.
    target.appBarCaption = Utils.findRequiredViewAsType(source, R.id.app_bar_caption, "field 'appBarCaption'", TextView.class);
  }

  @Override
  public void unbind() {
    ZoneListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarCaption = null;

    super.unbind();
  }
}
