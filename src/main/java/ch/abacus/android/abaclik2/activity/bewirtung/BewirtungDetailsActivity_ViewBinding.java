/*
 * Connects the activity's attendee and reason EditTexts to the ids attendee_bewirtung and
 * reason_bewirtung, after the base binding has set the app bar and drawer fields. unbind nulls
 * both fields, then lets the base class clear its own.
 */
package ch.abacus.android.abaclik2.activity.bewirtung;

import android.view.View;
import android.widget.EditText;
import androidx.annotation.UiThread;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

/**
 * Binds BewirtungDetailsActivity's views by id.
 */
public class BewirtungDetailsActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private BewirtungDetailsActivity target;

  @UiThread
  public BewirtungDetailsActivity_ViewBinding(BewirtungDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BewirtungDetailsActivity_ViewBinding(BewirtungDetailsActivity target, View source) {
    super(target, source);

    this.target = target;

    // Both lookups are required: a missing view, or one that is not an EditText, raises an error
    // naming the field.
    target.attendeeText = Utils.findRequiredViewAsType(source, R.id.attendee_bewirtung, "field 'attendeeText'", EditText.class);
    target.reasonText = Utils.findRequiredViewAsType(source, R.id.reason_bewirtung, "field 'reasonText'", EditText.class);
  }

  @Override
  public void unbind() {
    BewirtungDetailsActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.attendeeText = null;
    target.reasonText = null;

    super.unbind();
  }
}
