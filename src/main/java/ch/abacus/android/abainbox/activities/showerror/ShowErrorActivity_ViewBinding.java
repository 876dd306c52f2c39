/*
 * Binds the error screen's text view on top of the views that the base activity binding handles.
 * The one-argument constructor searches the whole activity window. unbind clears this class's
 * field and then lets the base class clear its own.
 */
package ch.abacus.android.abainbox.activities.showerror;

import android.view.View;
import android.widget.TextView;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

/**
 * Binds ShowErrorActivity's views by id.
 */
public class ShowErrorActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private ShowErrorActivity target;

  public ShowErrorActivity_ViewBinding(ShowErrorActivity target) {
    // The decor view is the window's root, so any id in the activity's content is found.
    this(target, target.getWindow().getDecorView());
  }

  public ShowErrorActivity_ViewBinding(ShowErrorActivity target, View source) {
    // The base class binds its fields first, before this class's text view.
    super(target, source);

    this.target = target;

    target.m_TextView = Utils.findRequiredViewAsType(source, R.id.show_error_text, "field 'm_TextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ShowErrorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_TextView = null;

    // Called last, after this class has checked and cleared its own state.
    super.unbind();
  }
}
