/*
 * Wraps the root LinearLayout of the fragment_not_supported layout; there are no child views to
 * bind, so bind only null-checks the root and casts it.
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

public final class FragmentNotSupportedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentNotSupportedBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotSupportedBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the layout root's own layout attributes are dropped, as the inflater has
    // nothing to build params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotSupportedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params; attachToParent true needs it to be non-null for the
    // addView below.
    View root = inflater.inflate(R.layout.fragment_not_supported, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotSupportedBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentNotSupportedBinding((LinearLayout) rootView);
  }
}
