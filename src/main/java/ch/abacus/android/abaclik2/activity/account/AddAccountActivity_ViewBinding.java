/*
 * Binds the add-account screen's wizard on top of the base activity's bindings and releases both
 * on unbind.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.view.View;
import androidx.annotation.UiThread;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;
import ch.abacus.android.abaclik2.widget.Wizard;

/**
 * Binds AddAccountActivity's views by id.
 */
public class AddAccountActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private AddAccountActivity target;

  @UiThread
  public AddAccountActivity_ViewBinding(AddAccountActivity target) {
    // Uses the window's decor view, so ids are searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddAccountActivity_ViewBinding(AddAccountActivity target, View source) {
    // The base class binds its own fields first.
    super(target, source);

    this.target = target;

    // Throws if the layout has no Wizard with id wizard.
    target.wizard = Utils.findRequiredViewAsType(source, R.id.wizard, "field 'wizard'", Wizard.class);
  }

  @Override
  public void unbind() {
    AddAccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wizard = null;

    // The base class is unbound after this class's own field. A repeated call throws above before
    // reaching it.
    super.unbind();
  }
}
