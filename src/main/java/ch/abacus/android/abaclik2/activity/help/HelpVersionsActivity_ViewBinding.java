/*
 * Binds HelpVersionsActivity's three version text views to its fields, after the base activity
 * binding has bound its own, and clears them on unbind. Unbinding a second time throws.
 */
package ch.abacus.android.abaclik2.activity.help;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.UiThread;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

/**
 * Binds HelpVersionsActivity's views by id.
 */
public class HelpVersionsActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private HelpVersionsActivity target;

  @UiThread
  public HelpVersionsActivity_ViewBinding(HelpVersionsActivity target) {
    // Uses the window's decor view as the root to search for the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpVersionsActivity_ViewBinding(HelpVersionsActivity target, View source) {
    // The base binding must run first so inherited fields are set before these.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view is not a TextView, so a
    // layout mismatch fails at bind time.
    target.applicationVersionName = Utils.findRequiredViewAsType(source, R.id.applicationVersionName, "field 'applicationVersionName'", TextView.class);
    target.applicationVersionCode = Utils.findRequiredViewAsType(source, R.id.applicationVersionCode, "field 'applicationVersionCode'", TextView.class);
    target.databaseSchemaVersion = Utils.findRequiredViewAsType(source, R.id.databaseSchemaVersion, "field 'databaseSchemaVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    HelpVersionsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target marks the binding as spent, so a second unbind throws.
    this.target = null;

    target.applicationVersionName = null;
    target.applicationVersionCode = null;
    target.databaseSchemaVersion = null;

    // The base fields are cleared after this class's own.
    super.unbind();
  }
}
