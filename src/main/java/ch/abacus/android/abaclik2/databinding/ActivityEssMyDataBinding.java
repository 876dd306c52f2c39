/*
 * Binds the activity_ess_my_data layout, whose root must be a KeyboardAwareLayout, and keeps typed
 * references to its fragment container frame and its scrolling content layout. inflate always
 * detaches during inflation, optionally adds the root to the parent, then hands the root to bind.
 * bind resolves the two ids in order and constructs the object only when both are found. Otherwise
 * it throws a NullPointerException naming the missing id.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.KeyboardAwareLayout;
import ch.abacus.android.abaclik2.widget.NestedScrollCoordinatorLayout;

public final class ActivityEssMyDataBinding implements ViewBinding {
  @NonNull
  private final KeyboardAwareLayout rootView;

  @NonNull
  public final FrameLayout activityEssMyDataLayoutFragment;

  @NonNull
  public final NestedScrollCoordinatorLayout keyboardLayoutContentView;

  private ActivityEssMyDataBinding(@NonNull KeyboardAwareLayout rootView,
      @NonNull FrameLayout activityEssMyDataLayoutFragment,
      @NonNull NestedScrollCoordinatorLayout keyboardLayoutContentView) {
    this.rootView = rootView;
    this.activityEssMyDataLayoutFragment = activityEssMyDataLayoutFragment;
    this.keyboardLayoutContentView = keyboardLayoutContentView;
  }

  @Override
  @NonNull
  public KeyboardAwareLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEssMyDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEssMyDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root layout params from parent but keeps the
    // layout root as the return value, which bind needs.
    View root = inflater.inflate(R.layout.activity_ess_my_data, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEssMyDataBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Assigning id ahead of each lookup lets the code after the labelled block report exactly
      // the view that broke out, e.g. the fragment frame if it is the one absent.
      id = R.id.activity_ess_my_data_layout_fragment;
      FrameLayout activityEssMyDataLayoutFragment = rootView.findViewById(R.id.activity_ess_my_data_layout_fragment);
      if (activityEssMyDataLayoutFragment == null) {
        break missingId;
      }

      id = R.id.keyboard_layout_content_view;
      NestedScrollCoordinatorLayout keyboardLayoutContentView = rootView.findViewById(R.id.keyboard_layout_content_view);
      if (keyboardLayoutContentView == null) {
        break missingId;
      }

      // The root cast happens only after both lookups succeed; a non-KeyboardAwareLayout root
      // throws ClassCastException here.
      return new ActivityEssMyDataBinding((KeyboardAwareLayout) rootView,
          activityEssMyDataLayoutFragment, keyboardLayoutContentView);
    }
    // Converts the failing numeric id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
