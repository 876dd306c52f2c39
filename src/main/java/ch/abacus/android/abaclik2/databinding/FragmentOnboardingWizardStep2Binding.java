/*
 * Inflates or wraps the third onboarding-step layout and exposes only its LinearLayout root; no
 * children are looked up. Every construction path goes through bind, so the root is checked for
 * null and cast before the binding exists.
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

public final class FragmentOnboardingWizardStep2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentOnboardingWizardStep2Binding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingWizardStep2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingWizardStep2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets layout params come from it, while the false flag defers attaching to
    // the explicit addView call, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_onboarding_wizard_step2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingWizardStep2Binding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentOnboardingWizardStep2Binding((LinearLayout) rootView);
  }
}
