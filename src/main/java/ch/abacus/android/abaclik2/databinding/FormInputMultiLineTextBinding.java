/*
 * Wraps a multi-line text input layout whose root is a TextInputLayout. bind casts that root once
 * and stores the same object in both rootView and taxIdentifierText. Both fields therefore refer
 * to one view, and changes made through either are visible through the other.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

import com.google.android.material.textfield.TextInputLayout;

public final class FormInputMultiLineTextBinding implements ViewBinding {
  @NonNull
  private final TextInputLayout rootView;

  /**
   * The same object as rootView, since bind passes the root for both constructor arguments.
   */
  @NonNull
  public final TextInputLayout taxIdentifierText;

  private FormInputMultiLineTextBinding(@NonNull TextInputLayout rootView,
      @NonNull TextInputLayout taxIdentifierText) {
    this.rootView = rootView;
    this.taxIdentifierText = taxIdentifierText;
  }

  @Override
  @NonNull
  public TextInputLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormInputMultiLineTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormInputMultiLineTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the TextInputLayout itself is returned; a true flag below needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.form_input_multi_line_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormInputMultiLineTextBinding bind(@NonNull View rootView) {
    // This null check is the only validation, because no child lookup follows.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a TextInputLayout.
    TextInputLayout taxIdentifierText = (TextInputLayout) rootView;

    return new FormInputMultiLineTextBinding((TextInputLayout) rootView, taxIdentifierText);
  }
}
