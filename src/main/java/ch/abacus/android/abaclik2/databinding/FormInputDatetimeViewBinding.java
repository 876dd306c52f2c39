/*
 * Wraps a layout whose root is an InputLayout with no child views bound. Both inflate overloads
 * inflate it and end in bind, which only checks for null and casts.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.InputLayout;

public final class FormInputDatetimeViewBinding implements ViewBinding {
  /**
   * The only view this binding holds; getRoot returns it.
   */
  @NonNull
  private final InputLayout rootView;

  private FormInputDatetimeViewBinding(@NonNull InputLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public InputLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormInputDatetimeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormInputDatetimeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the InputLayout itself is returned; a true flag below needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.form_input_datetime_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormInputDatetimeViewBinding bind(@NonNull View rootView) {
    // With no children to look up, this null check is the only validation before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not an InputLayout.
    return new FormInputDatetimeViewBinding((InputLayout) rootView);
  }
}
