/*
 * Looks up the four views of a signature row inside the given row view and stores them in the
 * holder's fields. unbind nulls those fields again and refuses a second call.
 */
package ch.abacus.android.abaclik2.activity.signature;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

/**
 * Binds SignatureViewHolder's views by id.
 */
public class SignatureSpinnerAdapter$SignatureViewHolder_ViewBinding implements Unbinder {
  private SignatureSpinnerAdapter.SignatureViewHolder target;

  @UiThread
  public SignatureSpinnerAdapter$SignatureViewHolder_ViewBinding(SignatureSpinnerAdapter.SignatureViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, when the id is missing or the view has a
    // different type, so a row layout must contain all four views.
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
    target.signatureIcon = Utils.findRequiredViewAsType(source, R.id.singature_thumbnail_imageview, "field 'signatureIcon'", ImageView.class);
    target.slider = Utils.findRequiredViewAsType(source, R.id.slider, "field 'slider'", LayerSliderLayout.class);
    target.clearButton = Utils.findRequiredViewAsType(source, R.id.clear_button, "field 'clearButton'", IconButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignatureSpinnerAdapter.SignatureViewHolder target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameText = null;
    target.signatureIcon = null;
    target.slider = null;
    target.clearButton = null;
  }
}
