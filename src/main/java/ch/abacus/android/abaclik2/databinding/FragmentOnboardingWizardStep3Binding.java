/*
 * Inflates or wraps the fourth onboarding-step layout and binds a close button, an error text view
 * and an IconView under a LinearLayout root. bind searches for them in that order. It either
 * returns a binding with all three set or throws a NullPointerException naming the first absent
 * ID, so callers can use the public fields without null checks.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconView;

public final class FragmentOnboardingWizardStep3Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonClose;

  @NonNull
  public final TextView error;

  @NonNull
  public final IconView icon;

  private FragmentOnboardingWizardStep3Binding(@NonNull LinearLayout rootView,
      @NonNull Button buttonClose, @NonNull TextView error, @NonNull IconView icon) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.error = error;
    this.icon = icon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingWizardStep3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingWizardStep3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added only when requested; with attachToParent true a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_onboarding_wizard_step3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingWizardStep3Binding bind(@NonNull View rootView) {
    // Each lookup records its ID so the error can name the first missing view.
    int id;
    // Example: if the error view is missing, id is left at R.id.error when the break jumps here,
    // the icon is never searched, and the message names that entry.
    missingId: {
      id = R.id.buttonClose;
      Button buttonClose = rootView.findViewById(id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = rootView.findViewById(id);
      if (error == null) {
        break missingId;
      }

      id = R.id.icon;
      // The generic findViewById result is cast on assignment, so a view with this ID of another
      // class throws ClassCastException here, not a NullPointerException.
      IconView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      return new FragmentOnboardingWizardStep3Binding((LinearLayout) rootView, buttonClose, error,
          icon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
