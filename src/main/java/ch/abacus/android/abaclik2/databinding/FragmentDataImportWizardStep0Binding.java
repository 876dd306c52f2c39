/*
 * Wraps the root LinearLayout of the fragment_data_import_wizard_step0 layout; no child views are
 * bound, so bind only checks the root and casts it.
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

/**
 * Import Wizard - Step 0 viewbinding
 */
public final class FragmentDataImportWizardStep0Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentDataImportWizardStep0Binding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDataImportWizardStep0Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater cannot build layout params, so the layout root's own layout
    // attributes are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDataImportWizardStep0Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachToParent true requires it to be non-null
    // for the addView that follows.
    View root = inflater.inflate(R.layout.fragment_data_import_wizard_step0, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDataImportWizardStep0Binding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout root must be a LinearLayout, or this cast throws ClassCastException.
    return new FragmentDataImportWizardStep0Binding((LinearLayout) rootView);
  }
}
