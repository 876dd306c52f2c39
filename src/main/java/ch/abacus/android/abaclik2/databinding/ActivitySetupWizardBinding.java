/*
 * Binds the setup wizard layout, whose root is itself the ViewPager2. No child lookups are needed,
 * and both fields refer to one object.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.setup.ViewPager2;

public final class ActivitySetupWizardBinding implements ViewBinding {
  @NonNull
  private final ViewPager2 rootView;

  /**
   * The same instance as rootView, since the layout has no separate child to find.
   */
  @NonNull
  public final ViewPager2 viewPager;

  private ActivitySetupWizardBinding(@NonNull ViewPager2 rootView, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ViewPager2 getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetupWizardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetupWizardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_setup_wizard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetupWizardBinding bind(@NonNull View rootView) {
    // Casting null succeeds silently, so without this check a null rootView would produce a
    // binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    ViewPager2 viewPager = (ViewPager2) rootView;

    return new ActivitySetupWizardBinding((ViewPager2) rootView, viewPager);
  }
}
