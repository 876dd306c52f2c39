/*
 * Wraps the activity_continue_process layout: a LinearLayout root with two TextViews, a
 * LinearLayout and a FrameLayout found by id. Callers either use inflate, which creates the tree
 * and calls bind, or call bind on a tree they inflated themselves. In both cases bind looks up the
 * four children in order and returns an instance only when every one is present. The references
 * are final and set once in the private constructor, so an instance stays tied to the tree it was
 * bound to.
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

public final class ActivityContinueProcessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView activityContinueProcessCacheInfo;

  /**
   * This is a child container distinct from the root, even though both are LinearLayouts; getRoot
   * returns the outer one.
   */
  @NonNull
  public final LinearLayout activityContinueProcessLayoutActions;

  @NonNull
  public final FrameLayout activityContinueProcessLayoutFragment;

  @NonNull
  public final TextView activityContinueProcessWarning;

  private ActivityContinueProcessBinding(@NonNull LinearLayout rootView,
      @NonNull TextView activityContinueProcessCacheInfo,
      @NonNull LinearLayout activityContinueProcessLayoutActions,
      @NonNull FrameLayout activityContinueProcessLayoutFragment,
      @NonNull TextView activityContinueProcessWarning) {
    this.rootView = rootView;
    this.activityContinueProcessCacheInfo = activityContinueProcessCacheInfo;
    this.activityContinueProcessLayoutActions = activityContinueProcessLayoutActions;
    this.activityContinueProcessLayoutFragment = activityContinueProcessLayoutFragment;
    this.activityContinueProcessWarning = activityContinueProcessWarning;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContinueProcessBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so layout parameters declared on the root are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContinueProcessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_continue_process, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContinueProcessBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the view that was not found.
    int id;
    missingId: {
      id = R.id.activity_continue_process_cache_info;
      TextView activityContinueProcessCacheInfo = rootView.findViewById(id);
      if (activityContinueProcessCacheInfo == null) {
        break missingId;
      }

      id = R.id.activity_continue_process_layout_actions;
      // findViewById searches the root and all its descendants, so a view carrying this id at any
      // depth is found, and the first match is the one bound.
      LinearLayout activityContinueProcessLayoutActions = rootView.findViewById(id);
      if (activityContinueProcessLayoutActions == null) {
        break missingId;
      }

      id = R.id.activity_continue_process_layout_fragment;
      FrameLayout activityContinueProcessLayoutFragment = rootView.findViewById(id);
      if (activityContinueProcessLayoutFragment == null) {
        break missingId;
      }

      id = R.id.activity_continue_process_warning;
      TextView activityContinueProcessWarning = rootView.findViewById(id);
      if (activityContinueProcessWarning == null) {
        break missingId;
      }

      // The cast to LinearLayout is checked only at run time; a different root type in the layout
      // throws ClassCastException here.
      return new ActivityContinueProcessBinding((LinearLayout) rootView,
          activityContinueProcessCacheInfo, activityContinueProcessLayoutActions,
          activityContinueProcessLayoutFragment, activityContinueProcessWarning);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
