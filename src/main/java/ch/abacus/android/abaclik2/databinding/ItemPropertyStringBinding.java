/*
 * Binds the item_property_string layout: a Material TextInputLayout root, also exposed as
 * textInputLayout, and a TextInputEditText child with ID value_view. bind casts the root, looks up
 * the edit text, and either builds the binding or throws a NullPointerException naming the missing
 * ID.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ItemPropertyStringBinding implements ViewBinding {
  @NonNull
  private final TextInputLayout rootView;

  /**
   * Same object as rootView; both come from the single view passed to bind.
   */
  @NonNull
  public final TextInputLayout textInputLayout;

  @NonNull
  public final TextInputEditText valueView;

  private ItemPropertyStringBinding(@NonNull TextInputLayout rootView,
      @NonNull TextInputLayout textInputLayout, @NonNull TextInputEditText valueView) {
    this.rootView = rootView;
    this.textInputLayout = textInputLayout;
    this.valueView = valueView;
  }

  @Override
  @NonNull
  public TextInputLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPropertyStringBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPropertyStringBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_property_string, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPropertyStringBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // A root that is not a TextInputLayout throws ClassCastException here, before value_view is
      // searched.
      TextInputLayout textInputLayout = (TextInputLayout) rootView;

      id = R.id.value_view;
      // findViewById casts to TextInputEditText, so a view under value_view of another class
      // throws ClassCastException here instead of reaching the null check.
      TextInputEditText valueView = rootView.findViewById(id);
      if (valueView == null) {
        break missingId;
      }

      return new ItemPropertyStringBinding((TextInputLayout) rootView, textInputLayout, valueView);
    }
    // Reached only through the break, with id still R.id.value_view, so the message ends in
    // id/value_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
