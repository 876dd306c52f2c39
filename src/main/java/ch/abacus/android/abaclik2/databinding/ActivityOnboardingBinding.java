/*
 * Binds the onboarding layout, a LinearLayout root around a single Wizard view. An instance is
 * built either by inflating R.layout.activity_onboarding or by wrapping an existing tree through
 * bind.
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
import ch.abacus.android.abaclik2.widget.Wizard;

public final class ActivityOnboardingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only child that bind requires. If it is absent, bind throws with the wizard ID's resource
   * name.
   */
  @NonNull
  public final Wizard wizard;

  private ActivityOnboardingBinding(@NonNull LinearLayout rootView, @NonNull Wizard wizard) {
    this.rootView = rootView;
    this.wizard = wizard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout params here. Attaching happens afterwards and requires
    // parent to be non-null.
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboardingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.wizard;
      Wizard wizard = rootView.findViewById(id);
      if (wizard == null) {
        break missingId;
      }

      // The root is cast to LinearLayout after the lookup, so a different root type ends in
      // ClassCastException.
      return new ActivityOnboardingBinding((LinearLayout) rootView, wizard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
