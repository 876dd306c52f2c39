/*
 * Fills SignatureDetailsActivity's view fields and clears them again. The constructor runs the
 * base binding first, then looks up the name text and the drawing view, each of which must exist
 * with the expected type. unbind nulls both fields before handing over to the base unbind, and may
 * be called only once.
 */
package ch.abacus.android.abaclik2.activity.signature;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.UiThread;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;
import ch.abacus.android.abaclik2.widget.DrawView;

/**
 * Binds SignatureDetailsActivity's views by id.
 */
public class SignatureDetailsActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private SignatureDetailsActivity target;

  @UiThread
  public SignatureDetailsActivity_ViewBinding(SignatureDetailsActivity target) {
    // With no explicit root, the views are looked up in the activity's window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignatureDetailsActivity_ViewBinding(SignatureDetailsActivity target, View source) {
    super(target, source);

    this.target = target;

    target.signatureName = Utils.findRequiredViewAsType(source, R.id.signature_name, "field 'signatureName'", TextView.class);
    target.signatureDrawView = Utils.findRequiredViewAsType(source, R.id.signature_draw_view, "field 'signatureDrawView'", DrawView.class);
  }

  @Override
  public void unbind() {
    SignatureDetailsActivity target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signatureName = null;
    target.signatureDrawView = null;

    super.unbind();
  }
}
