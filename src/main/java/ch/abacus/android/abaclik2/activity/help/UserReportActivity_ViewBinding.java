/*
 * Binds UserReportActivity's message text and its database and log attachment checkboxes to its
 * fields, after the base binding, and clears them once on unbind.
 */
package ch.abacus.android.abaclik2.activity.help;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.annotation.UiThread;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

/**
 * Binds UserReportActivity's views by id.
 */
public class UserReportActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private UserReportActivity target;

  @UiThread
  public UserReportActivity_ViewBinding(UserReportActivity target) {
    // Uses the window's decor view as the root to search for the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserReportActivity_ViewBinding(UserReportActivity target, View source) {
    // Runs the base binding first so inherited views are bound before these.
    super(target, source);

    this.target = target;

    target.messageText = Utils.findRequiredViewAsType(source, R.id.message_text, "field 'messageText'", TextView.class);
    // findRequiredViewAsType throws when the id is absent or the view is not a CheckBox.
    target.attachDatabaseCheckbox = Utils.findRequiredViewAsType(source, R.id.attach_database_checkbox, "field 'attachDatabaseCheckbox'", CheckBox.class);
    target.attachLogCheckBox = Utils.findRequiredViewAsType(source, R.id.attach_log_checkbox, "field 'attachLogCheckBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    UserReportActivity target = this.target;
    // A cleared target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageText = null;
    target.attachDatabaseCheckbox = null;
    target.attachLogCheckBox = null;

    // The base fields are released after this class's own.
    super.unbind();
  }
}
