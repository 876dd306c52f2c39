/*
 * Binds the signature details layout: a LinearLayout root containing a DrawView and an EditText.
 * Instances come from inflate, which inflates R.layout.activity_signature_details, or from bind on
 * an existing tree. bind finds both children by ID, throws naming the first one that is absent,
 * and otherwise keeps the references.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.DrawView;

public final class ActivitySignatureDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DrawView signatureDrawView;

  /**
   * Refers to the root itself, not to a separate child, so it equals rootView.
   */
  @NonNull
  public final LinearLayout signatureLayout;

  @NonNull
  public final EditText signatureName;

  private ActivitySignatureDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull DrawView signatureDrawView, @NonNull LinearLayout signatureLayout,
      @NonNull EditText signatureName) {
    this.rootView = rootView;
    this.signatureDrawView = signatureDrawView;
    this.signatureLayout = signatureLayout;
    this.signatureName = signatureName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignatureDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignatureDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the root is added to parent below, so parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_signature_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignatureDetailsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.signature_draw_view;
      DrawView signatureDrawView = rootView.findViewById(id);
      if (signatureDrawView == null) {
        break missingId;
      }

      // The root is cast between the two lookups. A missing signature_draw_view is still reported
      // first, but a root that is not a LinearLayout throws ClassCastException before
      // signature_name is checked.
      LinearLayout signatureLayout = (LinearLayout) rootView;

      id = R.id.signature_name;
      EditText signatureName = rootView.findViewById(id);
      if (signatureName == null) {
        break missingId;
      }

      return new ActivitySignatureDetailsBinding((LinearLayout) rootView, signatureDrawView,
          signatureLayout, signatureName);
    }
    // id holds whichever of the two lookups failed: for example R.id.signature_name when the draw
    // view was found but the name field was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
