/*
 * Wraps the root LinearLayout of the fragment_data_import_wizard_step3 layout; no child view is
 * bound, so bind only null-checks the root and casts it.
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

public final class FragmentDataImportWizardStep3Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentDataImportWizardStep3Binding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDataImportWizardStep3Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no layout params can be derived, so the layout root's own layout attributes
    // are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDataImportWizardStep3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the parent must be non-null, since the view is attached by the
    // addView below.
    View root = inflater.inflate(R.layout.fragment_data_import_wizard_step3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDataImportWizardStep3Binding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException here.
    return new FragmentDataImportWizardStep3Binding((LinearLayout) rootView);
  }
}
