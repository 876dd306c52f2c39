/*
 * Binds the start process layout, whose NestedScrollCoordinatorLayout root holds three TextViews,
 * a LinearLayout and a FrameLayout. inflate builds the tree from R.layout.activity_start_process
 * and passes it to bind, or a caller binds an existing tree directly. bind looks up the five
 * children in a fixed order and leaves a labeled block to throw as soon as one is missing. Only
 * then does it cast the root, which also fills listRootLayout. All references are final, so the
 * binding stays tied to the one tree it was built from.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.NestedScrollCoordinatorLayout;

public final class ActivityStartProcessBinding implements ViewBinding {
  @NonNull
  private final NestedScrollCoordinatorLayout rootView;

  @NonNull
  public final TextView activityStartProcessCacheInfo;

  @NonNull
  public final TextView activityStartProcessDescription;

  @NonNull
  public final LinearLayout activityStartProcessLayoutActions;

  @NonNull
  public final FrameLayout activityStartProcessLayoutFragment;

  @NonNull
  public final TextView activityStartProcessWarning;

  /**
   * Same object as rootView, taken by casting the root instead of by ID lookup.
   */
  @NonNull
  public final NestedScrollCoordinatorLayout listRootLayout;

  /**
   * Private, so every instance has passed bind's null checks.
   */
  private ActivityStartProcessBinding(@NonNull NestedScrollCoordinatorLayout rootView,
      @NonNull TextView activityStartProcessCacheInfo,
      @NonNull TextView activityStartProcessDescription,
      @NonNull LinearLayout activityStartProcessLayoutActions,
      @NonNull FrameLayout activityStartProcessLayoutFragment,
      @NonNull TextView activityStartProcessWarning,
      @NonNull NestedScrollCoordinatorLayout listRootLayout) {
    this.rootView = rootView;
    this.activityStartProcessCacheInfo = activityStartProcessCacheInfo;
    this.activityStartProcessDescription = activityStartProcessDescription;
    this.activityStartProcessLayoutActions = activityStartProcessLayoutActions;
    this.activityStartProcessLayoutFragment = activityStartProcessLayoutFragment;
    this.activityStartProcessWarning = activityStartProcessWarning;
    this.listRootLayout = listRootLayout;
  }

  /**
   * Returns the root typed as NestedScrollCoordinatorLayout, the same object that listRootLayout
   * holds.
   */
  @Override
  @NonNull
  public NestedScrollCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStartProcessBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartProcessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that a parent only provides layout params. Attaching happens
    // through addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_start_process, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so if a child is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityStartProcessBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out to the throw after this block. The order here decides which ID
    // is reported: a layout lacking both the warning and the cache info TextViews reports
    // activity_start_process_cache_info.
    missingId: {
      id = R.id.activity_start_process_cache_info;
      TextView activityStartProcessCacheInfo = rootView.findViewById(id);
      if (activityStartProcessCacheInfo == null) {
        break missingId;
      }

      id = R.id.activity_start_process_description;
      TextView activityStartProcessDescription = rootView.findViewById(id);
      if (activityStartProcessDescription == null) {
        break missingId;
      }

      id = R.id.activity_start_process_layout_actions;
      LinearLayout activityStartProcessLayoutActions = rootView.findViewById(id);
      if (activityStartProcessLayoutActions == null) {
        break missingId;
      }

      id = R.id.activity_start_process_layout_fragment;
      FrameLayout activityStartProcessLayoutFragment = rootView.findViewById(id);
      if (activityStartProcessLayoutFragment == null) {
        break missingId;
      }

      id = R.id.activity_start_process_warning;
      TextView activityStartProcessWarning = rootView.findViewById(id);
      if (activityStartProcessWarning == null) {
        break missingId;
      }

      // The root is cast only once all five children have been found, so a root of another type
      // throws ClassCastException rather than the missing-ID exception.
      NestedScrollCoordinatorLayout listRootLayout = (NestedScrollCoordinatorLayout) rootView;

      return new ActivityStartProcessBinding((NestedScrollCoordinatorLayout) rootView,
          activityStartProcessCacheInfo, activityStartProcessDescription,
          activityStartProcessLayoutActions, activityStartProcessLayoutFragment,
          activityStartProcessWarning, listRootLayout);
    }
    // id is the ID of the last lookup tried, which is the one that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
