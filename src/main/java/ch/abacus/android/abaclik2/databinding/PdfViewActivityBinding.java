/*
 * Binds the pdf_view_activity layout, whose root LinearLayout is itself the fragment container.
 * inflate builds the view and bind wraps it without any child lookups, so bind cannot fail on a
 * missing id; it fails only on a null root or a root that is not a LinearLayout.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

import java.util.Objects;

public final class PdfViewActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same object as rootView and getRoot().
   */
  @NonNull
  public final LinearLayout fragmentContainer;

  private PdfViewActivityBinding(@NonNull final LinearLayout rootView,
      @NonNull final LinearLayout fragmentContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfViewActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfViewActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pdf_view_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfViewActivityBinding bind(@NonNull View rootView) {
    // A null root throws NullPointerException with the message rootView here, before the cast.
    Objects.requireNonNull(rootView, "rootView");
    LinearLayout fragmentContainer = (LinearLayout) rootView;
    return new PdfViewActivityBinding((LinearLayout) rootView, fragmentContainer);
  }
}
