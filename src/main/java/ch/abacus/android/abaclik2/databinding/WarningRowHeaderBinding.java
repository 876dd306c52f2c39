/*
 * Wraps the LinearLayout inflated from R.layout.warning_row_header. It exposes no child views,
 * only the root through getRoot. Both inflate overloads end in bind, which checks for null and
 * then casts the root.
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

public final class WarningRowHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private WarningRowHeaderBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WarningRowHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WarningRowHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; with attachToParent true it must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.warning_row_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WarningRowHeaderBinding bind(@NonNull View rootView) {
    // The check runs even though the parameter is annotated non-null, so a null root fails here
    // with the message "rootView" rather than at a later call.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException here.
    return new WarningRowHeaderBinding((LinearLayout) rootView);
  }
}
