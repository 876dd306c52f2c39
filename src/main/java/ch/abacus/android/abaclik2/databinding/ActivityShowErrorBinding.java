/*
 * Binds the show error layout, a NestedScrollCoordinatorLayout root with one TextView,
 * show_error_text. inflate creates the tree from R.layout.activity_show_error, and bind checks for
 * that TextView before wrapping it together with the root.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.NestedScrollCoordinatorLayout;

public final class ActivityShowErrorBinding implements ViewBinding {
  @NonNull
  private final NestedScrollCoordinatorLayout rootView;

  @NonNull
  public final TextView showErrorText;

  private ActivityShowErrorBinding(@NonNull NestedScrollCoordinatorLayout rootView,
      @NonNull TextView showErrorText) {
    this.rootView = rootView;
    this.showErrorText = showErrorText;
  }

  @Override
  @NonNull
  public NestedScrollCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShowErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShowErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here. With attachToParent true the root is added below,
    // which needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_show_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShowErrorBinding bind(@NonNull View rootView) {
    int id;
    // The single lookup can only fail on show_error_text, so the exception after this block always
    // names that ID.
    missingId: {
      id = R.id.show_error_text;
      TextView showErrorText = rootView.findViewById(id);
      if (showErrorText == null) {
        break missingId;
      }

      // The root cast comes after the lookup, so a root of another type throws ClassCastException.
      return new ActivityShowErrorBinding((NestedScrollCoordinatorLayout) rootView, showErrorText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
