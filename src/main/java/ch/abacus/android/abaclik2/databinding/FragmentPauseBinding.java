/*
 * Inflates or wraps the pause layout and exposes its FrameLayout root with no bound children.
 * inflate always routes through bind, which checks for null and casts, so getRoot never returns
 * null.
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

public final class FragmentPauseBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentPauseBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPauseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPauseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater call and done below only on request, and that branch
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_pause, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPauseBinding bind(@NonNull View rootView) {
    // With no child lookups, nothing else would reject a null view, so this check gives the
    // failure a clear name before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentPauseBinding((FrameLayout) rootView);
  }
}
