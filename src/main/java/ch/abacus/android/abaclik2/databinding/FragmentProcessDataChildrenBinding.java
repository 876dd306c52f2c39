/*
 * Wraps the process-data children layout, whose root is itself a ListView, so the one bound field
 * refers to that same root view. bind does no ID lookup; it checks for null and casts the root
 * twice, once for each field.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class FragmentProcessDataChildrenBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  @NonNull
  public final ListView activityProcessDataChildrenListview;

  private FragmentProcessDataChildrenBinding(@NonNull ListView rootView,
      @NonNull ListView activityProcessDataChildrenListview) {
    this.rootView = rootView;
    this.activityProcessDataChildrenListview = activityProcessDataChildrenListview;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProcessDataChildrenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProcessDataChildrenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without attaching, and attaching is done manually below
    // when requested, so that case needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_process_data_children, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProcessDataChildrenBinding bind(@NonNull View rootView) {
    // No findViewById runs here, so this check is the only thing that rejects a null view with a
    // named error.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ListView throws ClassCastException at this cast, before the
    // constructor, so both fields always hold the same ListView object.
    ListView activityProcessDataChildrenListview = (ListView) rootView;

    return new FragmentProcessDataChildrenBinding((ListView) rootView, activityProcessDataChildrenListview);
  }
}
