/*
 * Assigns AppConfigListActivity's app bar caption TextView on top of the views bound by the parent
 * list binding, and clears it again on unbind. The one-argument constructor searches the window's
 * decor view.
 */
package ch.abacus.android.abaclik2.activity.appconfig;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.UiThread;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.ListActivity_ViewBinding;

/**
 * Binds AppConfigListActivity's views by id.
 */
public class AppConfigListActivity_ViewBinding extends ListActivity_ViewBinding {
  private AppConfigListActivity target;

  @UiThread
  public AppConfigListActivity_ViewBinding(AppConfigListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AppConfigListActivity_ViewBinding(AppConfigListActivity target, View source) {
    super(target, source);

    this.target = target;

    // A layout without app_bar_caption, or with a view of another type there, raises an error
    // naming the field 'appBarCaption'.
    target.appBarCaption = Utils.findRequiredViewAsType(source, R.id.app_bar_caption, "field 'appBarCaption'", TextView.class);
  }

  @Override
  public void unbind() {
    AppConfigListActivity target = this.target;
    // The first unbind nulls target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarCaption = null;

    // This class clears its own field before the parent clears its fields.
    super.unbind();
  }
}
