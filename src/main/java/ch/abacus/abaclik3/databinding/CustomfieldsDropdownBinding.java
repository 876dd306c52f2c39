/*
 * Binds a dropdown custom-field row: a LinearLayout root with a TextInputLayout and an
 * AutoCompleteTextView, exposed as final fields. Inflation and binding share one path through
 * bind. bind checks auto_input_text first and tx_input_layout second, so when both are absent only
 * auto_input_text is named in the thrown NullPointerException.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.textfield.TextInputLayout;

public final class CustomfieldsDropdownBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AutoCompleteTextView autoInputText;

  /**
   * Looked up under tx_input_layout, the same ID name the string item row uses. findViewById
   * searches only this binding's own root and its descendants, so the shared name does not
   * collide.
   */
  @NonNull
  public final TextInputLayout txInputLayout;

  private CustomfieldsDropdownBinding(@NonNull LinearLayout rootView,
      @NonNull AutoCompleteTextView autoInputText, @NonNull TextInputLayout txInputLayout) {
    this.rootView = rootView;
    this.autoInputText = autoInputText;
    this.txInputLayout = txInputLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomfieldsDropdownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomfieldsDropdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here only shapes the layout params; attaching happens below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.customfields_dropdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomfieldsDropdownBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.auto_input_text;
      AutoCompleteTextView autoInputText = rootView.findViewById(id);
      if (autoInputText == null) {
        break missingId;
      }

      id = R.id.tx_input_layout;
      TextInputLayout txInputLayout = rootView.findViewById(id);
      if (txInputLayout == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only once both children are found. A root of another type
      // throws ClassCastException here.
      return new CustomfieldsDropdownBinding((LinearLayout) rootView, autoInputText, txInputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
